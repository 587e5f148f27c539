import static org.junit.Assert.*;

import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

import org.junit.BeforeClass;
import org.junit.Test;

/** Recommend from the main menu: number and regards go out as a text message, or a failure shows. */
public class RecommendTest extends ReaderHarness {

	@BeforeClass
	public static void startReader() throws Exception {
		start();
	}

	@Test
	public void regardsGoOutBySms() throws Exception {
		MenuScreen menu = signedIn();
		choose("Recommend");
		final InviteForm form = (InviteForm) menu.inviteForm;
		assertSame(form, top());
		ui(new Runnable() {
			public void run() {
				((TextField) form.get(0)).setString("+358401234567");
				((TextField) form.get(1)).setString("Try this, Anna");
			}
		});
		command(form, "sendCommand");
		assertEquals("SMS to sms://+358401234567\nTry this, Anna \n http://feeds.example/pages/update.html\n\n",
				stateFile("outbox.txt"));
		assertSame(menu, top()); // the form closed

		// No number: the radio refuses, an alert says so over the menu.
		choose("Recommend");
		ui(new Runnable() {
			public void run() {
				((TextField) form.get(0)).setString("");
			}
		});
		command(form, "sendCommand");
		assertTrue(top() instanceof AlertScreen2);
		AlertScreen2 alert = (AlertScreen2) top();
		assertEquals(LocaleStrings.messageSendFailure, ((StringItem) alert.get(0)).getText());
		command(alert, "backCommand");
		assertSame(menu, top());
	}
}
