/*
 * Builds the Spring application context when the servlet context starts, and closes it on
 * shutdown. contextInitialized loads the class-path properties file named by the
 * "configLocationParam" init parameter. It copies the scan setting and that file name into system
 * properties. It then passes paths and settings to ResourceLoadUtils and builds a
 * ClassPathXmlApplicationContext from the framework XML plus the files listed in the
 * "contextConfigLocation" init parameter. The context is kept as a servlet context attribute for
 * contextDestroyed to close.
 */
package com.prinetia.horn.listener;

import com.prinetia.horn.utils.StringUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.context.support.ClassPathXmlApplicationContext;

public class IntializationListener implements ServletContextListener {
	
	private static final Logger  logger = LoggerFactory.getLogger(IntializationListener.class);
	
	public static final String CONFIG_LOCATION_PARAM = "configLocationParam";
	
	public static final String CONTEXT_CONFIG_LOCATION = "contextConfigLocation";
	
	public final static String HORN_APPLICATION_CONTEXT = IntializationListener.class.getName() + ".ROOT";
	
	public final static String HORN_COMPONENT_SCAN = "horn.component.scan";

	public final static String OUT_CHARSET = "response.out.charset";

	public final static String BRANCH_NAME = "branch.name";
	
	/**
	 * Shared state between the two startup steps: filled by loadConfigLocationParam, read by
	 * initSpringConext, and open to subclasses through getProperties.
	 */
	private Properties properties = new Properties();
	
	protected Properties getProperties(){
		
		return properties;
	}
	
	@Override
	public void contextDestroyed(ServletContextEvent servletContextEvent) {

		
		Object context = servletContextEvent.getServletContext().getAttribute(HORN_APPLICATION_CONTEXT);
		if (context instanceof ConfigurableApplicationContext) {
			((ConfigurableApplicationContext) context).close();
		}
	}

	/**
	 * 加载配置文件
	 * @param servletContextEvent
	 */
	protected void loadConfigLocationParam(ServletContextEvent servletContextEvent){
		
		
		// The init parameter names a resource resolved by this class's loader; try-with-resources
		// closes the stream once loading ends.
		try (InputStream inputStream = this.getClass().getClassLoader().getResourceAsStream(servletContextEvent.getServletContext().getInitParameter(CONFIG_LOCATION_PARAM))) {
			
			properties.load(inputStream);
			
			if(!StringUtil.isEmpty(properties.getProperty(HORN_COMPONENT_SCAN))){
				System.setProperty(HORN_COMPONENT_SCAN, properties.getProperty(HORN_COMPONENT_SCAN));
			}
			
			// Publishes the configured file name JVM-wide, under the same key as the init
			// parameter.
			System.setProperty(CONFIG_LOCATION_PARAM, servletContextEvent.getServletContext().getInitParameter(CONFIG_LOCATION_PARAM));
			
		} catch (IOException e) {
			
			logger.error("initializing prinetia horn conext server falied 1.1", e);

			throw new RuntimeException("initializing prinetia horn conext server falied step 1.1", e);
		}
	
	}
		
	
	/**
	 * 加载
	 * @param servletContextEvent
	 */
	protected void initSpringConext(ServletContextEvent servletContextEvent){
		
		//初始化需要读资源文件的工具类的位置
		ResourceLoadUtils.setClassPath(
				servletContextEvent.getServletContext().getRealPath("/").replaceAll("\\\\", "/")
		);
		
		String contextPath = servletContextEvent.getServletContext().getContextPath();

		ResourceLoadUtils.setServiceName(contextPath);

		// No setter is called when the charset is missing or empty, while the branch name below
		// falls back to "default".
		if(!StringUtil.isEmpty(properties.getProperty(OUT_CHARSET))) {
			ResourceLoadUtils.setOutCharset(properties.getProperty(OUT_CHARSET));
		}

		if(!StringUtil.isEmpty(properties.getProperty(BRANCH_NAME))) {
			ResourceLoadUtils.setBranchName(properties.getProperty(BRANCH_NAME));
		}else {
			ResourceLoadUtils.setBranchName("default");
		}

		ApplicationContext context = null;
		
		String contextConfigLocation = servletContextEvent.getServletContext().getInitParameter(CONTEXT_CONFIG_LOCATION);
		
		String[] configs = null;
		// For "x.xml" the array becomes {"horn-core-conext.xml", "x.xml"}; the framework file
		// always comes first, and listed names are not trimmed.
		if (!StringUtil.isEmpty(contextConfigLocation) ){
			
			String[] temp = contextConfigLocation.split(",");
			
			int num = temp.length;
			
			configs = new String[num + 1];
			
			System.arraycopy(temp, 0, configs, 1, num);
			
			configs[0] = "horn-core-conext.xml";//这里记载自己框架内部的配置文件
			
		}else{
			configs = new String[]{"horn-core-conext.xml"};//这里记载自己框架内部的配置文件
		}
		
		try {

			// The constructor loads and refreshes all listed files; a BeansException is logged and
			// rethrown unchecked, which fails startup.
			context  = new ClassPathXmlApplicationContext(configs);

		} catch (BeansException e) {

			logger.error("initializing prinetia horn conext server falied 1", e);

			throw new RuntimeException("initializing prinetia horn conext server falied step 1", e);
		}
		servletContextEvent.getServletContext().setAttribute(HORN_APPLICATION_CONTEXT, context);
		
	}
	
	/**
	 * Runs the two steps in order, since the second depends on properties loaded by the first.
	 */
	@Override
	public void contextInitialized(ServletContextEvent servletContextEvent) {

		//第一步 加载配置文件
		loadConfigLocationParam(servletContextEvent);
		
		//第二步 i加载spring容器
		initSpringConext(servletContextEvent);
		
	}

}
