import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.xmlpull.v1.XmlPullParser;

/**
 * An inline element: a text-level tag (a, b, font, ...) whose text flows in the enclosing block,
 * or an image such as a list bullet.
 */
class ImageElement extends HtmlElement {
	private Image image;
	private int imageWidth, imageHeight;

	ImageElement() {
	}

	/** An image drawn in a box of w by h, placed in that box by the align flags. */
	ImageElement(Image image, int w, int h, Font font, String alt) {
		this.image = image;
		this.imageWidth = w;
		this.imageHeight = h;
		this.font = font;
	}

	final void setAlignFlags(int flags) {
		alignFlags = flags;
	}

	/** Takes the style of the enclosing element and adds its own: links, bold, italic, colour, alt text. */
	public void parseElement(PageLoader loader, LayoutContext ctx, XmlPullParser attrs) {
		HtmlElement p = loader.getCurrentElement();
		copyFrom(p);
		renderer = p instanceof Renderer ? (Renderer) p : p.renderer;
		String name = getTagName(), v;
		int style = 0;
		if (" b strong th ".indexOf(" " + name + " ") >= 0) {
			style = Font.STYLE_BOLD;
		} else if (" i em ".indexOf(" " + name + " ") >= 0) {
			style = Font.STYLE_ITALIC;
		} else if ("u".equals(name)) {
			style = Font.STYLE_UNDERLINED;
		}
		if ("a".equals(name) && (v = attrs.getAttributeValue(null, "href")) != null) {
			handler = new MenuCommand(v, Command.ITEM, 1, PageLoader.resolve(ctx.baseUrl, v));
			border = loader;
			textColor = AppContext.getTheme().getColor("link.active.bg.color");
			style = Font.STYLE_UNDERLINED;
		}
		if (style != 0) {
			font = Font.getFont(font.getFace(), font.getStyle() | style, font.getSize());
		}
		if ((v = attrs.getAttributeValue(null, "color")) != null) {
			textColor = StyleUtils.color(v, textColor);
		}
		parseCommonAttributes(attrs);
		if ("img".equals(name) && (v = attrs.getAttributeValue(null, "alt")) != null && v.length() > 0) {
			renderer.attachChild(this, "[" + v + "]");
		}
	}

	public void measure(LayoutContext ctx) {
	}

	/** Text flows in the enclosing block. */
	public void attachChild(HtmlElement el, String text) {
		renderer.attachChild(el, text);
	}

	/** A component of the box's size that draws the image in it. */
	UiComponent createComponent() {
		UiComponent c = new UiComponent() {
			public void paint(Graphics g) {
				int a = alignFlags;
				int x = 0;
				int anchor = Graphics.LEFT;
				if ((a & 1) != 0) {
					x = imageWidth / 2;
					anchor = Graphics.HCENTER;
				} else if ((a & 2) != 0) {
					x = imageWidth;
					anchor = Graphics.RIGHT;
				}
				int y = 0;
				if ((a & 32) != 0) {
					y = imageHeight / 2;
					anchor |= Graphics.VCENTER;
				} else if ((a & 16) != 0) {
					y = imageHeight;
					anchor |= Graphics.BOTTOM;
				} else {
					anchor |= Graphics.TOP;
				}
				g.drawImage(image, x, y, anchor);
			}
		};
		c.setFixedSize(imageWidth, imageHeight);
		return c;
	}
}
