package com.prinetia.horn.view.velocity.bigpipe;

import com.prinetia.horn.view.velocity.Contain;

import java.io.IOException;

/**
 * The interface of contain widget.
 * 
 * @see Contain
 */
public interface AsyncContain extends Contain {
	/**
	 * Commits the content rendered so far.
	 * 
	 * @throws IOException
	 */
	void export() throws IOException;
}
