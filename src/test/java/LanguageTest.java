import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

/** The JAD attribute Plainplay-locale picks the language of the texts. */
public class LanguageTest extends ReaderHarness {

	@BeforeClass
	public static void startReader() throws Exception {
		start("Plainplay-locale: qq_de");
	}

	@Test
	public void germanFromTheJad() throws Exception {
		MenuScreen menu = signedIn();
		noticeShows("Fertig.");
		assertEquals("Lesen aktuelle", ((MenuItem2) menu.items.firstElement()).text);
		assertEquals("Ausfahrt", ((MenuItem2) menu.items.lastElement()).text);
		assertEquals("Es funktioniert gut", app().view.feedbackForm.get(0).getLabel()); // the feedback form
		assertTrue(stateFile("accounts.txt").indexOf("\tqq_de\t") > 0); // the server was told
	}
}
