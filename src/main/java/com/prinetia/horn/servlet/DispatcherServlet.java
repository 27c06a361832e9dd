/*
 * Serves every GET and POST by choosing a screen mode and return type for the request, asking the
 * URL mapping handler for a ModelAndView, and rendering it or sending 404 when none comes back.
 * init must run first: it autowires this servlet from the bean factory found in the servlet
 * context, then builds the optional extension-to-type map from the retMapping init parameter. The
 * suffix fields and the mapping handler are shared by init, getReturnType and processRequest.
 * Widget requests are recognized by a request parameter and bypass extension-based type detection.
 */
package com.prinetia.horn.servlet;

import com.prinetia.horn.action.ReturnType;
import com.prinetia.horn.action.ScreenMode;
import com.prinetia.horn.bean.handler.HornObjectFactory;
import com.prinetia.horn.bean.processor.PropertyConfigurerBeanFactoryPostProcessor;
import com.prinetia.horn.listener.IntializationListener;
import com.prinetia.horn.request.context.HornHttpServletResponseWrapper;
import com.prinetia.horn.request.handler.UrlMappingHandler;
import com.prinetia.horn.utils.StringUtil;
import com.prinetia.horn.view.ModelAndView;
import com.prinetia.horn.view.velocity.layout.WidgetRender;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.ApplicationContext;

public class DispatcherServlet extends HttpServlet {
    private static final long serialVersionUID = -2193512157210170112L;
    
    /**
     * Name of the request parameter whose value is searched for the widget keys; a substring match
     * is enough.
     */
    public static final String RSULT_2_TYPE = "_2T_";
    private UrlMappingHandler urlMappingHandler;
    private String jsonSuffix;
    private String xmlSuffix;
    private String htmSuffix;
    /**
     * When this equals the name BIGPIPLE, non-widget requests are processed in BIGPIPLE mode,
     * otherwise in LAYOUT mode.
     */
    private String hornOutputMode;
    
    private static final Logger logger = LoggerFactory.getLogger(DispatcherServlet.class);
    
    /**
     * Properties.getProperty yields null for an absent key, and init and getReturnType call equals
     * on the three suffix fields, so each suffix key must be present.
     */
    public void setPropertyConfigurer(PropertyConfigurerBeanFactoryPostProcessor propertyConfigurer) {
        jsonSuffix = propertyConfigurer.getProperties().getProperty("result.json.suffix");
        xmlSuffix = propertyConfigurer.getProperties().getProperty("result.xml.suffix");
        htmSuffix = propertyConfigurer.getProperties().getProperty("result.htm.suffix");
        hornOutputMode = propertyConfigurer.getProperties().getProperty("horn.output.mode");
    }
    
    public void setUrlMappingHandler(UrlMappingHandler urlMappingHandler) {
        this.urlMappingHandler = urlMappingHandler;
    }
    
    public void init(ServletConfig servletConfig) throws ServletException {
        ApplicationContext applicationContext = (ApplicationContext) servletConfig
                .getServletContext().getAttribute(
                        IntializationListener.HORN_APPLICATION_CONTEXT);
        HornObjectFactory beanFactory = applicationContext.getBean(
                "hornObjectFactory", HornObjectFactory.class);
        // Autowiring must fill the suffix fields before the parsing below, which compares against
        // them.
        beanFactory.autowireBeanProperties(this);
        
        // Expected form is comma-separated ext=suffix pairs; with jsonSuffix "json", "do=json"
        // makes extension "do" answer JSON. Entries without "=" or with an unknown suffix are
        // skipped, and a repeated extension keeps its last mapping.
        String retMapping=servletConfig.getInitParameter("retMapping");
        if (retMapping!=null && retMapping.length() > 0 ){
        	String[] mappings=retMapping.split(",");
        	if (mappings.length >0){
        		retTypeMap=new HashMap<String,ReturnType>(mappings.length);
        		for (String mapping : mappings ){
        			String[] pair=mapping.split("=");
    				if (pair.length>1){
    					String type=pair[1];
    					if (htmSuffix.equals(type)) {
    						retTypeMap.put(pair[0], ReturnType.HTML);
    					} else if (jsonSuffix.equals(type)) {
    						retTypeMap.put(pair[0], ReturnType.JSON);
    					} else if (xmlSuffix.equals(type)) {
    						retTypeMap.put(pair[0], ReturnType.XML);
    					}
    				}
        		}
        	}	
        }
    }
    
