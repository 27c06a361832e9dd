package com.prinetia.horn.bean.processor;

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
	private Properties pros;
	public Properties getProperties() {
		return pros;
	}
	public void setResourceLoader(ResourceLoader resourceLoader) {
		String conifgs=System.getProperty("configLocationParam");
		if(!StringUtil.isEmpty(conifgs)){
			if(conifgs.indexOf(",")>-1){
				String[] conifg=conifgs.split(",");
				Resource[] resources=new Resource[conifg.length];
				for(int n=0;n<resources.length;n++){
					resources[n]=resourceLoader.getResource("classpath:"+conifg[n].trim());
				}
				super.setLocations(resources);
			}else{
				super.setLocation(resourceLoader.getResource("classpath:"+conifgs));
			}
		}
	}
	public void afterPropertiesSet() throws Exception {
		pros=super.mergeProperties();
		String webRoot=System.getProperty("app.web.root.path");
		String contextPath=System.getProperty("app.web.context.path");
		
		pros.setProperty("app.web.root.path", webRoot);
		pros.setProperty("app.web.context.path", contextPath);
		
		Iterator<Object> it= pros.keySet().iterator();
		while(it.hasNext()){
			String key=(String) it.next();
			if(key!=null&&key.startsWith("app.")){
				String value=pros.getProperty(key);
				if(value!=null&&value.length()>0){
					if(value.contains("${webRoot}")){
						value=value.replaceAll("\\$\\{webRoot\\}", Matcher.quoteReplacement(webRoot));
					}
					if(value.contains("${contextPath}")){
						value=value.replaceAll("\\$\\{contextPath\\}", Matcher.quoteReplacement(contextPath));
					}
					pros.setProperty(key, value);
					System.out.println(key+"="+value);
				}
			}
		}
	}
}
