/*
 * Renders a Velocity screen template, found from the request mapping's URL, into the servlet
 * response. The ModelMap overload copies service and branch names and then every model entry into
 * a new context. The Context overload adds a ContainImpl so templates can pull in other screen
 * templates, then merges the page template into the response writer. The engine, mapping and
 * optional encoding must be set before rendering, and a missing template makes getTemplate throw
 * IOException.
 */
package com.prinetia.horn.view.velocity;

import com.prinetia.horn.bean.AoRequestMapping;
import com.prinetia.horn.listener.ResourceLoadUtils;
import com.prinetia.horn.view.AbstractView;

import java.io.IOException;
import java.io.StringWriter;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletResponse;

import org.apache.velocity.Template;
import org.apache.velocity.VelocityContext;
import org.apache.velocity.app.VelocityEngine;
import org.apache.velocity.context.Context;
import org.springframework.ui.ModelMap;

public class VelocityView extends AbstractView
{
  public static final String Seq = "/";
  public static final String DefaultScreenPrefix = "screen";
  public static final String DefaultSuffix = ".vm";
  private AoRequestMapping aoRequestMapping;
  private String templateEncoding;
  private VelocityEngine velocityEngine;

  /**
   * Wraps the page's own context, so values set or added here are visible to the main template and
   * to every template it includes.
   */
  public class ContainImpl implements Contain
  {
    private Context context;

    public ContainImpl(Context context)
    {
      this.context = context;
    }

    public String get(String url) throws IOException
    {
      StringWriter writer = new StringWriter();
      // Only the "screen" prefix is added and no suffix, so "/a/b.vm" loads "screen/a/b.vm" and
      // callers must pass the ".vm" themselves.
      Template template = VelocityView.this.getTemplate(new StringBuilder(url).insert(0, DefaultScreenPrefix).toString());
      template.merge(this.context, writer);
      return writer.getBuffer().toString();
    }

    public void set(String key, Object value)
    {
      this.context.put(key, value);
    }

    /**
     * Collects values under one key into a HashSet created on first use, so repeated values are
     * kept once; a key already holding a non-Set value fails with ClassCastException.
     */
    public void add(String key, Object value) {
      if (!this.context.containsKey(key)) {
        this.context.put(key, new HashSet());
      }
      ((Set)this.context.get(key)).add(value);
    }
  }

  public String getTemplateEncoding() {
    return this.templateEncoding;
  }

  public void setTemplateEncoding(String templateEncoding) {
    this.templateEncoding = templateEncoding;
  }

  public VelocityEngine getVelocityEngine() {
    return this.velocityEngine;
  }

  public void setVelocityEngine(VelocityEngine velocityEngine) {
    this.velocityEngine = velocityEngine;
  }

  protected void doRender(ModelMap map, HttpServletResponse response)
    throws IOException
  {
    Context velocityContext = new VelocityContext();
    velocityContext.put("service_name", ResourceLoadUtils.getServiceName());
    velocityContext.put("branch_name", ResourceLoadUtils.getBranchName());
    // Model entries go in after the defaults, so a model key named service_name or branch_name
    // replaces the default value.
    for (Map.Entry<String, ?> entry : map.entrySet()) {
      velocityContext.put(entry.getKey(), entry.getValue());
    }
    doRender(velocityContext, response);
  }

  protected boolean checkResource(String tplPath) throws IOException {
    return getVelocityEngine().resourceExists(tplPath);
  }

  protected void doRender(Context context, HttpServletResponse response) throws IOException {
    // Must be put in before the merge so templates can reach the include helper while rendering.
    context.put(Contain.CONTAIN_RENDER, new ContainImpl(context));
    mergeTemplate(getTemplate(getPath()), context, response);
  }

  protected Template getTemplate(String name) throws IOException {
    if (checkResource(name))
    {
      // The view's encoding is used only when set; otherwise the engine's configured input
      // encoding applies.
      return (getTemplateEncoding() != null) ? getVelocityEngine().getTemplate(name, getTemplateEncoding()) : getVelocityEngine().getTemplate(name);
    }
    throw new IOException("the velocity vm can not find " + name);
  }

  protected void mergeTemplate(Template template, Context context, HttpServletResponse response)
    throws IOException
  {
    // Writes straight into the response writer and leaves flushing and closing to the response.
    template.merge(context, response.getWriter());
  }

  public AoRequestMapping getAoRequestMapping()
  {
    return this.aoRequestMapping;
  }

  public void setAoRequestMapping(AoRequestMapping aoRequestMapping)
  {
    this.aoRequestMapping = aoRequestMapping;
  }

  protected String getPath() {
    // The suffix is appended before the prefix is inserted at the front, so aoUrl "/user/list"
    // becomes "screen/user/list.vm".
    return new StringBuilder(this.aoRequestMapping.getAoUrl()).append(DefaultSuffix).insert(0, DefaultScreenPrefix).toString();
  }
}
