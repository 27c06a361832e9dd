/*
 * Exposes a factory through a static getter for code that isn't injected.
 */
package com.prinetia.horn.bean.handler;

public class StaticApplicationConext {
	private static HornObjectFactory hornObjectFactory;
	
	public static HornObjectFactory getHornObjectFactory() {
		return hornObjectFactory;
	}
}
