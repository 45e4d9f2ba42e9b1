/*
 * Checks ImageUpload.toBytes, which turns a data URL into image bytes for a requested format and
 * size. Base64 PNG data is passed through, SVG is returned as text or drawn to PNG, VML is drawn
 * in its group's coordinates, and any other data is refused with InvalidImageFormatException. rgb
 * reads a pixel of a result back so the tests can see what was drawn.
 */
package com.selririx.themescape.image;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Base64;

import javax.imageio.ImageIO;

import org.junit.Test;

public class ImageUploadTest {

	private static final int RED = 0xFF0000;

	private static int rgb(byte[] png, int x, int y) throws Exception {
		// The alpha byte is masked off so pixels compare with plain 0xRRGGBB values.
		return ImageIO.read(new ByteArrayInputStream(png)).getRGB(x, y) & 0xFFFFFF;
	}

	@Test
	public void base64DataComesBackDecoded() throws Exception {
		BufferedImage image = new BufferedImage(2, 2, BufferedImage.TYPE_INT_RGB);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(image, "png", png);
		String url = "data:image/png;base64," + Base64.getEncoder().encodeToString(png.toByteArray());
		// The result must equal the encoded PNG byte for byte, so the image is not re-encoded.
		assertArrayEquals(png.toByteArray(), ImageUpload.toBytes(url, "png", 2, 2));
	}

	@Test
	public void svgAskedAsSvgIsTheSourceText() throws Exception {
		String svg = "<svg xmlns=\"http://www.w3.org/2000/svg\"><rect width=\"5\" height=\"5\"/></svg>";
		// The format "SVG" is matched in upper case, and the text after the comma comes back
		// unchanged as UTF-8.
		assertEquals(svg, new String(ImageUpload.toBytes("data:image/svg+xml," + svg, "SVG", 10, 10), "UTF-8"));
	}

	@Test
	public void svgIsDrawnAsPng() throws Exception {
		String svg = "<svg xmlns=\"http://www.w3.org/2000/svg\" width=\"100\" height=\"100\">"
				+ "<rect x=\"0\" y=\"0\" width=\"50\" height=\"100\" fill=\"#ff0000\"/></svg>";
		// With no format given, the result is read back by ImageIO as a PNG.
		byte[] png = ImageUpload.toBytes("data:image/svg+xml," + svg, null, 100, 100);
		// The rect covers x 0 to 50 of a 100-wide image, so x 20 is red and x 80 is not.
		assertEquals(RED, rgb(png, 20, 50));
		assertNotEquals(RED, rgb(png, 80, 50));
	}

	@Test
	public void vmlIsDrawnInItsGroupsCoordinates() throws Exception {
		// The group's coordinates are ten times the image's; the path is written without spaces.
		String vml = "<v:group coordsize=\"1000,1000\" coordorigin=\"0,0\">"
				+ "<v:shape style=\"z-index:1\" fillcolor=\"red\" path=\"m0,0l500,0,500,1000,0,1000xe\"/>"
				+ "<v:shape style=\"visibility:hidden\" fillcolor=\"red\" path=\"m500,0l1000,0,1000,1000,500,1000xe\"/>"
				+ "</v:group>";
		byte[] png = ImageUpload.toBytes("data:image/vml," + vml, "png", 100, 100);
		assertEquals(RED, rgb(png, 20, 50));
		// Group coordinates are divided by ten: the visible shape spans 0 to 500 by 0 to 1000,
		// which is pixels 0 to 50 by 0 to 100, and 48,95 lies near its right and bottom edges.
		assertEquals(RED, rgb(png, 48, 95));
		// The right half belongs to the hidden shape, so it must stay unpainted.
		assertNotEquals(RED, rgb(png, 80, 50));
	}

	@Test
	public void otherDataIsRefused() {
		// VML is drawn, and no svg writer exists for a drawing.
		String vml = "data:image/vml,<v:group coordsize=\"10,10\"><v:shape path=\"m0,0l5,0,5,5xe\"/></v:group>";
		// In turn: no comma to split on, a non-image media type, and VML asked for as SVG.
		for (String[] request : new String[][] { { "no comma here", "png" }, { "data:text/plain,hello", "png" }, { vml, "svg" } }) {
			String url = request[0];
			try {
				ImageUpload.toBytes(url, request[1], 10, 10);
				// Reaching this line means no exception was thrown, so the failure names the URL.
				throw new AssertionError(url);
			} catch (InvalidImageFormatException expected) {
			}
		}
	}
}
