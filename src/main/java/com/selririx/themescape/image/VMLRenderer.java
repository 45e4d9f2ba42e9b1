/*
 * Rasterizes a subset of VML markup into an RGB image. render parses the XML and, for each
 * v:group, scales and shifts a copy of the graphics from the group's coordsize and coordorigin. It
 * then gathers the group's shapes that carry a z-index style, sorted by z-index and then document
 * order, and draws each one. renderShape walks a shape's path commands and, at each e command,
 * fills and strokes the path built so far. Colors, opacities and stroke weight come from the
 * shape's attributes and its v:fill and v:stroke children. collectShapes writes helper attributes
 * z and ord onto the shape elements, and its comparator reads them back.
 */
package com.selririx.themescape.image;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.GeneralPath;
import java.awt.image.BufferedImage;
import java.io.Reader;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;
import java.util.SortedSet;
import java.util.TreeSet;

import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Supports a small subset of VML: paths made of move (m), relative line (r),
 * line (l), close (x) and end (e) commands, with fill and stroke colors.
 */
public class VMLRenderer implements VGRenderer {

	private static final Log logger = LogFactory.getLog(VMLRenderer.class);

	/**
	 * Coordinates may be split by commas, spaces or both, e.g. "m 0,0 l 10, 20".
	 */
	private static final String DELIM = "[, ]+";
	/**
	 * Letters renderShape accepts as commands; c and v match but have no branch, so any numbers
	 * after them end the command loop.
	 */
	private static final String OP = "[mrlcvxe]";

	/**
	 * Color keywords mapped to 24-bit RGB values, looked up by lowercased name in parseColor.
	 */
	private static final Map<String,Integer> NAMED_COLORS = new HashMap<String,Integer>();

	static {
		NAMED_COLORS.put("black", 0x000000);
		NAMED_COLORS.put("white", 0xFFFFFF);
		NAMED_COLORS.put("gray", 0x808080);
		NAMED_COLORS.put("red", 0xFF0000);
		NAMED_COLORS.put("green", 0x008000);
		NAMED_COLORS.put("blue", 0x0000FF);
		NAMED_COLORS.put("yellow", 0xFFFF00);
		NAMED_COLORS.put("aqua", 0x00FFFF);
		NAMED_COLORS.put("fuchsia", 0xFF00FF);
		NAMED_COLORS.put("lime", 0x00FF00);
		NAMED_COLORS.put("maroon", 0x800000);
		NAMED_COLORS.put("navy", 0x000080);
		NAMED_COLORS.put("olive", 0x808000);
		NAMED_COLORS.put("purple", 0x800080);
		NAMED_COLORS.put("silver", 0xC0C0C0);
		NAMED_COLORS.put("teal", 0x008080);
	}

	/**
	 * Groups are drawn in document order, each painting over the ones before it.
	 */
	@Override
	public BufferedImage render(Reader vmlReader, int width, int height) throws VGRendererException {
		BufferedImage img = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = (Graphics2D) img.getGraphics();
		try {
			// Any parse or number-format failure inside this block is rethrown as
			// VGRendererException, and the partly drawn image is not returned.
			Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(vmlReader));
			NodeList groups = doc.getElementsByTagName("v:group");
			for (int i = 0; i < groups.getLength(); i++) {
				Element group = (Element) groups.item(i);
				// Each group draws through its own copy of the graphics, so its scale and
				// translation do not carry over to the next group.
				Graphics2D groupGraphics = (Graphics2D) g.create();
				setupTransform(groupGraphics, group, width, height);
				for (Element shape : collectShapes(group)) {
					renderShape(groupGraphics, shape);
				}
				groupGraphics.dispose();
			}
		} catch (Exception ex) {
			throw new VGRendererException(ex);
		} finally {
			g.dispose();
		}

