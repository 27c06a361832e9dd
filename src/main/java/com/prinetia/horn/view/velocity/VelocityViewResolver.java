/*
 * Builds one VelocityEngine from Spring-set properties and hands out views that share it.
 * afterPropertiesSet creates the engine once, unless one is already held, by turning the collected
 * settings into engine properties, including Horn's own cache directive and reference-insertion
 * handler. resolveViewName chooses a layout, bigpipe or plain VelocityView by screen mode, gets it
 * from hornObjectFactory, and wires in the mapping, template encoding and shared engine. Other
 * modes yield null, and views resolved before afterPropertiesSet get a null engine.
 */
package com.prinetia.horn.view.velocity;

import com.prinetia.horn.action.ScreenMode;
import com.prinetia.horn.bean.AoRequestMapping;
import com.prinetia.horn.bean.handler.HornObjectFactory;
import com.prinetia.horn.listener.ResourceLoadUtils;
import com.prinetia.horn.utils.StringUtil;
import com.prinetia.horn.utils.cache.CompactCache;
import com.prinetia.horn.view.View;
import com.prinetia.horn.view.ViewResolver;
import com.prinetia.horn.view.velocity.bigpipe.BigpipeVelocityView;
import com.prinetia.horn.view.velocity.directive.CacheDirective;
import com.prinetia.horn.view.velocity.layout.LayoutVelocityView;

import java.io.IOException;

import org.apache.velocity.app.VelocityEngine;
import org.apache.velocity.exception.VelocityException;
import org.springframework.beans.factory.InitializingBean;

public class VelocityViewResolver implements ViewResolver, InitializingBean {
  
  private HornObjectFactory hornObjectFactory;
  private VelocityEngine velocityEngine;
  private String outputEncoding;
  private String templateEncoding;
  private String beanName;
  private boolean cacheTemplate = true; // 是否缓存
  private String eventhandlerReferenceinsertionClass; // 追加在horn默认的HornReferenceInsertionEventHandler类名之后
  private String eventhandlerInvalidreferencesClass;
  private String userDirective; // 用户自定义的指令，沿用原系统定义的全路径，逗号分隔
  private String velocimacroLibrary; // velocity对应的vm文件路径
  private CompactCache<String, String> direcitiveCacheProvider;
  private boolean direcitiveCacheDevMode = false; // 是否开发者模式
  private String resourceLoaderPath; // render的资源的加载路径，相对于class path
  
  /**
   * Takes a string. Only "true", in any case, gives true, and null or any other text gives false.
   */
  public void setDirecitiveCacheDevMode(String direcitiveCacheDevMode) {
    this.direcitiveCacheDevMode = Boolean.parseBoolean(direcitiveCacheDevMode);
  }
  
  
  public void setDirecitiveCacheProvider(CompactCache<String, String> direcitiveCacheProvider) {
    this.direcitiveCacheProvider = direcitiveCacheProvider;
  }
  
  public void setVelocimacroLibrary(String velocimacroLibrary) {
    this.velocimacroLibrary = velocimacroLibrary;
  }
  
  public void setUserDirective(String userDirective) {
    // CacheDirective always comes first. For example, "a.B" is stored as CacheDirective's class
    // name followed by ",a.B", and empty input leaves CacheDirective alone.
    this.userDirective = CacheDirective.class.getName() + (StringUtil.isEmpty(userDirective) ? "" : "," + userDirective);
  }
  
  
  public void setEventhandlerInvalidreferencesClass(String eventhandlerInvalidreferencesClass) {
    this.eventhandlerInvalidreferencesClass = eventhandlerInvalidreferencesClass;
  }
  
  public void setEventhandlerReferenceinsertionClass(String eventhandlerReferenceinsertionClass) {
    // Horn's handler always comes first, with any user handlers after a comma.
    this.eventhandlerReferenceinsertionClass = HornReferenceInsertionEventHandler.class.getName() + (StringUtil.isEmpty(eventhandlerReferenceinsertionClass) ? "" : "," + eventhandlerReferenceinsertionClass);
  }
  
  public VelocityEngine getVelocityEngine() {
    return this.velocityEngine;
  }
  
  public boolean isCacheTemplate() {
    return this.cacheTemplate;
  }
  
  public void setCacheTemplate(boolean cacheTemplate) {
    this.cacheTemplate = cacheTemplate;
  }
  
  public String getTemplateEncoding() {
    return this.templateEncoding;
  }
  
