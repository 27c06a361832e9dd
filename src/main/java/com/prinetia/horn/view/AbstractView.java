/*
 * Base view that sets up HTTP response headers before a subclass writes content. render runs
 * prepareResponse first and then doRender, so subclasses only have to produce the body.
 */
package com.prinetia.horn.view;

import com.prinetia.horn.listener.ResourceLoadUtils;

import java.io.IOException;

import javax.servlet.http.HttpServletResponse;

import org.springframework.ui.ModelMap;

public abstract class AbstractView implements View{
    /**
     * Built once, when the class is initialized, from the configured output charset.
     */
    public static final String content_type = "text/html;charset="
        + ResourceLoadUtils.getOutCharset();
    
    protected void prepareResponse(HttpServletResponse response){
        // Leaves any content type already set on the response in place instead of overwriting it.
        if (response.getContentType() == null) {
            response.setContentType(getContentType());
        }
        // The private caching headers are added only when a subclass overrides
        // generatesDownloadContent to return true.
        if(generatesDownloadContent()) {
            response.setHeader("Pragma", "private");
            response.setHeader("Cache-Control", "private, must-revalidate");
        }
    }

    @Override
    public String getContentType() {
        return content_type;
    }

    @Override
    public void render(ModelMap model, HttpServletResponse response) throws IOException {
        prepareResponse(response);
        doRender(model, response);
    }

    protected abstract void doRender(ModelMap model,HttpServletResponse response) throws IOException;
    
    protected boolean generatesDownloadContent() {
        return false;
    }

}
