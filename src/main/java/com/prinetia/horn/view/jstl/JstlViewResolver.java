/*
 * Resolver for JSTL views that resolves nothing: resolveViewName returns null for every screen
 * mode and mapping.
 */
package com.prinetia.horn.view.jstl;

import com.prinetia.horn.action.ScreenMode;
import com.prinetia.horn.bean.AoRequestMapping;
import com.prinetia.horn.view.View;
import com.prinetia.horn.view.ViewResolver;

public class JstlViewResolver implements ViewResolver {
  
  @Override
  public View resolveViewName(ScreenMode mode, AoRequestMapping requestMapping) throws Exception {
    return null;
  }
  
}
