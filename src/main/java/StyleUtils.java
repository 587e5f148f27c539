import java.util.Hashtable;

import javax.microedition.lcdui.Font;

/**
 * HTML attribute values: colour names, alignment and inline style.
 */
final class StyleUtils {
	/** Colour names in lower case mapped to 0xRRGGBB Integers. */
	static Hashtable colors = new Hashtable();

	static {
		String[] names = {"black", "000000", "white", "ffffff", "red", "ff0000", "green", "008000", "blue", "0000ff", "yellow", "ffff00",
				"gray", "808080", "grey", "808080", "silver", "c0c0c0", "maroon", "800000", "navy", "000080", "purple", "800080",
				"teal", "008080", "olive", "808000", "lime", "00ff00", "aqua", "00ffff", "fuchsia", "ff00ff", "orange", "ffa500"};
		for (int i = 0; i < names.length; i += 2) {
			colors.put(names[i], new Integer(Integer.parseInt(names[i + 1], 16)));
		}
	}

	/** x anchor: 1 centre, 2 right, 4 left, 0 for anything else. */
	static int parseAlign(String a) {
		a = a.trim().toLowerCase();
		if (a.equals("center") || a.equals("middle")) {
			return 1;
		} else if (a.equals("right")) {
			return 2;
		} else if (a.equals("left")) {
			return 4;
		} else {
			return 0;
		}
	}

	/** y anchor: 32 middle, 16 bottom, 8 top, 0 for anything else. */
	static int parseVAlign(String a) {
		a = a.trim().toLowerCase();
		if (a.equals("middle") || a.equals("center")) {
			return 32;
		} else if (a.equals("bottom")) {
			return 16;
		} else if (a.equals("top")) {
			return 8;
		} else {
			return 0;
		}
	}

	/** A colour name or #RRGGBB; anything else gives the default. */
	static int color(String v, int def) {
		v = v.trim().toLowerCase();
		Integer c = (Integer) colors.get(v);
		if (c != null) {
			return c.intValue();
		}
		try {
			return v.startsWith("#") ? Integer.parseInt(v.substring(1), 16) : def;
		} catch (NumberFormatException e) {
			return def;
		}
	}

	/** Applies the declarations of a style attribute that the page view knows. */
	static void applyInline(HtmlElement e, String css) {
		int start = 0;
		while (start < css.length()) {
			int end = css.indexOf(';', start);
			if (end < 0) end = css.length();
			int colon = css.indexOf(':', start);
			if (colon > start && colon < end) {
				String name = css.substring(start, colon).trim().toLowerCase(), value = css.substring(colon + 1, end);
				if (name.equals("color")) {
					e.textColor = color(value, e.textColor);
				} else if (name.startsWith("background")) {
					e.backgroundColor = color(value, e.backgroundColor);
				} else if (name.equals("text-align")) {
					e.alignFlags |= parseAlign(value);
				} else if (name.equals("font-weight") && value.trim().equals("bold") && e.font != null) {
					e.font = Font.getFont(e.font.getFace(), e.font.getStyle() | Font.STYLE_BOLD, e.font.getSize());
				}
			}
			start = end + 1;
		}
	}
}
