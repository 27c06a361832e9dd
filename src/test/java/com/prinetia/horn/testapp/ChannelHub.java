/*
 * Proxies many Channel beans, received as a map from name to bean, and joins "key=name" for each,
 * separated by spaces.
 */
package com.prinetia.horn.testapp;

import com.prinetia.horn.bean.ProxyTargetsAware;

import java.util.Map;
import java.util.TreeMap;

public class ChannelHub implements Channel, ProxyTargetsAware<Channel> {

	private Map<String, Channel> targets;

	public void setTarget(Map<String, Channel> targets) {
		// The map is copied into a TreeMap so the names come out sorted.
		this.targets = new TreeMap<String, Channel>(targets);
	}

	public String name() {
		StringBuilder names = new StringBuilder();
		for (Map.Entry<String, Channel> target : targets.entrySet()) {
			names.append(target.getKey()).append('=').append(target.getValue().name()).append(' ');
		}
		return names.toString().trim();
	}
}
