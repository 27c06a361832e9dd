/*
 * Builds two nested interceptor chains, one for service calls and one for action calls, around a
 * terminal step that hands the mapping and arguments to requestMappingHandler. It also records,
 * for every known request mapping, which interceptor classes apply to it. invoke routes each call
 * to one chain by requestMapping.isAction(), and getInterceptorContext returns the per-mapping
 * class list. Both chains and the context map are filled only in afterPropertiesSet, so it must
 * run before either method is used.
 */
package com.prinetia.horn.interceptor;

import com.prinetia.horn.annotation.AnnotationInterceptor;
import com.prinetia.horn.bean.RequestMapping;
import com.prinetia.horn.bean.handler.HornObjectFactory;
import com.prinetia.horn.bean.handler.RequestMappingHandler;
import com.prinetia.horn.bean.processor.RequestMappingContext;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.springframework.beans.factory.InitializingBean;

public class InterceptorHandlerImpl implements InterceptorHandler, InitializingBean {

	/**
	 * Outermost proxies of the service and action chains; both stay null until afterPropertiesSet
	 * assigns them.
	 */
	private MethodInterceptor serviceInterceptor;

	private MethodInterceptor actionInterceptor;

	/**
	 * Classes of every ActionInterceptor bean, in the same sorted order used to build the action
	 * chain; each action mapping starts from this list before its exclusions are removed.
	 */
	private Class<? extends MethodInterceptor>[] defaultIncludeActionInterceptors;

	private RequestMappingHandler requestMappingHandler;

	private RequestMappingContext requestMappingContext;

	/**
	 * Filled once in afterPropertiesSet and only read afterwards; a mapping not returned by
	 * getAllRequestMappings at that time gets null from getInterceptorContext.
	 */
	private Map<RequestMapping, InterceptorContext> interceptorContexts = new HashMap<RequestMapping, InterceptorContext>();

	private HornObjectFactory hornObjectFactory;

	public void setHornObjectFactory(HornObjectFactory hornObjectFactory) {
		this.hornObjectFactory = hornObjectFactory;
	}

	public void setRequestMappingContext(RequestMappingContext requestMappingContext) {
		this.requestMappingContext = requestMappingContext;
	}

	public void setRequestMappingHandler(RequestMappingHandler requestMappingHandler) {
		this.requestMappingHandler = requestMappingHandler;
	}

	@Override
	public Object invoke(RequestMapping requestMapping, Object[] params) throws Throwable {
		if (requestMapping.isAction()) {
			// The incoming params are passed on unchanged here; action interceptors such as
			// ParamsHandlerInterceptor may replace them before the terminal step.
			return actionInterceptor.invoke(null, requestMapping, params);
		} else {
			return serviceInterceptor.invoke(null, requestMapping, params);
		}
	}