		return img;
	}

	/**
	 * Builds a GeneralPath in absolute coordinates, with mx and my holding the current point. For
	 * example, "m 0,0 r 10,0 0,10 x e" moves to (0,0), draws lines to (10,0) and (10,10), closes
	 * the path, then fills and strokes the triangle.
	 */
	private void renderShape(Graphics2D g, Element shape) {
		GeneralPath p = new GeneralPath();
		String path = shape.getAttribute("path");
		path = normalizePath(path);
		// A shape with no path attribute, or whose path does not start with m, draws nothing.
		if (path == null || path.trim().length() == 0) {
			return;
		}
		Scanner scan = new Scanner(path).useDelimiter(DELIM);
		if (!scan.hasNext("m")) {
			return;
		}
		scan.next("m");
		int mx = scan.nextInt();
		int my = scan.nextInt();
		p.moveTo(mx, my);
		// The loop stops at the first token that is not a command letter, so anything after it is
		// ignored.
		while (scan.hasNext(OP)) {
			String op = scan.next(OP);
			if ("m".equals(op)) {
				mx = scan.nextInt();
				my = scan.nextInt();
				p.moveTo(mx, my);
			}
			else if ("r".equals(op)) {
				// r takes any number of offset pairs, each added to the current point.
				while (scan.hasNextInt()) {
					mx += scan.nextInt();
					my += scan.nextInt();
					p.lineTo(mx, my);
				}
			}
			else if ("l".equals(op)) {
				while (scan.hasNextInt()) {
					mx = scan.nextInt();
					my = scan.nextInt();
					p.lineTo(mx, my);
				}
			}
			else if ("x".equals(op)) {
				p.closePath();
			}
			else if ("e".equals(op)) {
				// Fill comes before stroke, so the outline is drawn on top of the filled area.
				if (setupFill(g, shape)) {
					g.fill(p);
				}
				if (setupStroke(g, shape)) {
					g.draw(p);
				}
				// Clearing the path lets commands after e build a new outline, drawn with the same
				// shape attributes.
				p.reset();
			}
		} // while
	}

	/**
	 * Maps the group's coordinate space onto the whole image. For example, coordsize "1000,500" on
	 * a 200x100 image scales by 0.2 both ways, and coordorigin "100,50" then shifts that point to
	 * pixel (0,0).
	 */
	private void setupTransform(Graphics2D g, Element group, int width, int height) {
		String groupSize = group.getAttribute("coordsize");
		if (groupSize != null && groupSize.trim().length() != 0) {
			Scanner scan = new Scanner(groupSize).useDelimiter(DELIM);
			int w = scan.nextInt();
			int h = scan.nextInt();
			g.scale((double) width / w, (double) height / h);
		}
		String groupOrig = group.getAttribute("coordorigin");
		if (groupOrig != null && groupOrig.trim().length() != 0) {
			Scanner scan = new Scanner(groupOrig).useDelimiter(DELIM);
			int x = scan.nextInt();
			int y = scan.nextInt();
			g.translate(-x, -y);
		}
	}

	/**
	 * Returns false, leaving the paint unchanged, when there is no fillcolor, filled is "f", or
	 * the color is not recognised.
	 */
	private boolean setupFill(Graphics2D g, Element shape) {
		String fill = shape.getAttribute("fillcolor");
		String filled = shape.getAttribute("filled");
		if (fill == null || fill.trim().length() == 0 || "f".equals(filled)) {
			return false;
		}
		float alpha = 1.0F;
		NodeList fillList = shape.getElementsByTagName("v:fill");
		if (fillList.getLength() != 0) {
			Element fillElem = (Element) fillList.item(0);
			String a = fillElem.getAttribute("opacity");
			alpha = parseAlpha(a);
		}
		Color color = parseColor(fill, alpha);
		if (color != null) {
			g.setPaint(color);
			return true;
		} else {
			return false;
		}
	}

	private boolean setupStroke(Graphics2D g, Element shape) {
		String stroke = shape.getAttribute("strokecolor");
		String stroked = shape.getAttribute("stroked");
		if (stroke == null || stroke.trim().length() == 0 || "f".equals(stroked)) {
			return false;
		}
		stroke = stroke.trim().toLowerCase();
		float alpha = 1.0F;
		NodeList strokeList = shape.getElementsByTagName("v:stroke");
		if (strokeList.getLength() != 0) {
			Element strokeElem = (Element) strokeList.item(0);
			String a = strokeElem.getAttribute("opacity");
			alpha = parseAlpha(a);
		}
		float strokeWidth = 1.0F;
		try {
			String weight = shape.getAttribute("strokeweight");
			if (weight != null && weight.trim().length() != 0) {
				weight = weight.trim().toLowerCase();
				if (weight.endsWith("pt")) {
					weight = weight.substring(0, weight.length()-2);
				}
				// Only whole numbers, with an optional pt suffix, are read, e.g. "2pt" gives 2;
				// "1.5pt" fails to parse and keeps the width of 1.
				strokeWidth = Integer.parseInt(weight);
			}
		} catch (NumberFormatException ignored) {
		}
		g.setStroke(new BasicStroke(strokeWidth));
		Color color = parseColor(stroke, alpha);
		if (color != null) {
			g.setPaint(color);
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Percentages are divided by 100 and bare numbers by 65535: "50%" gives 0.5, "32768" gives
	 * about 0.5, and "0.5" gives about 0.0000076. A missing, empty or unparseable value means
	 * opaque.
	 */
	private float parseAlpha(String alpha) {
		if (alpha == null) {
			return 1.0F;
		}
		if (alpha.length() == 0) {
			return 1.0F;
		}
		try {
			if (alpha.endsWith("%")) {
				return Float.parseFloat(alpha.substring(0, alpha.length()-1)) / 100.0F;
			} else {
				return Float.parseFloat(alpha) / 65535.0F;
			}
		} catch (NumberFormatException ex) {
			return 1.0F;
		}
	}

	/**
	 * Accepts color keywords and #rgb or #rrggbb hex. Any other form is logged and returns null,
	 * which both callers treat as nothing to paint.
	 */
	private Color parseColor(String color, float alpha) {
		int rgb = 0;
		color = color.toLowerCase();
		if (NAMED_COLORS.containsKey(color)) {
			rgb = NAMED_COLORS.get(color);
		} else if (color.startsWith("#")) {
			if (color.length() == 4) {
				// Doubles each hex digit, e.g. "#f80" becomes "#ff8800"; the # itself is not
				// matched.
				color = color.replaceAll("([0-9a-f])", "$1$1");
				assert color.length() == 7;
			}
			rgb = Integer.parseInt(color.substring(1), 16);
		} else {
			logger.error("Failed to parse CSS color: " + color);
			return null;
		}
		// Alpha is scaled to 0-255 and placed in the top byte, so 0.5 gives 127. Full opacity
		// builds the color without an alpha channel.
		if (alpha != 1.0F) {
			int iAlpha = ((int) (alpha * 255.0F)) & 0xFF;
			int rgba = (iAlpha << 24) | rgb;
			return new Color(rgba, true);
		} else {
			return new Color(rgb);
		}
	}

	/**
	 * Lowercases the path and puts spaces around commands so the scanner reads them as separate
	 * tokens. For example, "m0,0l10,10xe" becomes "m 0,0 l 10,10 x  e ". The lookbehinds keep the
	 * x in "qx" and the e in "ae" attached to the letter before them.
	 */
	private String normalizePath(String path) {
		return path.toLowerCase()
					.replaceAll("(?<!q)x", " x ")
					.replaceAll("(?<!a)e", " e ")
					.replaceAll("([a-z])([0-9])", "$1 $2")
					.replaceAll("([0-9])([a-z])", "$1 $2");
	}

	/**
	 * Only shapes whose style declares a z-index are returned. A visibility:hidden declaration
	 * stops reading that style, so it hides the shape only when it comes before the z-index.
	 */
	private SortedSet<Element> collectShapes(Element group) {
		NodeList list = group.getElementsByTagName("v:shape");
		SortedSet<Element> shapes = new TreeSet<Element>(new Comparator<Element>() {
			@Override
			public int compare(Element o1, Element o2) {
				// Every element the set compares has z and ord, because both are written just
				// before each add.
				int z1 = Integer.parseInt(o1.getAttribute("z"));
				int z2 = Integer.parseInt(o2.getAttribute("z"));
				if (z1 != z2) {
					return z1 - z2;
				} else {
					int ord1 = Integer.parseInt(o1.getAttribute("ord"));
					int ord2 = Integer.parseInt(o2.getAttribute("ord"));
					return ord1 - ord2;
				}
			}
		});
		for (int i = 0; i < list.getLength(); i++) {
			Element shapeNode = (Element) list.item(i);
			if (shapeNode.getAttribute("style") != null) {
				for (String nameValue : shapeNode.getAttribute("style").split(";")) {
					int col = nameValue.indexOf(':');
					if (col != -1) {
						String name = nameValue.substring(0, col).toLowerCase().trim();
						String value = nameValue.substring(col+1).toLowerCase().trim();
						if ("visibility".equals(name)) {
							if ("hidden".equals(value)) {
								break;
							}
						} else if ("z-index".equals(name)) {
							// A non-integer z-index throws NumberFormatException, which render
							// wraps in VGRendererException.
							int zIndex = Integer.parseInt(value);
							// ord records list position, so shapes with equal z-index keep their
							// source order and are not dropped by the TreeSet as duplicates.
							shapeNode.setAttribute("ord", i + "");
							shapeNode.setAttribute("z", zIndex + "");
							shapes.add(shapeNode);
						}
					}
				}
			}
		}
		return shapes;
	}

}
