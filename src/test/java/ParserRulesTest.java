import static org.junit.Assert.*;

import java.util.Vector;

import org.junit.Test;

/** The rules the jobs rest on, with no phone needed: reply parsing, the post's wire form, record 1. */
public class ParserRulesTest {

	@Test
	public void textParserReadsRepliesFieldByField() {
		TextParser p = new TextParser();
		assertFalse(p.parseResponse("OK:"));
		assertFalse(p.parseResponse("ERR:unknown account"));
		assertTrue(p.parseResponse("OK:login,11:a,b.c;d:e.f,x;y.z,42,7,,38:http://feeds.example/pages/update.html,qq_en"));
		assertEquals("login", p.nextField());
		assertEquals("a,b.c;d:e.f", p.nextField()); // a length-prefixed field holds separators
		assertEquals("x", p.nextField()); // ';' and '.' end a field as ',' does
		assertEquals("y", p.nextField());
		assertEquals("z", p.nextField());
		assertEquals(42, p.nextInt()); // nextInt and nextToken split at ',' only
		assertEquals("7", p.nextToken());
		assertEquals(0, p.nextInt()); // an empty token
		assertEquals("http://feeds.example/pages/update.html", p.nextField());
		assertEquals("qq_en", p.nextField()); // no separator left: the rest of the text
		// End of data: nothing is read again from the start.
		assertNull(p.readRemainingLine());
		assertEquals("", p.nextField());
		assertEquals("", p.nextToken());
		assertEquals(0, p.nextInt());
		assertTrue(p.parseResponse("OK:media,refresh,x1"));
		p.nextField();
		p.nextField();
		assertEquals(-1, p.nextInt()); // not a number
	}

	@Test
	public void requestWritesFieldsInCallOrderAndTextParserReadsValuesBack() {
		Request r = new Request("a1");
		r.addField("login");
		r.addValue("user1@feeds.example");
		r.addValue("");
		r.addField("2,world,tech");
		r.addList(",k1,k2");
		r.addList("");
		r.setBody("5 4 3 Good, quick; fine.");
		assertEquals("a1,login,19:user1@feeds.example,0:,2,world,tech,k1,k2,24:5 4 3 Good, quick; fine.", r.getArgs());
		TextParser p = new TextParser();
		assertTrue(p.parseResponse("OK:" + r.getArgs()));
		assertEquals("a1", p.nextField());
		assertEquals("login", p.nextField());
		assertEquals("user1@feeds.example", p.nextField());
		assertEquals("", p.nextField());
		assertEquals(2, p.nextInt());
		assertEquals("world", p.nextToken());
		assertEquals("tech", p.nextToken());
		p.nextToken();
		p.nextToken();
		assertEquals("5 4 3 Good, quick; fine.", p.nextField());
	}

	@Test
	public void feedStoreRecordReadsBackWhatWasWritten() {
		RecordSerializer out = new RecordSerializer(null);
		FeedStore s = out.store;
		s.email = "user1@feeds.example";
		s.password = "pw";
		s.accountId = "u1";
		s.secret = "sec";
		s.revision = 3;
		s.lastLogoKey = "logo1";
		s.setEnabled("world", true);
		s.setEnabled("tech", true);
		s.saveSeen("tech", "4");
		s.createItem("rss-url-http://a.example/f.rss", "A feed", null);
		s.setEnabled("world", false);
		s.setEnabled("rss-url-http://a.example/f.rss", false);
		s.setEnabled("rss-url-http://a.example/f.rss", true); // subscribing again keeps its title
		s.saveSeen("world", "9"); // not subscribed: left out

		RecordSerializer in = new RecordSerializer(null);
		assertTrue(in.deserialize(out.serialize()));
		FeedStore t = in.store;
		assertEquals(s.email + s.password + s.accountId + s.secret + s.revision + s.lastLogoKey,
				t.email + t.password + t.accountId + t.secret + t.revision + t.lastLogoKey);
		assertNull(t.sessionId);
		assertEquals("[tech, rss-url-http://a.example/f.rss]", t.keys.toString());
		assertSame(t.keys, t.urls); // sign-in sends the subscriptions read here
		assertEquals("[4, ]", t.lastSeen.toString());
		assertEquals("[null, A feed]", t.titles.toString());
		assertEquals(new Vector(), new FeedStore(null).keys);
		assertTrue(new RecordSerializer(null).deserialize(new RecordSerializer(null).serialize()));
	}
}
