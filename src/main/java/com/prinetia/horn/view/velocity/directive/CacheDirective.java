/*
 * Velocity block directive that renders its body once per key, stores the text in the CompactCache
 * found under the provider property, and writes the stored text on later calls. Without such a
 * provider, or with dev mode on, the body renders every time.
 */
package com.prinetia.horn.view.velocity.directive;

import com.prinetia.horn.utils.cache.CompactCache;

import java.io.IOException;
import java.io.StringWriter;
import java.io.Writer;

import org.apache.velocity.context.InternalContextAdapter;
import org.apache.velocity.runtime.directive.Directive;
import org.apache.velocity.runtime.parser.node.Node;

/**
 * #cache(key) ... #end：块内容只渲染一次，之后从direcitive.cache.provider中读取；
 * direcitive.cache.dev.mode为true或没有provider时每次都渲染
 */
public class CacheDirective extends Directive {

	@Override
	public String getName() {
		return "cache";
	}

	@Override
	public int getType() {
		return BLOCK;
	}

	@Override
	@SuppressWarnings("unchecked")
	public boolean render(InternalContextAdapter context, Writer writer, Node node) throws IOException {
		// The body is the last child; the first child is the key expression.
		Node body = node.jjtGetChild(node.jjtGetNumChildren() - 1);
		Object provider = rsvc.getProperty("direcitive.cache.provider");
		if (!(provider instanceof CompactCache) || rsvc.getBoolean("direcitive.cache.dev.mode", false)) {
			return body.render(context, writer);
		}
		CompactCache<String, String> cache = (CompactCache<String, String>) provider;
		// The key is evaluated in the current context and stringified, so a null result becomes
		// the key "null".
		String key = String.valueOf(node.jjtGetChild(0).value(context));
		String content = cache.get(key);
		if (content == null) {
			StringWriter bodyWriter = new StringWriter();
			body.render(context, bodyWriter);
			content = bodyWriter.toString();
			cache.put(key, content);
		}
		writer.write(content);
		return true;
	}
}
