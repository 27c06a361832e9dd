/*
 * Writes the model map to the servlet response as JSON using fastjson. A shared config sends Date,
 * java.sql.Date, Time and Timestamp values to Date2StrSerializer, and the shared features keep
 * null map entries, turn off circular-reference markers and write dates in date format.
 */
package com.prinetia.horn.view.json;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializeConfig;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.prinetia.horn.listener.ResourceLoadUtils;
import com.prinetia.horn.view.View;

import java.io.IOException;
import java.io.PrintWriter;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Date;

import javax.servlet.http.HttpServletResponse;

import org.springframework.ui.ModelMap;

public class JsonView implements View {
  
  public static final SerializerFeature[] defFeatures = new SerializerFeature[] {
    SerializerFeature.WriteMapNullValue,
    SerializerFeature.DisableCircularReferenceDetect, SerializerFeature.WriteDateUseDateFormat };
  public static final SerializeConfig defConfig = new SerializeConfig();
  
  /**
   * Built per instance from the output charset read when the view is constructed.
   */
  public final String ContentType = "application/json;charset=" + ResourceLoadUtils.getOutCharset();
  
  static {
    defConfig.put(Date.class, Date2StrSerializer.instance);
    defConfig.put(java.sql.Date.class, Date2StrSerializer.instance);
    defConfig.put(Time.class, Date2StrSerializer.instance);
    defConfig.put(Timestamp.class, Date2StrSerializer.instance);
  }
  
  @Override
  public void render(ModelMap model, HttpServletResponse response) throws IOException {
    // A content type already set on the response is kept, and this one is only the fallback.
    if (response.getContentType() == null) {
      response.setContentType(ContentType);
    }
    PrintWriter out = response.getWriter();
    // An empty model writes no body at all, not "{}", and the writer is still flushed and closed.
    if (model.isEmpty()) {
      out.flush();
      out.close();
      return;
    } else {
      out.write(JSON.toJSONString(model, defConfig, defFeatures));
      out.flush();
      out.close();
      return;
    }
  }
  
  @Override
  public String getContentType() {
    return ContentType;
  }
}
