/*
 * Buffers rendered text in memory through getWriter so it can be copied to another writer, read as
 * a string, or cleared with reset for reuse.
 */
package com.prinetia.horn.view.velocity.layout;

import java.io.CharArrayWriter;
import java.io.IOException;
import java.io.Writer;

/**
 * 保存渲染后的screen内容，在layout中以$screen_content输出
 */
public class CharArrayWriterWrapper {

	private CharArrayWriter writer = new CharArrayWriter();

	public Writer getWriter() {
		return writer;
	}

	public void writeTo(Writer out) throws IOException {
		writer.writeTo(out);
	}

	public void reset() {
		writer.reset();
	}

	@Override
	public String toString() {
		return writer.toString();
	}
}
