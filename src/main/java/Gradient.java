import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Hashtable;

import javax.microedition.lcdui.Font;

/**
 * The toolkit's theme: colours (#RRGGBB or 0xRRGGBB) and fonts (face,style,size) by key, read
 * from a properties text; keys it lacks keep the defaults below.
 */
public class Gradient {
	private static final String DEFAULTS = "bg.color=#FFFFFF\nfg.color=#114411\nborder.color=#228B22\nlink.active.bg.color=#228B22\n"
			+ "link.active.fg.color=#FFFFFF\nbg.alt1.color=#98FB98\nbg.alt2.color=#E8F5E8\nalert.bg.color=#FFFFFF\n"
			+ "alert.fg.color=#114411\nalert.font=64,1,0\nfont=64,0,8\n";

	public int margin, lineHeight, padding, spacing;

	private final Hashtable values = new Hashtable();

	/**
	 * Without file access (no JSR-75), "file://name" is read as the resource /name of the JAR.
	 */
	public Gradient(String location) {
		load(DEFAULTS);
		try {
			InputStream in = getClass().getResourceAsStream("/" + location.substring(location.indexOf("://") + 3));
			if (in != null) {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				int b = in.read();
				while (b >= 0) {
					out.write(b);
					b = in.read();
				}
				in.close();
				load(new String(out.toByteArray(), "UTF-8"));
			}
		} catch (Exception e) {
			Log.logWarning("Theme not read, defaults kept", e);
		}
	}

	/** Lines of key=value; empty lines and lines starting with # are skipped. */
	private void load(String text) {
		for (int start = 0, end; start < text.length(); start = end + 1) {
			end = text.indexOf('\n', start);
			if (end < 0) end = text.length();
			String line = text.substring(start, end).trim();
			int eq = line.indexOf('=');
			if (eq > 0 && !line.startsWith("#")) {
				values.put(line.substring(0, eq).trim(), line.substring(eq + 1).trim());
			}
		}
	}

	public int getColor(String key) {
		String v = (String) values.get(key);
		int start = 0;
		if (v.startsWith("#")) {
			start = 1;
		} else if (v.startsWith("0x")) {
			start = 2;
		}
		return (int) Long.parseLong(v.substring(start), 16);
	}

	public Font getFont(String key) {
		String v = (String) values.get(key);
		int a = v.indexOf(',');
		int b = v.indexOf(',', a + 1);
		return Font.getFont(Integer.parseInt(v.substring(0, a).trim()), Integer.parseInt(v.substring(a + 1, b).trim()),
				Integer.parseInt(v.substring(b + 1).trim()));
	}

	/** n colours running evenly from one 0xRRGGBB colour to the other. */
	public static int[] colors(int from, int to, int n) {
		int[] ramp = new int[n];
		for (int i = 0; i < n; i++) {
			for (int shift = 0; shift <= 16; shift += 8) {
				int a = (from >> shift) & 255, b = (to >> shift) & 255;
				ramp[i] |= (a + (b - a) * i / (n > 1 ? n - 1 : 1)) << shift;
			}
		}
		return ramp;
	}
}
