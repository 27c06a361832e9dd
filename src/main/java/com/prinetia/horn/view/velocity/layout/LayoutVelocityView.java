/*
 * Renders a screen template and wraps it in a layout template found by walking up the layout
 * directory tree. doRender first locates the layout, then merges the screen into a thread-local
 * buffer and exposes that buffer to the layout under screen_content; with no layout the buffer is
 * written out directly. Widgets called from templates are rendered synchronously by
 * WidgetRenderImpl through the UrlMappingHandler and returned as strings.
 */
package com.prinetia.horn.view.velocity.layout;

import com.prinetia.horn.action.ReturnType;
import com.prinetia.horn.action.ScreenMode;
import com.prinetia.horn.bean.handler.StaticApplicationConext;
import com.prinetia.horn.filter.RequestContextFilter;
import com.prinetia.horn.request.context.HornHttpServletResponseWrapper;
import com.prinetia.horn.request.handler.UrlMappingHandler;
import com.prinetia.horn.utils.StringUtil;
import com.prinetia.horn.view.velocity.Contain;
import com.prinetia.horn.view.velocity.VelocityView;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.velocity.Template;
import org.apache.velocity.context.Context;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Response the content with widgets.
 * 
 */
public class LayoutVelocityView extends VelocityView {
	public final static String DefaultLayoutPrefix = "layout/";
	public final static String DefaultLayoutName = "default.vm";
	public final static String DEFAULT_SCREEN_CONTENT_KEY = "screen_content";
	public final static String DEFAULT_LAYOUT_URL = DefaultLayoutPrefix + DefaultLayoutName;

	/**
	 * Looked up from the object factory when the view is created; the setter can replace it.
	 */
	private UrlMappingHandler urlMappingHandler = StaticApplicationConext.getHornObjectFactory().getBean(UrlMappingHandler.class);

	/**
	 * Per-thread buffer for the screen output; doRender resets it in its finally block so the next
	 * request on the thread starts empty.
	 */
	protected static final ThreadLocal<CharArrayWriterWrapper> screenLocal = new ThreadLocal<CharArrayWriterWrapper>() {
		@Override
		protected CharArrayWriterWrapper initialValue() {
			return new CharArrayWriterWrapper();
		}
	};

	private final static Logger logger = LoggerFactory.getLogger(LayoutVelocityView.class);

	public UrlMappingHandler getUrlMappingHandler() {
		return urlMappingHandler;
	}

	public void setUrlMappingHandler(UrlMappingHandler urlMappingHandler) {
		this.urlMappingHandler = urlMappingHandler;
	}

	@Override
	protected void doRender(Context context, HttpServletResponse response) throws IOException {
		context.put(WidgetRender.WIDGET_RENDER, new WidgetRenderImpl());
		context.put(Contain.CONTAIN_RENDER, new VelocityView.ContainImpl(context));

		try {
			Template defaultLayout = findLayoutTemplate();
			// The screen is merged before the layout so that the layout sees both its output and
			// any context values the screen set.
			renderScreenContent(context);

			if (defaultLayout != null) {
				mergeTemplate(defaultLayout, context, response);
			} else {
				screenLocal.get().writeTo(response.getWriter());
			}
		} finally {
			screenLocal.get().reset();
		}
	}

	protected void renderScreenContent(Context velocityContext) throws IOException {
		CharArrayWriterWrapper writer = screenLocal.get();
		Template screenContentTemplate = getTemplate(getPath());
		screenContentTemplate.merge(velocityContext, writer.getWriter());

		velocityContext.put(DEFAULT_SCREEN_CONTENT_KEY, writer);
	}

	protected Template findLayoutTemplate() throws IOException {
		// A stored layout path skips the search; a search that finds nothing stores nothing and
		// runs again on the next call.
		if (StringUtil.isEmpty(getAoRequestMapping().getLayoutPath())) {
			StringBuilder sb = new StringBuilder(getPath());

			boolean debug = logger.isDebugEnabled();

			// Swaps the screen prefix for the layout prefix: screen prefix plus 'user/profile.vm'
			// becomes 'layout/user/profile.vm', a layout with the screen's own name.
			sb.delete(0, DefaultScreenPrefix.length());
			sb.insert(0, DefaultLayoutPrefix);

			String resourcePath = sb.toString();

			if (checkResource(resourcePath)) {
				if (debug) {
					logger.debug("Find layout template [" + resourcePath + "] for:" + getPath());
				}
				getAoRequestMapping().setLayoutPath(resourcePath);
				return getTemplate(resourcePath);
			}

			// Falls back to default.vm in the same directory, e.g. 'layout/user/default.vm'.
			sb.delete(resourcePath.lastIndexOf("/") + 1, sb.length());
			sb.append(DefaultLayoutName);

			resourcePath = sb.toString();

			if (checkResource(resourcePath)) {
				if (debug) {
					logger.debug("Find layout template [" + resourcePath + "] for:" + getPath());
				}
				getAoRequestMapping().setLayoutPath(resourcePath);
				return getTemplate(resourcePath);
			}

			// walk up the directories looking for a default layout
			do {
				// Stops at the root layout so the loop never strips past the layout prefix; for a
				// screen at the root this returns on the first pass.
				if (resourcePath.equals(DEFAULT_LAYOUT_URL)) {
					return null;
				}

				// Drops the file name, then the last directory: 'layout/user/default.vm' becomes
				// 'layout/user', then 'layout/', then 'layout/default.vm'.
				sb.delete(sb.lastIndexOf("/"), sb.length());

				sb.delete(sb.lastIndexOf("/") + 1, sb.length());
				sb.append(DefaultLayoutName);

				resourcePath = sb.toString();
			} while (!checkResource(resourcePath));

			if (debug) {
				logger.debug("Find layout template [" + resourcePath + "] for:" + getPath());
			}
			getAoRequestMapping().setLayoutPath(resourcePath);
			return getTemplate(resourcePath);
		} else {
			return getTemplate(getAoRequestMapping().getLayoutPath());
		}
	}

	/**
	 * The implementation of {@link WidgetRender} for {@link LayoutVelocityView}.
	 */
	public class WidgetRenderImpl implements WidgetRender {
		@Override
		public void set(String key, Object value) {
			HttpServletRequest request = RequestContextFilter.getCurrentRequestContext().getRequest();
			request.setAttribute(key, value);
		}

		@Override
		public String get(String url) throws IOException {
			WidgetResponseStringWriterWrapper responseStringWriterWrapper = new WidgetResponseStringWriterWrapper(RequestContextFilter.getCurrentRequestContext().getResponse());
			try {
				// The widget's output goes into a capturing wrapper with line breaks removed, so
				// it comes back as a string instead of reaching the response.
				urlMappingHandler.process(url, ScreenMode.NORMAL, ReturnType.HTML).render(responseStringWriterWrapper);
			} catch (ServletException e) {
				logger.error(" The layout process widget error!", e);
				((HornHttpServletResponseWrapper) RequestContextFilter.getCurrentRequestContext().getResponse()).setException(true);
				throw new IOException(e);
			}

			return responseStringWriterWrapper.sw.getBuffer().toString();
		}
	}
}
