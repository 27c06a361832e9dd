/*
 * Wraps another View so its output comes back as a JavaScript-escaped string. Caching is disabled,
 * redirects are written as a plain URL, and any other view is rendered into a buffer and then
 * escaped.
 */
package com.prinetia.horn.view.process;

import com.prinetia.horn.listener.ResourceLoadUtils;
import com.prinetia.horn.view.AbstractView;
import com.prinetia.horn.view.View;
import com.prinetia.horn.view.http.RedirectView;
import com.prinetia.horn.view.velocity.layout.WidgetResponseStringWriterWrapper;

import java.io.IOException;

import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringEscapeUtils;
import org.springframework.ui.ModelMap;

public class Html2JsView implements View {
  
  private View view;
  
  public Html2JsView(View view) {
    this.view = view;
  }
  
  @Override
  public void render(ModelMap model, HttpServletResponse response) throws IOException {
    response.setHeader("Pragma", "No-cache");
    response.setHeader("Cache-Control", "no-cache");
    if (view instanceof RedirectView) {
      // The model value under REDIRECT_KEY is treated as that key followed by a path. If it is no
      // longer than the key, charAt throws. If the next character is '/', the service name is
      // inserted there, so key+"/a" becomes key+service+"/a".
      StringBuilder url = new StringBuilder((String) model.get(RedirectView.REDIRECT_KEY));
      if (url.charAt(RedirectView.REDIRECT_KEY.length()) == '/') {
        url.insert(RedirectView.REDIRECT_KEY.length(), ResourceLoadUtils.getServiceName());
      }
      response.getWriter().write(url.toString());
    } else {
      WidgetResponseStringWriterWrapper responseStringWriterWrapper = new WidgetResponseStringWriterWrapper(
          response);
      // The inner view writes into the wrapper's buffer instead of the real response, so the whole
      // text can be escaped before it is sent.
      view.render(model, responseStringWriterWrapper);
      StringEscapeUtils.escapeJavaScript(response.getWriter(),
          responseStringWriterWrapper.sw.getBuffer().toString());
    }
  }
  
  @Override
  public String getContentType() {
    return AbstractView.content_type;
  }
}
