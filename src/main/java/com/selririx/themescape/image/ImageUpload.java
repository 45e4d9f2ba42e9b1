package com.selririx.themescape.image;

import com.sun.jersey.core.util.Base64;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.StringReader;

import javax.imageio.ImageIO;

public class ImageUpload {

	public static byte[] toBytes(String imageData, String imageFormat, int width, int height)
				throws InvalidImageFormatException {
		// Input is a data URI: metadata before the first comma, payload after. Without a comma
		// there is no payload to read.
		int comma = imageData.indexOf(',');
		if (comma == -1) {
			throw new InvalidImageFormatException();
		}
		// Lowercased so the "svg" check and the ImageIO lookup see one spelling; null means png.
		imageFormat = normalizeFormat(imageFormat);
		String meta = imageData.substring(0, comma);
		if (meta.endsWith(";base64")) {
			/* The simplest path - the data is already an encoded image */
			String base64 = imageData.substring(comma + 1);
			// Returned as decoded, whatever its format: imageFormat, width and height are not
			// applied here.
			return Base64.decode(base64);
		} else if (meta.startsWith("data:image/vml") || meta.startsWith("data:image/svg")) {
			/* ...otherwise it has to be vector graphics data */
			String source = imageData.substring(comma + 1);
			try {
				if ("svg".equals(imageFormat) && meta.startsWith("data:image/svg")) {
					/* SVG requested from SVG source: return the raw data unchanged */
					return source.getBytes("UTF-8");
				} else {
					VGRenderer renderer = meta.startsWith("data:image/vml") ? new VMLRenderer() : new SVGRenderer();
					BufferedImage image = renderer.render(new StringReader(source), width, height);
					ByteArrayOutputStream bos = new ByteArrayOutputStream();
					// No writer for the format (svg from VML, say) gives no image, not an empty one.
					if (!ImageIO.write(image, imageFormat, bos)) {
						throw new InvalidImageFormatException("No image writer for " + imageFormat);
					}
					return bos.toByteArray();
				}
			} catch (Exception ex) {
				// Renderer, encoding and ImageIO failures all surface as this one checked type.
				throw new InvalidImageFormatException(ex);
			}
		} else {
			throw new InvalidImageFormatException();
		}
	}

	private static String normalizeFormat(String imageFormat) {
		if (imageFormat == null) {
			imageFormat = "png";
		} else {
			imageFormat = imageFormat.toLowerCase();
		}
		return imageFormat;
	}

}
