/*
 * Handles classes annotated with HornBeanProxy in two modes, then hands targets to the proxies as
 * beans initialize. In BEAN mode, one definition of the proxy class is registered under the
 * proxy's derived name, and each annotated bean's name is recorded against it in proxyBeans. Once
 * initialized, a proxy implementing ProxyTargetsAware receives a map from those names to their
 * beans. In the other mode, the annotated bean's own definition is switched to the proxy class. If
 * the proxy directly implements ProxyTargetAware, the original class is re-registered under the
 * name plus $proxy and injected as its target. One instance serves both phases, so proxyBeans
 * carries state from the first phase to the second.
 */
package com.prinetia.horn.bean.processor;

import com.prinetia.horn.bean.ProxyTargetAware;
import com.prinetia.horn.bean.ProxyTargetsAware;
import com.prinetia.horn.bean.annotation.HornBeanProxy;
import com.prinetia.horn.bean.annotation.ProxyType;
import com.prinetia.horn.utils.StringUtil;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeansException;
import org.springframework.beans.factory.config.BeanDefinition;
import org.springframework.beans.factory.config.BeanFactoryPostProcessor;
import org.springframework.beans.factory.config.BeanPostProcessor;
import org.springframework.beans.factory.config.ConfigurableListableBeanFactory;
import org.springframework.beans.factory.support.BeanDefinitionRegistry;
import org.springframework.beans.factory.support.RootBeanDefinition;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.core.PriorityOrdered;