    protected final void doGet(HttpServletRequest request,
            HttpServletResponse response) throws ServletException, IOException {
        processRequest(request, response);
    }

    protected final void doPost(HttpServletRequest request,
            HttpServletResponse response) throws ServletException, IOException {
        processRequest(request, response);
    }
    /**
     * Stays null unless retMapping was non-empty, in which case getReturnType returns null for
     * extensions that match no built-in suffix.
     */
    Map<String,ReturnType> retTypeMap=null;
    
    /**
     * Takes the text after the last dot of the servlet path, e.g. "/user/list.json" gives "json".
     * With no dot, lastIndexOf is -1 and the whole path is used. Built-in suffixes are checked
     * before retTypeMap, so a mapping can never override them.
     */
    private ReturnType getReturnType(final HttpServletRequest request) {
        String url = request.getServletPath();
        // The check is greater than zero, so a "?" at index zero is left in place.
        if (url.indexOf("?") > 0) {
            url = url.split("\\?")[0];
        }
        String type = url.substring(url.lastIndexOf(".") + 1);
        if (htmSuffix.equals(type)) {
            return ReturnType.HTML;
        } else if (jsonSuffix.equals(type)) {
            return ReturnType.JSON;
        } else if (xmlSuffix.equals(type)) {
            return ReturnType.XML;
        }
        if (retTypeMap!=null){
        	return retTypeMap.get(type);
        }
        
        return null;
    }

    private boolean isWidget4js(final HttpServletRequest request) {
        if (!StringUtil.isEmpty(request.getParameter(RSULT_2_TYPE))
                && request.getParameter(RSULT_2_TYPE).indexOf(WidgetRender.REQUEST_KEY_4_JS) > -1) {
            return true;
        }
        return false;
    }

    /**
     * Checked before isWidget4js in processRequest, so a parameter value containing both keys is
     * treated as a plain HTML widget.
     */
    private boolean isWidget(final HttpServletRequest request) {
        if (!StringUtil.isEmpty(request.getParameter(RSULT_2_TYPE))
                && request.getParameter(RSULT_2_TYPE).indexOf(WidgetRender.REQUEST_KEY) > -1) {
            return true;
        }
        return false;
    }

    private void processRequest(HttpServletRequest request,
            HttpServletResponse response) throws ServletException, IOException {
        ModelAndView modelAndView = null;
        try {
            if (isWidget(request)) {
                modelAndView = urlMappingHandler.process(
                        request.getServletPath(), ScreenMode.NORMAL,
                        ReturnType.HTML);
            } else if (isWidget4js(request)) {
                modelAndView = urlMappingHandler.process(
                        request.getServletPath(), ScreenMode.NORMAL,
                        ReturnType.HTML2JS);
            } else {
                // Only non-widget requests use the configured page mode and the extension-derived
                // type, which may be null.
                modelAndView = urlMappingHandler.process(request
                        .getServletPath(),
                        ScreenMode.BIGPIPLE.name().equals(hornOutputMode)?ScreenMode.BIGPIPLE:ScreenMode.LAYOUT,
                        getReturnType(request));
            }
        } catch (ServletException e) {
            // The cast requires that the response was wrapped upstream; the exception flag is set
            // before rethrowing. Other exception types propagate without setting it.
            logger.error("servlet process error!", e);
            ((HornHttpServletResponseWrapper) response).setException(true);
            throw e;
        }
        // A null result from the handler is reported as 404 rather than rendered.
        if (null != modelAndView) {
            modelAndView.render(response);
        } else {
            response.sendError(HttpServletResponse.SC_NOT_FOUND);
        }
    }

}
