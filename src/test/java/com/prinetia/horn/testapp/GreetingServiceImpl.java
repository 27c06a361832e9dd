/*
 * Registered as the GreetingService. greet runs plainly and ordered passes through two
 * interceptors. answered is replaced by AnsweredHandler, while traced goes through TracedHandler
 * and its body still runs.
 */
package com.prinetia.horn.testapp;

import com.prinetia.horn.bean.annotation.HornBeanService;
import com.prinetia.horn.interceptor.HornInterceptor;

@HornBeanService(serviceClass = GreetingService.class)
public class GreetingServiceImpl implements GreetingService {

	public String greet(String name) {
		return "hello " + name;
	}

	@HornInterceptor(interceptors = { OuterServiceInterceptor.class, InnerServiceInterceptor.class })
	public String ordered(String name) {
		return name;
	}

	@Answered
	public String answered(String name) {
		return "ran " + name;
	}

	@Traced
	public String traced(String name) {
		return "ran " + name;
	}
}
