/*
 * Lets a widget render into memory instead of the real response: getWriter and getOutputStream
 * both feed the public sw buffer, which callers read once rendering is done. The reset, buffer and
 * flush calls it overrides do not reach the wrapped response, and isCommitted stays false.
 */
package com.prinetia.horn.view.velocity.layout;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpServletResponseWrapper;

/**
 * Captures the response output in a {@link java.io.StringWriter}, dropping line breaks.
 * 
 */
public class WidgetResponseStringWriterWrapper extends HttpServletResponseWrapper {

	public class WidgetStringWriter extends StringWriter {

		@Override
		public void write(int c) {
			if (c == '\n') {
				return;
			}
			if (c == '\r') {
				return;
			}
			super.write(c);
		}

		@Override
		public void write(char[] cbuf, int off, int len) {
			// off is clamped to 0 and the loop stops at the array end, so out-of-range arguments
			// truncate instead of throwing; line breaks are skipped, so "a\r\nb" stores "ab".
			for (int i = Math.max(off, 0); i < off + len && i < cbuf.length; i++) {
				char c = cbuf[i];
				if (c == '\n') {
					continue;
				}
				if (c == '\r') {
					continue;
				}
				super.write(c);
			}
		}

		@Override
		public void write(String str) {
			for (char c : str.toCharArray()) {
				if (c == '\n') {
					continue;
				}
				if (c == '\r') {
					continue;
				}
				super.write(c);
			}
		}

		@Override
		public void write(String str, int off, int len) {
			for (int i = Math.max(off, 0); i < off + len && i < str.length(); i++) {
				char c = str.charAt(i);
				if (c == '\n') {
					continue;
				}
				if (c == '\r') {
					continue;
				}
				super.write(c);
			}
		}
	}

	public StringWriter sw = new WidgetStringWriter();

	public WidgetResponseStringWriterWrapper(HttpServletResponse response) {
		super(response);
	}

	@Override
	public ServletOutputStream getOutputStream() throws IOException {
		return new ServletOutputStream() {
			@Override
			public void write(int b) throws IOException {
				// Each byte is written as one char without charset decoding.
				sw.write(b);
			}

			@Override
			public void write(byte[] b, int off, int len) throws IOException {
				// Bytes are decoded with the platform default charset, one chunk at a time.
				sw.write(new String(b, off, len));
			}

			@Override
			public void write(byte[] b) throws IOException {
				sw.write(new String(b));
			}

			@Override
			public void close() throws IOException {
			}

			@Override
			public void flush() throws IOException {
			}
		};
	}

	@Override
	public PrintWriter getWriter() throws IOException {
		// A new PrintWriter on each call, all over the same sw.
		return new PrintWriter(sw);
	}

	/**
	 * Keeps the captured text; only resetBuffer clears it.
	 */
	@Override
	public void reset() {
	}

	@Override
	public void resetBuffer() {
		// discard the buffered output
		sw.getBuffer().setLength(0);
	}

	@Override
	public boolean isCommitted() {
		return false;
	}

	@Override
	public void flushBuffer() throws IOException {
	}

	@Override
	public void setBufferSize(int bufferSize) {
	}
}
