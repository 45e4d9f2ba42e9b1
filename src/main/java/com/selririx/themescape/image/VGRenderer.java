package com.selririx.themescape.image;

import java.awt.image.BufferedImage;
import java.io.Reader;

/**
 * Renders vector graphics source into a raster image.
 */
public interface VGRenderer {

	/**
	 * Implementations here return a width by height RGB image; both sizes must be positive.
	 */
	BufferedImage render(Reader source, int width, int height) throws VGRendererException;

}
