/*
 * Checked exception thrown by ImageUpload.toBytes when image data cannot be decoded or converted.
 */
package com.selririx.themescape.image;

public class InvalidImageFormatException extends Exception {

	public InvalidImageFormatException() {
	}

	public InvalidImageFormatException(String msg) {
		super(msg);
	}

	public InvalidImageFormatException(Exception cause) {
		super(cause);
	}

}
