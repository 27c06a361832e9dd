/*
 * Contract for rendering a model into an HTTP response and reporting its content type.
 */
package com.prinetia.horn.view;

import java.io.IOException;

import javax.servlet.http.HttpServletResponse;

import org.springframework.ui.ModelMap;

public interface View {
    void render(ModelMap model, HttpServletResponse response) throws IOException;
    
    String getContentType();
}
