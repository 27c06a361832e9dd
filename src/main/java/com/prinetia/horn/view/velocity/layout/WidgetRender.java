package com.prinetia.horn.view.velocity.layout;

import java.io.IOException;

/**
 * Renders the widgets embedded in the screen.
 * 
 */
public interface WidgetRender {
	/**
	 * The context key of the widget renderer.
	 */
	public final static String WIDGET_RENDER = "widget";

	public final static String REQUEST_KEY_4_JS = "W";
	public final static String REQUEST_KEY = "w";

	/**
	 * 
	 * @param url The url of the widget.
	 * @return the html response of the url.
	 * @throws IOException
	 */
	String get(String url) throws IOException;

	/**
	 * Add the key-value in the action request.
	 * 
	 * @param key
	 * @param value
	 */
	void set(String key, Object value);
}
