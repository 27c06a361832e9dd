/*
 * Chooses a View from a screen mode and a request mapping, and the lookup may throw.
 */
package com.prinetia.horn.view;

import com.prinetia.horn.action.ScreenMode;
import com.prinetia.horn.bean.AoRequestMapping;

public interface ViewResolver {
	View resolveViewName(ScreenMode screenMode, AoRequestMapping aoRequestMapping) throws Exception;
}
