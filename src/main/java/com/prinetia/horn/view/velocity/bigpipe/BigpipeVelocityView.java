/*
 * Streams a page in bigpipe style: the layout is written and committed first with empty
 * placeholder divs, then each piece of content follows as its own script block calling
 * $.horn.renderHtml to fill one placeholder. While templates merge, the bigpipe widget renderer
 * only queues an id and url in the thread-local ASYN_MODULE list and returns a placeholder.
 * doRender then walks that queue, rendering each entry and committing after each block.
 * ContainImpl shares the Velocity context with the templates and lets them commit output early
 * through export.
 */
package com.prinetia.horn.view.velocity.bigpipe;

import com.prinetia.horn.action.ReturnType;
import com.prinetia.horn.action.ScreenMode;
import com.prinetia.horn.bean.annotation.HornBeanProperties;
import com.prinetia.horn.filter.RequestContextFilter;
import com.prinetia.horn.view.velocity.Contain;
import com.prinetia.horn.view.velocity.layout.LayoutVelocityView;
import com.prinetia.horn.view.velocity.layout.WidgetRender;
import com.prinetia.horn.view.velocity.layout.WidgetResponseStringWriterWrapper;

import java.io.IOException;
import java.io.StringWriter;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.velocity.Template;
import org.apache.velocity.context.Context;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Response the content with bigpipe mode.
 * 
 */
public class BigpipeVelocityView extends LayoutVelocityView {
	private final static Logger logger = LoggerFactory.getLogger(BigpipeVelocityView.class);

	@HornBeanProperties("system.dev.mode")
	private boolean devMode = false;

	/**
	 * Per-thread queue of {placeholder id, url} pairs in request order; doRender clears it in its
	 * finally block so a reused thread starts empty.
	 */
	private static final ThreadLocal<List<String[]>> ASYN_MODULE = new ThreadLocal<List<String[]>>() {
		protected List<String[]> initialValue() {
			return new LinkedList<String[]>();
		}
	};

	@Override
	protected void doRender(Context context, HttpServletResponse response) throws IOException {
		context.put(WidgetRender.WIDGET_RENDER, new WidgetRenderImpl());
		context.put(Contain.CONTAIN_RENDER, new ContainImpl(context));

		try {
			// The screen is queued first, with its key as both id and url, so it is the first
			// block streamed after the layout.
			ASYN_MODULE.get().add(new String[] { LayoutVelocityView.DEFAULT_SCREEN_CONTENT_KEY, LayoutVelocityView.DEFAULT_SCREEN_CONTENT_KEY });

			// The layout gets an empty div under the screen key instead of the screen HTML; the
			// first script block fills it.
			context.put(LayoutVelocityView.DEFAULT_SCREEN_CONTENT_KEY, "<div id=\"" + LayoutVelocityView.DEFAULT_SCREEN_CONTENT_KEY + "\"></div>");
			Template defaultLayout = findLayoutTemplate();

			if (defaultLayout != null) {
				mergeTemplate(defaultLayout, context, response);

				RequestContextFilter.getCurrentRequestContext().commit();// commit the layout
			}

			List<String[]> widgets = ASYN_MODULE.get();
			// size() is read on each pass, so entries appended while the screen renders are still
			// reached; a layout with two widgets gives three entries, and a screen adding one more
			// makes the loop run four times.
			for (int i = 0; i < widgets.size(); i++) { // the screen adds its widgets while the list is walked
				String[] widget = widgets.get(i);
				response.getWriter().write("<script type=\"text/javascript\">");
				response.getWriter().write("$.horn.renderHtml('");
				response.getWriter().write(widget[0]);
				response.getWriter().write("','");

				if (LayoutVelocityView.DEFAULT_SCREEN_CONTENT_KEY.equals(widget[0])) {
					WidgetResponseStringWriterWrapper responseStringWriterWrapper = new WidgetResponseStringWriterWrapper(response);
					getTemplate(getPath()).merge(context, responseStringWriterWrapper.getWriter());
					// Escaping lets the screen HTML, already stripped of line breaks by the
					// wrapper, sit inside the single-quoted JavaScript string.
					StringEscapeUtils.escapeJavaScript(response.getWriter(), responseStringWriterWrapper.sw.getBuffer().toString());
				} else {
					try {
						// Other widgets render straight into the response inside the open string
						// with ReturnType.HTML2JS; a ServletException is logged and the script is
						// still closed, so later widgets keep streaming.
						getUrlMappingHandler().process(widget[1], ScreenMode.NORMAL, ReturnType.HTML2JS).render(response);
					} catch (ServletException e) {
						logger.error(" The bigpipe process widget error!", e);
						if (devMode) {
							e.printStackTrace(response.getWriter());
						}
					}
				}
				response.getWriter().write("');");
				response.getWriter().write("</script>");

				RequestContextFilter.getCurrentRequestContext().commit();// commit the widget
			}
		} finally {
			ASYN_MODULE.get().clear();

			RequestContextFilter.getCurrentRequestContext().commit();
		}
	}

	/**
	 * The implementation of {@link AsyncContain} for {@link BigpipeVelocityView}.
	 */
	public class ContainImpl implements AsyncContain {
		private Context context;

		public ContainImpl(Context context) {
			this.context = context;
		}

		@Override
		public String get(String url) throws IOException {
			final StringWriter writer = new StringWriter();
			// Resolves url under the screen prefix and merges it with the page's own context, so
			// values set by the including template are visible.
			Template template = getTemplate(new StringBuilder(url).insert(0, DefaultScreenPrefix).toString());
			template.merge(context, writer);

			return writer.getBuffer().toString();
		}

		/**
		 * Add the key-value in velocityContext.
		 */
		@Override
		public void set(String key, Object value) {
			context.put(key, value);
		}

		@Override
		public void export() throws IOException {
			RequestContextFilter.getCurrentRequestContext().commit();
		}

		@Override
		public void add(String key, Object value) {
			if (!context.containsKey(key)) {
				context.put(key, new HashSet<Object>());
			}
			((Set<Object>) context.get(key)).add(value);
		}
	}

	/**
	 * The implementation of {@link WidgetRender} for AsyncWidget
	 */
	public class WidgetRenderImpl implements WidgetRender {
		@Override
		public void set(String key, Object value) {
			HttpServletRequest request = RequestContextFilter.getCurrentRequestContext().getRequest();
			request.setAttribute(key, value);
		}

		@Override
		public String get(String url) throws IOException {
			// Replacing '/' with '_' keeps the length, so the dot index from the original url
			// still applies: 'side/menu.vm' gives 'side_menu'. The url must contain a dot, or
			// substring throws.
			String id = url.replace("/", "_").substring(0, url.indexOf("."));

			ASYN_MODULE.get().add(new String[] { id, url });

			return "<div id=\"" + id + "\"></div>";
		}
	}
}
