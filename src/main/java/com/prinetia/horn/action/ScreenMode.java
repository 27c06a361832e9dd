/*
 * Three screen modes named NORMAL, LAYOUT and BIGPIPLE.
 */
package com.prinetia.horn.action;

public enum ScreenMode {

	NORMAL,
	LAYOUT,
	BIGPIPLE;
	
}
