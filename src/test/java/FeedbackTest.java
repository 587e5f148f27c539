import static org.junit.Assert.*;

import java.net.ServerSocket;
import java.util.concurrent.Callable;

import javax.microedition.lcdui.Gauge;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

import org.junit.BeforeClass;
import org.junit.Test;

/** Feedback from the main menu: three ratings and a comment go to the server, or a failure shows. */
public class FeedbackTest extends ReaderHarness {

	@BeforeClass
	public static void startReader() throws Exception {
		start();
	}

	@Test
	public void ratingsAndCommentAreSent() throws Exception {
		signedIn();
		choose("Feedback");
		final FeedbackForm form = app().view.feedbackForm;
		assertSame(form, top());
		ui(new Runnable() {
			public void run() {
				((Gauge) form.get(0)).setValue(3);
				((Gauge) form.get(1)).setValue(1);
				((Gauge) form.get(2)).setValue(0);
				((TextField) form.get(3)).setString("Quick, clear: 5/5, très bien");
			}
		});
		command(form, "sendCommand");
		Callable<Object> alertOnTop = new Callable<Object>() {
			public Object call() throws Exception {
				return top() instanceof AlertScreen2 ? top() : null;
			}
		};
		AlertScreen2 alert = (AlertScreen2) waitFor("the alert", alertOnTop);
		assertEquals("Your message was sent.", ((StringItem) alert.get(0)).getText());
		assertTrue(stateFile("feedback.txt").endsWith("\tfeedback\t3 1 0 Quick, clear: 5/5, très bien\n"));
		command(alert, "backCommand");
		assertSame(app().view.mainMenu, top()); // the form closed

		// With no server to reach, one alert tells of the failure, and Back returns to the form.
		ServerSocket closed = new ServerSocket(0);
		closed.close();
		System.setProperty("http.proxyPort", "" + closed.getLocalPort());
		choose("Feedback");
		command(form, "sendCommand");
		alert = (AlertScreen2) waitFor("the failure alert", alertOnTop);
		assertEquals(LocaleStrings.messageSendFailure, ((StringItem) alert.get(0)).getText());
		Thread.sleep(500);
		command(alert, "backCommand");
		assertSame(form, top());
	}
}
