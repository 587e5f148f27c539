import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

/**
 * The settings kept in record 1: the account, the server state and the subscriptions. The
 * subscriptions are four parallel Vectors: keys[i] is a feed key, or the full "rss-url-..." tag of
 * an address feed; lastSeen[i] is the mark number of a server feed or the last seen title of an
 * address feed; titles[i] and descriptions[i] rebuild an address feed at the next sign-in (null
 * for server feeds). A key is listed exactly while its feed is subscribed.
 */
public final class FeedStore {

	String email;

	String password;

	String accountId;

	String secret;

	int revision;

	/**
	 * The logo key last fetched, so the same logo is never fetched twice.
	 */
	String lastLogoKey;

	/**
	 * Sent as the session parameter of every POST.
	 */
	String sessionId;

	Vector keys = new Vector();

	/**
	 * The sign-in request reads the subscriptions under this name: the same Vector as keys.
	 */
	Vector urls = keys;

	Vector lastSeen = new Vector();

	Vector titles = new Vector();

	Vector descriptions = new Vector();

	/**
	 * Entries unsubscribed during this run, by key, as {seen, title, description}, so subscribing
	 * again keeps the title an address feed is rebuilt from. Not stored.
	 */
	private Hashtable dropped = new Hashtable();

	public FeedStore(AppController controller) {
	}

	/**
	 * Adds the key when on and it is not listed yet, with what an earlier unsubscribe dropped or
	 * else a fresh "not seen" value; removes it with its parallel entries when off.
	 */
	final void setEnabled(String key, boolean on) {
		int i = keys.indexOf(key);
		if (on) {
			if (i < 0) {
				String[] old = (String[]) dropped.get(key);
				if (old != null) {
					dropped.remove(key);
					add(key, old[0], old[1], old[2]);
				} else {
					add(key, key.startsWith("rss-url-") ? "" : "0", null, null);
				}
			}
		} else if (i >= 0) {
			dropped.put(key, new String[] {(String) lastSeen.elementAt(i), (String) titles.elementAt(i), (String) descriptions.elementAt(i)});
			keys.removeElementAt(i);
			lastSeen.removeElementAt(i);
			titles.removeElementAt(i);
			descriptions.removeElementAt(i);
		}
	}

	/**
	 * Records the last seen value of a subscribed feed; an unlisted key is not subscribed and is
	 * left out.
	 */
	final void saveSeen(String key, String seen) {
		int i = keys.indexOf(key);
		if (i >= 0) {
			lastSeen.setElementAt(seen, i);
		}
	}

	/**
	 * Lists an address feed with the title and description it is rebuilt from, or updates them
	 * when the key is listed already.
	 */
	final void createItem(String key, String title, String description) {
		int i = keys.indexOf(key);
		if (i < 0) {
			dropped.remove(key);
			add(key, "", title, description);
		} else {
			titles.setElementAt(title, i);
			descriptions.setElementAt(description, i);
		}
	}

	private void add(String key, String seen, String title, String description) {
		keys.addElement(key);
		lastSeen.addElement(seen);
		titles.addElement(title);
		descriptions.addElement(description);
	}

	/**
	 * Only record 1 has content. Any string may be null.
	 */
	final void write(int recordId, DataOutputStream out) throws IOException {
		if (recordId != 1) {
			return;
		}
		writeString(out, Config.locale);
		writeString(out, email);
		writeString(out, password);
		writeString(out, accountId);
		writeString(out, secret);
		out.writeInt(revision);
		writeString(out, lastLogoKey);
		writeString(out, sessionId);
		out.writeInt(keys.size());
		for (int i = 0; i < keys.size(); i++) {
			writeString(out, (String) keys.elementAt(i));
			writeString(out, (String) lastSeen.elementAt(i));
			writeString(out, (String) titles.elementAt(i));
			writeString(out, (String) descriptions.elementAt(i));
		}
	}

	/**
	 * Reads what write wrote. The stored locale is applied at once, so later screens get its
	 * strings. The Vectors are refilled in place, so urls stays the same Vector as keys.
	 */
	final void read(int recordId, DataInputStream in) throws IOException {
		if (recordId != 1) {
			return;
		}
		String locale = readString(in);
		if (locale != null) {
			Config.setLocale(locale);
		}
		email = readString(in);
		password = readString(in);
		accountId = readString(in);
		secret = readString(in);
		revision = in.readInt();
		lastLogoKey = readString(in);
		sessionId = readString(in);
		int count = in.readInt();
		keys.removeAllElements();
		lastSeen.removeAllElements();
		titles.removeAllElements();
		descriptions.removeAllElements();
		for (int i = 0; i < count; i++) {
			add(readString(in), readString(in), readString(in), readString(in));
		}
	}

	/**
	 * A flag, then the text when the flag is set.
	 */
	private static void writeString(DataOutputStream out, String s) throws IOException {
		out.writeBoolean(s != null);
		if (s != null) {
			out.writeUTF(s);
		}
	}

	private static String readString(DataInputStream in) throws IOException {
		if (in.readBoolean()) {
			return in.readUTF();
		}
		return null;
	}
}
