import java.io.InputStream;
import java.io.InterruptedIOException;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;

import org.kxml2.io.KXmlParser;
import org.xmlpull.v1.XmlPullParser;

/**
 * Loads pages over HTTP and builds them from HTML: blocks (Renderer), lists (ListElement) and
 * inline elements (ImageElement), whose links come back here when clicked.
 */
abstract class PageLoader implements ScreenLifecycle, Border {
	private static final String LISTS = " ul ol dl li dt dd ";
	private static final String BLOCKS = " p div table tr blockquote body center h1 h2 h3 h4 h5 h6 ";

	/** Told about the loads. */
	ScreenLifecycle listener = this;

	/** Entity names, each followed by its text. */
	private final String[] entities;

	/** Notified to cancel a pending meta refresh. */
	private final Object refreshLock = new Object();

	/** The open elements while a page is parsed, the innermost last. */
	private final Vector open = new Vector();

	private final StringBuffer text = new StringBuffer();

	/** The page being parsed. */
	private LayoutContext loading;

	PageLoader(String[] entities) {
		this.entities = entities;
	}

	static Object getRefreshLock(PageLoader loader) {
		return loader.refreshLock;
	}

	/** The innermost open element. */
	final HtmlElement getCurrentElement() {
		return open.isEmpty() ? null : (HtmlElement) open.lastElement();
	}

	/** Starts loading a page in the background; a pending refresh and an unfinished load are cancelled. */
	final void requestPage(String url, String method, Hashtable headers, byte[] body) {
		synchronized (refreshLock) {
			refreshLock.notifyAll();
		}
		LayoutContext previous = loading;
		if (previous != null) {
			previous.cancel();
		}
		listener.onProgress(url, (byte) 0, 0);
		new AsyncPageLoader(this, url, method, headers, body).start();
	}

	/** Fetches the page and builds it; content that is not text gets an error page. */
	final LayoutContext loadPage(String url, String method, Hashtable headers, byte[] body) throws Exception {
		HttpConnection c = (HttpConnection) Connector.open(url);
		Response response = new Response(c, url);
		String type = response.getContentType() == null ? "text/html" : response.getContentType().toLowerCase();
		LayoutContext ctx;
		if (type.indexOf("html") < 0 && !type.startsWith("text/")) {
			ctx = new UnsupportedContentHandler().handleUnsupported(response);
		} else {
			ctx = new LayoutContext(url);
			InputStream in = c.openInputStream();
			synchronized (open) {
				loading = ctx;
				parse(ctx, in, type.indexOf("charset=") < 0 ? null : type.substring(type.indexOf("charset=") + 8).trim());
				if (loading == ctx) {
					loading = null;
				}
			}
			in.close();
			response.close();
		}
		listener.onProgress(url, (byte) 1, 100);
		return ctx;
	}

	/** Builds the page; a document that cannot be read on keeps what was built so far. */
	private void parse(LayoutContext ctx, InputStream in, String encoding) {
		Gradient theme = AppContext.getTheme();
		Renderer root = new Renderer();
		root.setFont(theme.getFont("font"));
		root.setTextColor(theme.getColor("fg.color"));
		root.setBackgroundColor(theme.getColor("bg.color"));
		root.width = AppContext.getInstance().getWidth() - 4;
		root.applyStyle(root.component);
		root.component.setX(2);
		ctx.setRootComponent(root.component);
		open.removeAllElements();
		open.addElement(root);
		try {
			KXmlParser p = new KXmlParser();
			p.setFeature("http://xmlpull.org/v1/doc/features.html#relaxed", true);
			p.setInput(in, encoding);
			// kXML takes entity definitions only once it has its input
			for (int i = 0; i + 1 < entities.length; i += 2) {
				p.defineEntityReplacementText(entities[i], entities[i + 1]);
			}
			p.defineEntityReplacementText("nbsp", "\u00a0");
			for (int t = p.nextToken(); t != XmlPullParser.END_DOCUMENT && !ctx.isCancelled(); t = p.nextToken()) {
				if (t == XmlPullParser.TEXT || t == XmlPullParser.ENTITY_REF || t == XmlPullParser.CDSECT) {
					if (p.getText() != null) {
						text.append(p.getText());
					}
					continue;
				}
				flushText();
				if (t == XmlPullParser.START_TAG) {
					startTag(ctx, p);
				} else if (t == XmlPullParser.END_TAG) {
					endTag(ctx, p.getName().toLowerCase());
				}
			}
		} catch (Exception e) {
			Log.logWarning("Page read only in part", e);
		}
		flushText();
		while (!open.isEmpty()) {
			pop(ctx);
		}
	}