	public void afterPropertiesSet() throws Exception {
		// 按优先级值降序排列，值大的先包装，位于内层
		Comparator<MethodInterceptor> comparator = new Comparator<MethodInterceptor>() {
			@Override
			public int compare(MethodInterceptor o1, MethodInterceptor o2) {
				return Integer.compare(o2.getOrder(), o1.getOrder());
			}
		};
		{
			// Every ServiceInterceptor bean the factory returns takes part; the bean names in the
			// map are not used.
			Map<String, ServiceInterceptor> serviceMaps = hornObjectFactory.getBeansOfType(ServiceInterceptor.class);
			List<ServiceInterceptor> serviceInterceptors = new ArrayList<ServiceInterceptor>();
			serviceInterceptors.addAll(serviceMaps.values());

			Collections.sort(serviceInterceptors, comparator);
			// Terminal step: it ignores its chain argument and forwards the mapping and arguments
			// to requestMappingHandler. Because the list is sorted descending, the first proxy
			// pairs it with the highest-order interceptor, and get(0) needs at least one
			// ServiceInterceptor bean.
			serviceInterceptor = new MethodInterceptorProxy(new ServiceInterceptor() {
				@Override
				public int getOrder() {
					return 0;
				}

				@Override
				public Object invoke(InterceptorChain chain, RequestMapping requestMapping, Object[] params)
						throws Throwable {
					return requestMappingHandler.invoke(requestMapping, params);
				}
			}, serviceInterceptors.get(0), this);

			// Each pass wraps the previous proxy with the next interceptor, so orders 30, 20, 10
			// give proxy(proxy(proxy(terminal, 30), 20), 10), and the field ends up holding the
			// proxy paired with 10.
			for (int i = 0; i < serviceInterceptors.size() - 1; i++) {
				serviceInterceptor = new MethodInterceptorProxy(serviceInterceptor, serviceInterceptors.get(i + 1),
						this);
			}
		}
		{
			Map<String, ActionInterceptor> actionMaps = hornObjectFactory.getBeansOfType(ActionInterceptor.class);
			List<ActionInterceptor> actionInterceptors = new ArrayList<ActionInterceptor>();
			actionInterceptors.addAll(actionMaps.values());
			// Sized to the bean count and filled in sorted order below, with index 0 holding the
			// class of the first-wrapped, highest-order interceptor.
			defaultIncludeActionInterceptors = new Class[actionInterceptors.size()];
			Collections.sort(actionInterceptors, comparator);
			actionInterceptor = new MethodInterceptorProxy(new ActionInterceptor() {
				@Override
				public int getOrder() {
					return 0;
				}

				@Override
				public Object invoke(InterceptorChain chain, RequestMapping requestMapping, Object[] params)
						throws Throwable {
					return requestMappingHandler.invoke(requestMapping, params);
				}
			}, actionInterceptors.get(0), this);
			defaultIncludeActionInterceptors[0] = actionInterceptors.get(0).getClass();
			for (int i = 0; i < actionInterceptors.size() - 1; i++) {
				actionInterceptor = new MethodInterceptorProxy(actionInterceptor, actionInterceptors.get(i + 1), this);
				defaultIncludeActionInterceptors[i + 1] = actionInterceptors.get(i + 1).getClass();
			}
		}

		// Action methods read @HornInterceptor as an exclusion list, and service methods read it
		// as an inclusion list.
		for (Map.Entry<String, RequestMapping> entry : requestMappingContext.getAllRequestMappings().entrySet()) {
			if (entry.getValue().isAction()) {
				Set<Class<? extends MethodInterceptor>> excludeInterceptors = null;
				if (entry.getValue().getMethod().isAnnotationPresent(HornInterceptor.class)) {
					HornInterceptor hornInterceptor = entry.getValue().getMethod()
							.getAnnotation(HornInterceptor.class);
					excludeInterceptors = new HashSet<Class<? extends MethodInterceptor>>(
							Arrays.asList(hornInterceptor.interceptors()));
				}
				// The HashSet drops duplicates and keeps no order, so the stored array does not
				// follow the sorted defaults. Example: defaults {A, B, C} with interceptors =
				// B.class gives {A, C}; without the annotation all three are kept.
				Set<Class<? extends MethodInterceptor>> includeActionInterceptors = new HashSet<Class<? extends MethodInterceptor>>();
				for (Class<? extends MethodInterceptor> interceptorClass : defaultIncludeActionInterceptors) {
					if (excludeInterceptors == null) {
						includeActionInterceptors.add(interceptorClass);
						continue;
					}
					if (!excludeInterceptors.contains(interceptorClass)) {
						includeActionInterceptors.add(interceptorClass);
					}
				}
				Class<? extends MethodInterceptor>[] resultIncludeInterceptors = new Class[includeActionInterceptors
						.size()];
				resultIncludeInterceptors = includeActionInterceptors.toArray(resultIncludeInterceptors);
				interceptorContexts.put(entry.getValue(), new InterceptorContext(resultIncludeInterceptors));
			} else {
				Class<? extends MethodInterceptor>[] includeInterceptors = null;
				if (entry.getValue().getMethod().isAnnotationPresent(HornInterceptor.class)) {
					includeInterceptors = entry.getValue().getMethod().getAnnotation(HornInterceptor.class)
							.interceptors();
				}
				// One extra slot holds AnnotationInterceptor, always last. An annotation listing
				// {X, Y} yields [X, Y, AnnotationInterceptor]; no annotation, or an empty list,
				// yields [AnnotationInterceptor].
				Class<? extends MethodInterceptor>[] resultIncludeInterceptors = new Class[includeInterceptors == null ? 1
						: includeInterceptors.length + 1];
				if (includeInterceptors != null) {
					System.arraycopy(includeInterceptors, 0, resultIncludeInterceptors, 0, includeInterceptors.length);
				}
				resultIncludeInterceptors[resultIncludeInterceptors.length - 1] = AnnotationInterceptor.class;
				interceptorContexts.put(entry.getValue(), new InterceptorContext(resultIncludeInterceptors));
			}
		}
	}

	@Override
	public InterceptorContext getInterceptorContext(RequestMapping requestMapping) {
		return interceptorContexts.get(requestMapping);
	}

}
