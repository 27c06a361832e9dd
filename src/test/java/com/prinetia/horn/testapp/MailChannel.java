/*
 * A Channel named "mail", proxied by ChannelHub with type BEAN.
 */
package com.prinetia.horn.testapp;

import com.prinetia.horn.bean.annotation.HornBeanProxy;
import com.prinetia.horn.bean.annotation.ProxyType;

@HornBeanProxy(proxy = ChannelHub.class, type = ProxyType.BEAN)
public class MailChannel implements Channel {

	public String name() {
		return "mail";
	}
}
