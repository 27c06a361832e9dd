/*
 * fastjson serializer that writes a Date as text in fastjson's default date format, and null as
 * JSON null.
 */
package com.prinetia.horn.view.json;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.JSONSerializer;
import com.alibaba.fastjson.serializer.ObjectSerializer;

import java.io.IOException;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 把日期输出为字符串
 */
public class Date2StrSerializer implements ObjectSerializer {

	public static final Date2StrSerializer instance = new Date2StrSerializer();

	@Override
	public void write(JSONSerializer serializer, Object object, Object fieldName, Type fieldType, int features)
			throws IOException {
		if (object == null) {
			serializer.writeNull();
			return;
		}
		// A new SimpleDateFormat per call keeps the shared instance usable from several threads,
		// since SimpleDateFormat is not thread-safe.
		serializer.write(new SimpleDateFormat(JSON.DEFFAULT_DATE_FORMAT).format((Date) object));
	}
}
