/*
 * Builds the table of request mappings before any bean is created: every bean definition's class
 * is loaded, and each handler method found becomes a RequestMapping in one map, which
 * getRequestMapping and getAllRequestMappings read later. Classes annotated HornController give
 * their own methods that carry HornRequestMapping, keyed by request value plus path. Classes
 * annotated HornBeanService give every non-static, non-private method of their annotation's
 * serviceClass, keyed as declaring class simple name, a dot and the method name. An entry whose
 * key is already in the map replaces the earlier one.
 */
package com.prinetia.horn.bean.processor;

import com.prinetia.horn.action.HornController;
import com.prinetia.horn.action.HornRequestMapping;
import com.prinetia.horn.action.HornRequestParam;
import com.prinetia.horn.action.ParamConext;
import com.prinetia.horn.action.ParamScope;
import com.prinetia.horn.action.ParamType;
import com.prinetia.horn.bean.AoRequestMapping;
import com.prinetia.horn.bean.RequestMapping;
import com.prinetia.horn.bean.annotation.HornBeanService;
import com.prinetia.horn.request.session.ReadOnlyHttpSession;
import com.prinetia.horn.utils.StringUtil;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeansException;
import org.springframework.beans.factory.config.BeanDefinition;
import org.springframework.beans.factory.config.BeanFactoryPostProcessor;
import org.springframework.beans.factory.config.ConfigurableListableBeanFactory;
import org.springframework.core.PriorityOrdered;
import org.springframework.ui.ModelMap;

public class RequestContextBeanFactoryPostProcessor implements BeanFactoryPostProcessor,RequestMappingContext,PriorityOrdered{
	private static final Logger logger = LoggerFactory.getLogger(ProxyBeanFactoryPostProcessor.class);
	/**
	 * Filled only by postProcessBeanFactory; getAllRequestMappings hands out this same map object,
	 * not a copy.
	 */
	private Map<String, RequestMapping> requestMappings = new HashMap<String, RequestMapping>();
	public void postProcessBeanFactory(ConfigurableListableBeanFactory beanFactory) throws BeansException {
		String[] beanNames = beanFactory.getBeanDefinitionNames();

		for(String beanName : beanNames){
			BeanDefinition beanDefinition = beanFactory.getBeanDefinition(beanName);
			// Class.forName needs a class name, so definitions without one are skipped and never
			// become mappings.
			if(beanDefinition.getBeanClassName() == null)continue;
			try{
				Class<?> cls = Class.forName(beanDefinition.getBeanClassName());
				if(cls.isAnnotationPresent(HornController.class)){
					resolveAoRequestMappings(beanName,cls);
				}
				// Not an else: a class carrying both annotations is scanned both ways into the
				// same map.
				if(cls.isAnnotationPresent(HornBeanService.class)){
					resolveBoRequestMappings(beanName,cls);
				}
				
			}catch(ClassNotFoundException e){
				logger.error("initializing prinetia horn conext server falied step 2, ProxyBeanFactoryPostProcessor load class "
						+ beanDefinition.getBeanClassName() + " not found ");
				// A single unloadable bean class aborts the whole context startup, with the
				// ClassNotFoundException kept as the cause.
				throw new RuntimeException(
						"initializing prinetia horn conext server falied step 2, ProxyBeanFactoryPostProcessor load class "
								+ beanDefinition.getBeanClassName() + " not found ", e);
			}
		
		}
	}
	
	/**
	 * Walks interfaces depth first before the class's own declared methods, and never visits
	 * superclasses. The set drops only identical Method objects, so the same signature declared in
	 * two interfaces is collected twice; both resolve to one key later, so this is harmless.
	 */
	private void getMethods(Set<Method> methods,Class<?> cls){
		if(cls.getInterfaces().length > 0){
			for(Class<?> clsTemp : cls.getInterfaces()){
				getMethods(methods, clsTemp);
			}
		}
		for(Method method : cls.getDeclaredMethods()){
			if(Modifier.isStatic(method.getModifiers()) || Modifier.isPrivate(method.getModifiers()))continue;
			methods.add(method);
		}
	}

	private void resolveBoRequestMappings(String beanName,Class<?> cls){
		Set<Method> methods = new HashSet<Method>();
		getMethods(methods,cls.getAnnotation(HornBeanService.class).serviceClass());
		for(Method methodInterface : methods){
			try{
				// Looks up the implementation by name and parameter types; getMethod sees only
				// public methods, inherited ones included, so any interface method without a
				// public counterpart on the bean class stops startup.
				Method method = cls.getMethod(methodInterface.getName(), methodInterface.getParameterTypes());
				Class<?>[] paramClasses = method.getParameterTypes();
				// Stays null for no-argument methods, in both resolve methods, so consumers of
				// RequestMapping must accept a null parameter array.
				ParamConext[] paramTypes = null;
				if(paramClasses != null && paramClasses.length > 0){
					paramTypes = new ParamConext[paramClasses.length];
					for(int i = 0;i < paramClasses.length;i++){
						// Bean-service parameters carry only their type, with an empty name and no
						// scope.
						paramTypes[i] = new ParamConext(paramClasses[i], "");
					}
				}
				// For a method save declared on OrderServiceImpl the key is
				// "OrderServiceImpl.save"; overloads share that key, so only one of them stays in
				// the map.
				String url = method.getDeclaringClass().getSimpleName()+"."+method.getName();
				requestMappings.put(url, new RequestMapping(url,paramTypes, method, beanName));
			}catch(NoSuchMethodException e){
				logger.error("initializing jres prinetia horn conext server falied step 5.3: undefine annotation! ");
				throw new RuntimeException("initializing jres prinetia horn conext server falied step 5.3: undefine annotation! ");
			}
		}
	}
	
