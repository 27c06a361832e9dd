/*
 * A named channel; ChannelHub proxies several of them at once.
 */
package com.prinetia.horn.testapp;

public interface Channel {

	String name();
}