  public void setTemplateEncoding(String templateEncoding) {
    this.templateEncoding = templateEncoding;
  }
  
  public String getOutputEncoding() {
    return this.outputEncoding;
  }
  
  public void setOutputEncoding(String outputEncoding) {
    this.outputEncoding = outputEncoding;
  }
  
  @Override
  public void afterPropertiesSet() throws IOException, VelocityException {
    if (this.velocityEngine == null)
      this.velocityEngine = createVelocityEngine();
  }
  
  public VelocityEngine createVelocityEngine() throws IOException, VelocityException {
    VelocityEngine velocityEngine = new VelocityEngine();
    // Loaders are listed file first, then classpath, and Velocity searches them in that order, so
    // a file-system template hides a classpath one with the same name.
    velocityEngine.setProperty("resource.loader", "file,class");
    velocityEngine.setProperty("file.resource.loader.path", getResourceLoaderPath());
    // When the setter was never called, Horn's handler is still registered by itself.
    if (!StringUtil.isEmpty(this.eventhandlerReferenceinsertionClass))
      velocityEngine.setProperty("eventhandler.referenceinsertion.class", this.eventhandlerReferenceinsertionClass);
    else
      velocityEngine.setProperty("eventhandler.referenceinsertion.class", HornReferenceInsertionEventHandler.class.getName());
    if (!StringUtil.isEmpty(this.eventhandlerInvalidreferencesClass)) {
      velocityEngine.setProperty("eventhandler.invalidreferences.class", this.eventhandlerInvalidreferencesClass);
    }
    if (!StringUtil.isEmpty(this.velocimacroLibrary)) {
      velocityEngine.setProperty("velocimacro.library", this.velocimacroLibrary);
      // Macros from the library file are reloaded when it changes, but only when a library is
      // configured.
      velocityEngine.setProperty("velocimacro.library.autoreload", true);
    }
    velocityEngine.setProperty("input.encoding", getTemplateEncoding());
    velocityEngine.setProperty("output.encoding", getOutputEncoding());
    // Controls caching for the file loader only; the classpath loader's cache is not set here.
    velocityEngine.setProperty("file.resource.loader.cache", isCacheTemplate());
    velocityEngine.setProperty("userdirective",userDirective);
    // Custom keys rather than standard Velocity settings. They carry the dev-mode flag and, when
    // given, the cache provider object through the engine's properties.
    velocityEngine.setProperty("direcitive.cache.dev.mode", this.direcitiveCacheDevMode);
    if (this.direcitiveCacheProvider != null)
      velocityEngine.setProperty("direcitive.cache.provider", this.direcitiveCacheProvider); 
    velocityEngine.setProperty("class.resource.loader.class", "org.apache.velocity.runtime.resource.loader.ClasspathResourceLoader");
    return velocityEngine;
  }
  
  public String getBeanName() {
    return this.beanName;
  }
  
  public void setHornObjectFactory(HornObjectFactory hornObjectFactory) {
    this.hornObjectFactory = hornObjectFactory;
  }
  
  public void setResourceLoaderPath(String resourceLoaderPath) {
    this.resourceLoaderPath = resourceLoaderPath;
  }
  
  public String getResourceLoaderPath() {
    // Plain string concatenation with no separator added, so the configured path must fit directly
    // after the class path value.
    return ResourceLoadUtils.getClassPath() + this.resourceLoaderPath;
  }
  
  @Override
  public View resolveViewName(ScreenMode screenMode, AoRequestMapping aoRequestMapping) throws Exception {
    VelocityView velocityView = null;
    // A BIGPIPLE mode gets the bigpipe view, LAYOUT gets the layout view, NORMAL gets the plain
    // view, and any other mode returns before the views are configured.
    if (screenMode == ScreenMode.LAYOUT) {
      velocityView = hornObjectFactory.createBean(LayoutVelocityView.class, false);
    } else if (screenMode == ScreenMode.BIGPIPLE) {
      velocityView = hornObjectFactory.createBean(BigpipeVelocityView.class, false);
    } else if (screenMode == ScreenMode.NORMAL) {
      velocityView = hornObjectFactory.createBean(VelocityView.class, false);
    } else {
      return null;
    }
    velocityView.setAoRequestMapping(aoRequestMapping);
    velocityView.setTemplateEncoding(getTemplateEncoding());
    // Every view gets this resolver's single engine, so engine settings apply to all of them
    // alike.
    velocityView.setVelocityEngine(getVelocityEngine());
    return velocityView;
  }
  
}
