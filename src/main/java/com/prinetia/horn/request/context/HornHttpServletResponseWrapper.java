/*
 * Buffers the view's output and any redirect target in memory instead of sending them. commit()
 * flushes the writer, writes the buffer to the wrapped response and flushes that, clears the
 * buffer, and then issues the stored redirect. getWriter and sendRedirect only change this
 * wrapper's state. After setException(true), commit discards the output and skips the redirect.
 */
package com.prinetia.horn.request.context;

import java.io.CharArrayWriter;
import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpServletResponseWrapper;

/**
 * 暂存视图写出的内容，直到commit时才发送给客户端，使会话的cookie在此之前仍可写入
 */
public class HornHttpServletResponseWrapper extends HttpServletResponseWrapper {

	private CharArrayWriter buffer = new CharArrayWriter();

	private PrintWriter writer = new PrintWriter(buffer);

	private boolean exception = false;

	private String redirect;

	public HornHttpServletResponseWrapper(HttpServletResponse response) {
		super(response);
	}

	@Override
	public PrintWriter getWriter() throws IOException {
		return writer;
	}

	@Override
	public void sendRedirect(String location) throws IOException {
		redirect = location;
	}

	public void setException(boolean exception) {
		this.exception = exception;
	}

	/**
	 * 发送目前暂存的内容；出现异常时丢弃，使异常交给容器处理
	 */
	public void commit() throws IOException {
		writer.flush();
		if (!exception && buffer.size() > 0) {
			buffer.writeTo(getResponse().getWriter());
			getResponse().flushBuffer();
		}
		// The reset runs whether or not the content was sent, so a second commit has nothing left
		// to write.
		buffer.reset();
		if (!exception && redirect != null) {
			super.sendRedirect(redirect);
			redirect = null;
		}
	}
}
