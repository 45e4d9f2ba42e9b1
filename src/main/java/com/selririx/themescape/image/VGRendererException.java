/*
 * Checked exception both renderers throw, wrapping the underlying parser or library failure.
 */
package com.selririx.themescape.image;

public class VGRendererException extends Exception {

	public VGRendererException() {
	}

	public VGRendererException(String msg) {
		super(msg);
	}

	public VGRendererException(Throwable cause) {
		super(cause);
	}

}