	private void startTag(LayoutContext ctx, KXmlParser p) throws Exception {
		String name = p.getName().toLowerCase();
		if (name.equals("script") || name.equals("style") || name.equals("title")) {
			p.skipSubTree();
			return;
		}
		if (name.equals("meta")) {
			String content = p.getAttributeValue(null, "content");
			if ("refresh".equalsIgnoreCase(p.getAttributeValue(null, "http-equiv")) && content != null) {
				int semi = content.indexOf(';'), at = content.toLowerCase().indexOf("url=");
				ctx.setRefresh(Integer.parseInt((semi < 0 ? content : content.substring(0, semi)).trim()),
						at < 0 ? ctx.baseUrl : resolve(ctx.baseUrl, content.substring(at + 4).trim()));
			}
			return;
		}
		HtmlElement top = getCurrentElement();
		if (name.equals("br") || name.equals("hr")) {
			(top instanceof Renderer ? (Renderer) top : top.renderer).newLine(top.font.getHeight());
			return;
		}
		// An unclosed li, p, dt or dd ends where the next one of its kind starts.
		if (" li p dt dd ".indexOf(" " + name + " ") >= 0) {
			for (int i = open.size() - 1; i > 0; i--) {
				String c = ((HtmlElement) open.elementAt(i)).getTagName();
				if (c.equals(name) || (name.charAt(0) == 'd' && " dt dd ".indexOf(" " + c + " ") >= 0)) {
					endTag(ctx, c);
					break;
				}
				if (" ul ol dl table div ".indexOf(" " + c + " ") >= 0) {
					break;
				}
			}
		}
		HtmlElement el;
		if (LISTS.indexOf(" " + name + " ") >= 0) {
			el = new ListElement();
		} else if (BLOCKS.indexOf(" " + name + " ") >= 0) {
			el = new Renderer();
		} else {
			el = new ImageElement();
		}
		el.setTagName(name);
		el.parseElement(this, ctx, p);
		// Empty elements are not kept open: kXML would nest the rest of the page inside them.
		if (" img input link base area col param ".indexOf(" " + name + " ") < 0) {
			open.addElement(el);
		}
	}

	/** Closes the innermost open element of that name and those inside it; an end tag matching none is ignored. */
	private void endTag(LayoutContext ctx, String name) {
		for (int i = open.size() - 1; i > 0; i--) {
			if (name.equals(((HtmlElement) open.elementAt(i)).getTagName())) {
				while (open.size() > i) {
					pop(ctx);
				}
				return;
			}
		}
	}

	private void pop(LayoutContext ctx) {
		((HtmlElement) open.lastElement()).measure(ctx);
		open.removeElementAt(open.size() - 1);
	}

	private void flushText() {
		if (text.length() > 0) {
			HtmlElement top = getCurrentElement();
			top.attachChild(top, text.toString());
			text.setLength(0);
		}
	}

	/** Shows an error page for a failed load; a cancelled load is dropped. */
	public void onError(String url, String method, Hashtable headers, Throwable error) {
		if (error instanceof InterruptedIOException) {
			return;
		}
		LayoutContext ctx = new LayoutContext(url);
		ctx.setErrorMessage(LocaleStrings.serverError + " " + url + " (" + error + ")");
		ctx.setStatus((byte) 2);
		listener.openLink(url, ctx);
	}

	/** A link was clicked: its target is loaded. */
	public void dismiss(Command command, UiComponent source) {
		if (command instanceof MenuCommand && ((MenuCommand) command).getTarget() != null) {
			requestPage(((MenuCommand) command).getTarget(), HttpConnection.GET, null, null);
		}
	}

	public void commandAction(Command command, Displayable displayable) {
	}

	/** The address of href as seen from the page at base. */
	static String resolve(String base, String href) {
		if (href.indexOf("://") > 0) {
			return href;
		}
		int q = base.indexOf('?');
		if (q > 0) {
			base = base.substring(0, q);
		}
		int path = base.indexOf('/', base.indexOf("://") + 3);
		if (path < 0) {
			base = base + "/";
			path = base.length() - 1;
		}
		return href.startsWith("/") ? base.substring(0, path) + href : base.substring(0, base.lastIndexOf('/') + 1) + href;
	}
}
