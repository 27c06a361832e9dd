/*
 * Velocity view that loads its template from the request URL with the ".xml.vm" suffix.
 */
package com.prinetia.horn.view.xml;

import com.prinetia.horn.view.velocity.VelocityView;

public class XmlVelocityView extends VelocityView {

    public static final String DefaultSuffix = ".xml.vm";

    @Override
    protected String getPath() {

        // Must stay in step with XMLViewResolver.getPath.
        return new StringBuilder(getAoRequestMapping().getAoUrl()).append(DefaultSuffix).insert(0, DefaultScreenPrefix).toString();
    }
}
