/*
 * Turns an object into JSON with fastjson, then into unpadded URL-safe Base64 of its UTF-8 bytes;
 * decode reverses both steps but parses into a generic JSON object, not the original class.
 */
package com.prinetia.horn.request.session.utils;

import com.alibaba.fastjson.JSON;
import com.prinetia.horn.utils.serializer.SerializationException;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * 以JSON和URL安全的Base64编码会话数据，可放入cookie
 */
public class JsonEncode implements Encode {

	public String encode(Object input) throws SerializationException {
		try {
			return Base64.getUrlEncoder().withoutPadding()
					.encodeToString(JSON.toJSONString(input).getBytes(StandardCharsets.UTF_8));
		} catch (RuntimeException e) {
			throw new SerializationException("can not encode the session data", e);
		}
	}

	public Object decode(String data) throws SerializationException {
		try {
			// Malformed Base64 or JSON raises a runtime exception, rethrown as
			// SerializationException carrying the input.
			return JSON.parseObject(new String(Base64.getUrlDecoder().decode(data), StandardCharsets.UTF_8));
		} catch (RuntimeException e) {
			throw new SerializationException("can not decode the session data: " + data, e);
		}
	}
}
