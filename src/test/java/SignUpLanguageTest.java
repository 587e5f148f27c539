import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

/** Sign-up with the server offering languages: the choice is kept and sign-in follows. */
public class SignUpLanguageTest extends ReaderHarness {

	@BeforeClass
	public static void startReader() throws Exception {
		System.setProperty("feedserver.language.1", "qq_en English"); // then qq_fi, qq_de, qq_sv
		start();
	}

	@Test
	public void chosenLanguageIsKeptAndSignInFollows() throws Exception {
		MediaMenu languages = (MediaMenu) waitFor("the language menu", new java.util.concurrent.Callable<Object>() {
			public Object call() throws Exception {
				return top() instanceof MediaMenu ? top() : null;
			}
		});
		assertEquals(4, languages.items.size());
		choose("Suomi");
		MenuScreen menu = signedIn();
		assertEquals("qq_fi", Config.locale);
		assertEquals("Lue tuoreimmat", ((MenuItem2) menu.items.elementAt(0)).text);
		noticeShows("Valmis.");
		// Record 1 holds the choice: reading it, as the next start does, applies qq_fi again.
		Config.locale = "qq_en";
		stored();
		assertEquals("qq_fi", Config.locale);
	}
}
