/*
 * Picks an XML Velocity view for a request mapping only when a matching ".xml.vm" template exists
 * in the shared Velocity engine, and otherwise returns null. Both setters must run before
 * resolveViewName, which reads the engine and encoding from the Velocity resolver.
 */
package com.prinetia.horn.view.xml;

import com.prinetia.horn.action.ScreenMode;
import com.prinetia.horn.bean.AoRequestMapping;
import com.prinetia.horn.bean.handler.HornObjectFactory;
import com.prinetia.horn.view.View;
import com.prinetia.horn.view.ViewResolver;
import com.prinetia.horn.view.velocity.VelocityViewResolver;

public class XMLViewResolver implements ViewResolver {

    private VelocityViewResolver velocityViewResolver;

    private HornObjectFactory hornObjectFactory;

    public void setHornObjectFactory(HornObjectFactory hornObjectFactory) {
        this.hornObjectFactory = hornObjectFactory;
    }

    public void setVelocityViewResolver(VelocityViewResolver velocityViewResolver) {
        this.velocityViewResolver = velocityViewResolver;
    }

    private String getPath(String url) {
        // Prepends the screen prefix and appends ".xml.vm", so URL "orders/list" becomes prefix +
        // "orders/list.xml.vm".
        return new StringBuilder(url).append(XmlVelocityView.DefaultSuffix).insert(0, XmlVelocityView.DefaultScreenPrefix).toString();
    }

    @Override
    public View resolveViewName(ScreenMode screenMode, AoRequestMapping aoRequestMapping) throws Exception {
        // This path matches the one XmlVelocityView.getPath builds, so the check covers the exact
        // template the view will load.
        if (this.velocityViewResolver.getVelocityEngine().resourceExists(getPath(aoRequestMapping.getAoUrl()))) {
            XmlVelocityView view = hornObjectFactory.createBean(XmlVelocityView.class, false);
            view.setAoRequestMapping(aoRequestMapping);
            view.setTemplateEncoding(velocityViewResolver.getTemplateEncoding());
            view.setVelocityEngine(velocityViewResolver.getVelocityEngine());
            return view;
        }
        return null;
    }
}
