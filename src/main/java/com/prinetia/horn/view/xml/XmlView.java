/*
 * Renders a Spring model as XML by serializing the whole ModelMap with XStream and writing it to
 * the response, declaring text/xml with the configured output charset.
 */
package com.prinetia.horn.view.xml;

import com.prinetia.horn.listener.ResourceLoadUtils;
import com.prinetia.horn.view.AbstractView;
import com.thoughtworks.xstream.XStream;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.InitializingBean;
import org.springframework.ui.ModelMap;

public class XmlView extends AbstractView implements InitializingBean {
    /**
     * The charset is read once, when each instance is constructed.
     */
    public final String ContentType = "text/xml;charset=" + ResourceLoadUtils.getOutCharset();

    /**
     * Static, so every instance shares the serializer; each afterPropertiesSet call replaces it.
     */
    private static XStream xStream;

    @Override
    protected void doRender(ModelMap model, HttpServletResponse response) throws IOException {
        PrintWriter writer = response.getWriter();
        // The whole model map is serialized in one call.
        writer.write(xStream.toXML(model));
        writer.flush();
        writer.close();
    }

    @Override
    public String getContentType() {
        return this.ContentType;
    }

    @Override
    public void afterPropertiesSet() throws Exception {
        // Must run before doRender, which uses xStream without a null check.
        xStream = new XStream();
        xStream.registerConverter(new PojoMapConverter());
    }
}
