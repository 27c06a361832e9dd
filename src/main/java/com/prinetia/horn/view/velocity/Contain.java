/*
 * Data context for Velocity pages: a string lookup by service that may throw IOException, plus two
 * keyed setters.
 */
package com.prinetia.horn.view.velocity;

import java.io.IOException;

/**
 * 数据上下文 用于velocity vm页面的数据加载
 * 
 */
public interface Contain {
  public static final String CONTAIN_RENDER = "contain";
  
  public String get(String service) throws IOException;
  
  public void set(String key, Object service);
  
  public void add(String key, Object service);
}
