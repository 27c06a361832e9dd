/*
 * Renders a redirect whose target is read from the model under the Redirect: key.
 */
package com.prinetia.horn.view.http;

import com.prinetia.horn.listener.ResourceLoadUtils;
import com.prinetia.horn.view.AbstractView;

import java.io.IOException;

import javax.servlet.http.HttpServletResponse;

import org.springframework.ui.ModelMap;

public class RedirectView extends AbstractView{
    public static String REDIRECT_KEY="Redirect:";
    
    public void doRender(ModelMap model, HttpServletResponse response) throws IOException {
        StringBuilder url = new StringBuilder((String)model.get(REDIRECT_KEY));
        // Redirects only when the stored value itself begins with the prefix, and otherwise sends
        // nothing.
        if (url.indexOf(REDIRECT_KEY) == 0) {
            // strip the prefix; root-relative targets get the service path prepended
            url.delete(0, REDIRECT_KEY.length());
            // For example, "Redirect:/home" becomes the service name followed by "/home", while
            // "Redirect:other" is sent as "other".
            if (url.charAt(0) == '/') {
                url.insert(0, ResourceLoadUtils.getServiceName());
            }
            response.sendRedirect(url.toString());
        }
    }

}
