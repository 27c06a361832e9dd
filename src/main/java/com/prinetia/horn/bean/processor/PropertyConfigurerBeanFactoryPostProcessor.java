/*
 * A placeholder configurer that reads its property files from a system property listing
 * comma-separated classpath resources. It exposes the merged properties, with app.* values
 * expanded for ${webRoot} and ${contextPath}. Spring calls setResourceLoader before
 * afterPropertiesSet, so the locations are already set when the properties are merged.
 */
package com.prinetia.horn.bean.processor;

import com.prinetia.horn.listener.AppInitListener;
import com.prinetia.horn.utils.StringUtil;

import java.util.Iterator;
import java.util.Properties;
import java.util.regex.Matcher;

import org.springframework.beans.factory.InitializingBean;
import org.springframework.beans.factory.config.PropertyPlaceholderConfigurer;
import org.springframework.context.ResourceLoaderAware;
import org.springframework.core.io.Resource;
import org.springframework.core.io.ResourceLoader;

public class PropertyConfigurerBeanFactoryPostProcessor extends PropertyPlaceholderConfigurer implements ResourceLoaderAware,InitializingBean{
	private Properties properties;
	public Properties getProperties() {
		return properties;
	}
	public void setResourceLoader(ResourceLoader resourceLoader) {
		String configs=System.getProperty(AppInitListener.CONFIG_LOCATION_PARAM);
		// When the system property is empty or unset, no locations are set here.
		if(!StringUtil.isEmpty(configs)){
			if(configs.indexOf(",")>-1){
				String[] config=configs.split(",");
				Resource[] resources=new Resource[config.length];
				for(int n=0;n<resources.length;n++){
					// Each entry is trimmed, so "a.properties, b.properties" yields
					// classpath:a.properties and classpath:b.properties. A single entry is used
					// without trimming.
					resources[n]=resourceLoader.getResource("classpath:"+config[n].trim());
				}
				super.setLocations(resources);
			}else{
				super.setLocation(resourceLoader.getResource("classpath:"+configs));
			}
		}
	}
	public void afterPropertiesSet() throws Exception {
		properties=super.mergeProperties();
		String webRoot=System.getProperty("app.web.root.path");
		String contextPath=System.getProperty("app.web.context.path");
		
		// Both system properties must be set, because Properties rejects a null value with
		// NullPointerException.
		properties.setProperty("app.web.root.path", webRoot);
		properties.setProperty("app.web.context.path", contextPath);
		
		Iterator<Object> it= properties.keySet().iterator();
		while(it.hasNext()){
			String key=(String) it.next();
			if(key!=null&&key.startsWith("app.")){
				String value=properties.getProperty(key);
				if(value!=null&&value.length()>0){
					// For example, with app.upload.dir=${webRoot}/files and webRoot /srv/app, the
					// value becomes /srv/app/files. quoteReplacement keeps any $ or backslash in
					// the path literal.
					if(value.contains("${webRoot}")){
						value=value.replaceAll("\\$\\{webRoot\\}", Matcher.quoteReplacement(webRoot));
					}
					if(value.contains("${contextPath}")){
						value=value.replaceAll("\\$\\{contextPath\\}", Matcher.quoteReplacement(contextPath));
					}
					// This only replaces the value of an existing key, so the key iteration
					// continues undisturbed.
					properties.setProperty(key, value);
					System.out.println(key+"="+value);
				}
			}
		}
	}
}
