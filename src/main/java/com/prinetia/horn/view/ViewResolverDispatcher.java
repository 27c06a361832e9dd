/*
 * Resolves a view by asking the Velocity resolver first and falling back to the JSTL resolver,
 * returning null when neither finds one. Both resolvers must be injected before use.
 */
package com.prinetia.horn.view;

import com.prinetia.horn.action.ScreenMode;
import com.prinetia.horn.bean.AoRequestMapping;

public class ViewResolverDispatcher implements ViewResolver {
	private ViewResolver velocityViewResolver;
	private ViewResolver jstlViewResolver;

	public void setVelocityViewResolver(ViewResolver velocityViewResolver) {
		this.velocityViewResolver = velocityViewResolver;
	}

	public void setJstlViewResolver(ViewResolver jstlViewResolver) {
		this.jstlViewResolver = jstlViewResolver;
	}

	@Override
	public View resolveViewName(ScreenMode screenMode, AoRequestMapping aoRequestMapping) throws Exception {
		View view = velocityViewResolver.resolveViewName(screenMode, aoRequestMapping);
		if (view != null) {
			return view;
		}

		// Reached only when Velocity returned null; an exception from the Velocity resolver
		// propagates without trying JSTL.
		view = jstlViewResolver.resolveViewName(screenMode, aoRequestMapping);
		if (view != null) {
			return view;
		}
		return null;
	}

}