	private void resolveAoRequestMappings(String beanName,Class<?> cls){
		// Only methods declared directly on the class are scanned; handler methods inherited from
		// a superclass are not mapped.
		Method[] methods = cls.getDeclaredMethods();
		if(methods == null || methods.length < 1){
			return;
		}
		for(Method method : methods){
			if(method.isAnnotationPresent(HornRequestMapping.class)){
				Class<?>[] paramClasses = method.getParameterTypes();
				ParamConext[] paramTypes = null;
				if(paramClasses != null && paramClasses.length > 0){
					paramTypes = new ParamConext[paramClasses.length];
					Annotation[][] paramAnnotations = method.getParameterAnnotations();
					for(int i = 0;i < paramClasses.length;i++){
						String paramName = "";
						ParamScope[] scopes = null;
						// Order matters: the five framework types are matched by exact class
						// equality (a subtype falls through), then a single HornRequestParam, then
						// Map, arrays, primitives, and finally any other type.
						if(HttpSession.class.equals(paramClasses[i])){
							paramName = ParamType.HTTP_SESSION.value();
						}else if(ReadOnlyHttpSession.class.equals(paramClasses[i])){
							paramName = ParamType.READ_ONLY_HTTP_SESSION.value();
						}else if(ModelMap.class.equals(paramClasses[i])){
							paramName = ParamType.MODEL_MAP.value();
						}else if(HttpServletRequest.class.equals(paramClasses[i])){
							paramName = ParamType.HTTP_REQUEST.value();
						}else if(HttpServletResponse.class.equals(paramClasses[i])){
							paramName = ParamType.HTTP_RESPONSE.value();
						}else if(paramAnnotations[i] != null && paramAnnotations[i].length == 1 && paramAnnotations[i][0].annotationType().equals(HornRequestParam.class)){
							HornRequestParam hornParams = (HornRequestParam) paramAnnotations[i][0];
							paramName = hornParams.name();
							scopes = hornParams.scope();
						} else if(Map.class.equals(paramClasses[i])){
							paramName = ParamType.ALL_REQUEST_PARAMS.value();
						} else if(paramClasses[i].isArray()){
							// Named from the component type's simple name via StringUtil.lowFirst,
							// so a String[] parameter starts from "String", read from request
							// parameters.
							paramName = StringUtil.lowFirst(paramClasses[i].getComponentType().getSimpleName());
							scopes = new ParamScope[]{ParamScope.REQUEST_PARM};
						} else if(paramClasses[i].isPrimitive()){
							logger.error("the class named "+ cls.getName() + " , " + "the method named " +  method.getName() + " has error param");
							throw new RuntimeException("the class named "+ cls.getName() + " , " + "the method named " +  method.getName() + " has error param");
						} else {
							paramName = StringUtil.lowFirst(paramClasses[i].getSimpleName());
							scopes = new ParamScope[]{ParamScope.REQUEST_PARM};
						}
						// Framework types and Map leave scopes null and get the REQUEST_PARM
						// default, so every ParamConext has a scope array.
						if(scopes == null){
							paramTypes[i] = new ParamConext(paramClasses[i], paramName,new ParamScope[]{ParamScope.REQUEST_PARM});
						} else {
							paramTypes[i] = new ParamConext(paramClasses[i], paramName,scopes);
						}
						
					}
				}
				
				// Key is built as class value plus method value, a leading "/" added if missing,
				// then the request value prefixed with no separator: class "/order", method "list"
				// and request value R give R + "/orderlist".
				StringBuilder url = new StringBuilder();
				if(cls.isAnnotationPresent(HornRequestMapping.class)){
					url.append(cls.getAnnotation(HornRequestMapping.class).value());
				}
				
				url.append(method.getAnnotation(HornRequestMapping.class).value());
				
				// Also true for an empty path, which becomes just "/".
				if(url.indexOf("/") !=0){
					url.insert(0, "/");
				}
				url.insert(0, method.getAnnotation(HornRequestMapping.class).request().value());
				requestMappings.put(url.toString(), new AoRequestMapping(url.toString(),paramTypes, method, beanName));
			}
		}
	
	}
	
	/**
	 * Exact string lookup; returns null when no mapping has this key.
	 */
	public RequestMapping getRequestMapping(String url){
		return requestMappings.get(url);
	}
	@Override
	public int getOrder() {
		// Integer.MIN_VALUE + 4, so it runs ahead of PriorityOrdered post-processors with larger
		// order values.
		return HIGHEST_PRECEDENCE + 4;
	}

	@Override
	public Map<String, RequestMapping> getAllRequestMappings() {
		return requestMappings;
	}


}
