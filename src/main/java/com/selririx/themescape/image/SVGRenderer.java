/*
 * Rasterizes SVG text with the kitfox SVG library into an RGB image of the requested size, with
 * the drawing scaled to fill it. Each call loads the source into a fresh SVGUniverse and renders
 * it with antialiasing. Library errors are logged, then rethrown wrapped in VGRendererException.
 */
package com.selririx.themescape.image;

import com.kitfox.svg.SVGDiagram;
import com.kitfox.svg.SVGException;
import com.kitfox.svg.SVGUniverse;

import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.Reader;
import java.net.URI;
import java.util.logging.Level;
import java.util.logging.Logger;

public class SVGRenderer implements VGRenderer {

	@Override
	public BufferedImage render(Reader source, int width, int height) throws VGRendererException {
		try {
			// A new TYPE_INT_RGB image has no alpha channel and starts black, so areas the drawing
			// leaves uncovered stay black.
			BufferedImage img = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
			Graphics2D g = (Graphics2D) img.getGraphics();
			SVGUniverse svgUni = new SVGUniverse();
			// getDiagram needs the URI this call returns to find the loaded drawing.
			URI uri = svgUni.loadSVG(source, "svg");

			SVGDiagram diagram = svgUni.getDiagram(uri);
			/* Fit the drawing to the requested image size */
			diagram.setDeviceViewport(new Rectangle(0, 0, width, height));
			/* A fresh image's graphics has no clip, which the clip heuristic takes for nothing to draw */
			diagram.setIgnoringClipHeuristic(true);

			g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC);

			diagram.render(g);

			g.dispose();
			return img;
		} catch (SVGException ex) {
			Logger.getLogger(SVGRenderer.class.getName()).log(Level.SEVERE, null, ex);
			throw new VGRendererException(ex);
		}
	}

}
