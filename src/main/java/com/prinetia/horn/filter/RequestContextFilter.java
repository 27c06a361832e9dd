/*
 * Wraps each incoming HTTP request in a RootRequestContext, publishes that context in a
 * thread-local while the rest of the filter chain runs, and commits it afterwards. A request
 * attribute marks a request as already wrapped, so when the same request passes through this
 * filter again the chain simply continues without a second context. init must run before doFilter,
 * because the servlet context handed to each new context is captured there.
 */
package com.prinetia.horn.filter;

import com.prinetia.horn.listener.ResourceLoadUtils;
import com.prinetia.horn.request.context.RequestContext;
import com.prinetia.horn.request.context.RootRequestContext;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.ClassUtils;

public class RequestContextFilter implements Filter {

    /**
     * Attribute key built from the short class name, giving "_RequestContextFilter_"; the same
     * string is also stored as the value.
     */
    private static final String ONCE_PER_REQUEST = "_"
            + ClassUtils.getShortClassName(RequestContextFilter.class) + "_";

    /**
     * Holds the context only for the thread currently inside doFilter.
     */
    private static final ThreadLocal<RequestContext> CURRENT_REQUEST_CONTEXT = new ThreadLocal<RequestContext>();

    public static RequestContext getCurrentRequestContext() {
        return CURRENT_REQUEST_CONTEXT.get();
    }

    public static void setCurrentRequestContext(RequestContext requestContext) {
        CURRENT_REQUEST_CONTEXT.set(requestContext);
    }

    private ServletContext servletContext;

    public RequestContextFilter() {
    }

    @Override
    public void destroy() {
    }

    @Override
    public void doFilter(ServletRequest sRequest, ServletResponse sResponse,
            FilterChain filterChain) throws IOException, ServletException {

        // Encodings are set before any filter or servlet reads parameters or writes output, since
        // setting the request encoding later has no effect on parameters already parsed.
        sRequest.setCharacterEncoding(ResourceLoadUtils.getOutCharset());
        sResponse.setCharacterEncoding(ResourceLoadUtils.getOutCharset());

        // Marker already present means an outer pass of this filter owns the context, so it is
        // left in place.
        if (sRequest.getAttribute(ONCE_PER_REQUEST) != null) {
            filterChain.doFilter(sRequest, sResponse);
        } else {
            RequestContext requestContext = new RootRequestContext((HttpServletRequest) sRequest,
                    (HttpServletResponse) sResponse, servletContext);
            try {
                CURRENT_REQUEST_CONTEXT.set(requestContext);
                // The marker is set on the context's request, which is also the object passed down
                // the chain.
                requestContext.getRequest().setAttribute(ONCE_PER_REQUEST, ONCE_PER_REQUEST);
                filterChain.doFilter(requestContext.getRequest(), requestContext.getResponse());
            } finally {
                // Commit and removal run even when the chain throws, so a pooled thread never
                // carries this context into a later request.
                requestContext.commit();
                CURRENT_REQUEST_CONTEXT.remove();
            }
        }
    }

    @Override
    public void init(FilterConfig filterConfig) throws ServletException {
        servletContext = filterConfig.getServletContext();
    }

}