public class ProxyBeanFactoryPostProcessor implements
BeanFactoryPostProcessor, BeanPostProcessor, PriorityOrdered,
ApplicationContextAware {
	
	private final static Logger logger=LoggerFactory.getLogger(ProxyBeanFactoryPostProcessor.class);
	/**
	 * Keys are the proxy bean names registered in BEAN mode, and values are the annotated bean
	 * names sharing that proxy.
	 */
	Map<String,Set<String>> proxyBeans=new HashMap<String,Set<String>>();
	private ApplicationContext applicationContext;
	private String proxyName="$proxy";
	
	public void postProcessBeanFactory(ConfigurableListableBeanFactory beanFactory) throws BeansException {
		String[] beanNames= beanFactory.getBeanDefinitionNames();
		for (String beanName : beanNames) {
			BeanDefinition beanDefinition= beanFactory.getBeanDefinition(beanName);
			if(beanDefinition.getBeanClassName()==null)continue;
			try {
				Class<?> cls= Class.forName(beanDefinition.getBeanClassName());
				if(cls.isAnnotationPresent(HornBeanProxy.class)){
					boolean isBean=cls.getAnnotation(HornBeanProxy.class).type()==ProxyType.BEAN;
					String proxyBeanName=StringUtil.lowFirst(cls.getAnnotation(HornBeanProxy.class).proxy().getSimpleName());
					// An existing definition with this name is rejected unless this pass
					// registered it for an earlier annotated class, which lets several classes
					// share one BEAN-mode proxy. The check runs in both modes.
					if(beanFactory.containsBeanDefinition(proxyBeanName) && !proxyBeans.containsKey(proxyBeanName)){
						logger.error("initializing prinetia horn conext server falied step 2.8, the beanName "+proxyBeanName+" are default");
						throw new RuntimeException("initializing prinetia horn conext server falied step 2.8, the beanName "+proxyBeanName+" are default");
					}
					if(isBean && StringUtil.isEmpty(proxyBeanName)){
						logger.error("initializing prinetia horn conext server falied step 2.7, if use the @HornProxy.Bean, the beanName must notnull --> "+proxyBeanName);
						throw new RuntimeException("initializing prinetia horn conext server falied step 2.7, if use the @HornProxy.Bean, the beanName must notnull --> "+proxyBeanName);
					}
					
					Class<?> proxyCls=cls.getAnnotation(HornBeanProxy.class).proxy();
					Class<?>[] interfaces=cls.getInterfaces();
					Class<?>[] proxyInterfaces=proxyCls.getInterfaces();
					// This runs in the opposite direction to the override check: each interface
					// the annotated class directly declares must be directly declared by the proxy
					// class. Annotated A with a proxy implementing A and ProxyTargetAware passes.
					boolean equals=true;
					for(Class<?> clsTemp:interfaces){
						boolean flag=false;
						for(Class<?> proxyClsTemp:proxyInterfaces){
							if(clsTemp==proxyClsTemp){
								flag=true;
								break;
							}
						}
						if(!flag){
							equals=false;
							break;
						}
					}
					if(!equals){
						logger.error("initializing prinetia horn conext server falied step 2");
						throw new RuntimeException("initializing prinetia horn conext server falied step 2"+cls);
					}
					
					if(beanFactory instanceof BeanDefinitionRegistry){
						BeanDefinitionRegistry beanDefinitionRegistry=(BeanDefinitionRegistry) beanFactory;
						if(isBean){
							// The first annotated class registers the proxy, and later ones only
							// add their names to its set.
							if(!proxyBeans.containsKey(proxyBeanName)){
								RootBeanDefinition definition = new RootBeanDefinition(proxyCls);
								beanDefinitionRegistry.registerBeanDefinition(proxyBeanName, definition);
								proxyBeans.put(proxyBeanName, new HashSet<String>());
							}
							proxyBeans.get(proxyBeanName).add(beanName);
						}else{
							// Only the class changes, so lookups by this name now return the proxy
							// while the definition's other settings stay as they were.
							beanDefinition.setBeanClassName(proxyCls.getName());
							// Only interfaces the proxy class declares directly are checked here.
							for(Class<?> proxyClsTemp:proxyInterfaces){
								if(proxyClsTemp==ProxyTargetAware.class){
									RootBeanDefinition definition = new RootBeanDefinition(cls);
									beanDefinitionRegistry.registerBeanDefinition(beanName+proxyName, definition);
									break;
								}
							}
						}
					}
				}
			} catch (ClassNotFoundException e) {
				logger.error("initializing prinetia horn conext server falied step 2, ProxyBeanFactoryPostProcessor load class "+beanDefinition.getBeanClassName()+" not found ");
				throw new RuntimeException("initializing prinetia horn conext server falied step 2, ProxyBeanFactoryPostProcessor load class "+beanDefinition.getBeanClassName()+" not found ",e);
			}
		}
	}

	public int getOrder() {
		// This is the highest order value of the three post-processors, so this one runs after the
		// Override and AOP rewrites.
		return Integer.MIN_VALUE + 3;
	}

	public Object postProcessAfterInitialization(Object bean, String beanName)
			throws BeansException {
		return bean;
	}

	@SuppressWarnings("unchecked")
	public Object postProcessBeforeInitialization(Object bean, String beanName)
			throws BeansException {
		// Spring calls this before a bean's init callbacks, so targets are in place before the
		// proxy initializes itself.
		if(bean instanceof ProxyTargetsAware){
			ProxyTargetsAware<Object> aware=(ProxyTargetsAware<Object>) bean;
			
			Map<String,Object> map=new HashMap<String,Object>();
			// This is null for a bean that is not a BEAN-mode proxy key, in which case an empty
			// map is passed.
			Set<String> beanNames=proxyBeans.get(beanName);
			if(beanNames!=null){
				for(String name:beanNames){
					if(!beanName.equals(name)){
						// Each getBean call may create the target early, while the proxy is still
						// initializing.
						map.put(name, applicationContext.getBean(name));
					}
				}
			}
			aware.setTarget(map);
		}
		if(bean instanceof ProxyTargetAware){
			ProxyTargetAware<Object> aware=(ProxyTargetAware<Object>) bean;
			// The bean named with the $proxy suffix must exist. Spring's getBean throws
			// NoSuchBeanDefinitionException otherwise.
			aware.setTarget(applicationContext.getBean(beanName + proxyName));
		}
		return bean;
	}

	public void setApplicationContext(ApplicationContext applicationContext)
			throws BeansException {
		this.applicationContext = applicationContext;
	}

}
