/**
 * Holds each user-visible text as a package-level static field with an English value, and
 * setLanguage overwrites all of them with Finnish, German or Swedish text. Code reads a field when
 * it builds a label, so any Command or control made before setLanguage runs keeps the text it
 * copied. AddFeedForm's static Commands, for example, take their labels when that class is first
 * loaded. Adding a string means adding a default here and an assignment in each of the three
 * branches; without that assignment, the string stays in whatever language was set before.
 */
public final class LocaleStrings {

	/**
	 * Only compared against; a match ends setLanguage before any field is touched.
	 */
	private static String defaultLanguage = "en";
	static String back = "Back";
	static String serverError = "Server error.";
	static String networkError = "Network error.";
	static String userDataError = "User data error.";
	static String messageSent = "Your message was sent.";
	static String messageSendFailure = "Message sending failure.";
	static String outOfMemory = "Out of memory! Close programs.";
	static String browserBackground = "Browser is running on background.";
	static String openBrowserAddress = "Open browser at address: ";
	static String unsubscribe = "Unsubscribe";
	static String subscribe = "Subscribe";
	static String yes = "Yes";
	static String no = "No";
	static String send = "Send";
	static String anyComments = "Any comments";
	static String functionalityGood = "Functionality is good";
	static String contentGood = "Content is good";
	static String recommendIt = "Do you recommend it";
	static String getMore = "Get more...";
	static String noNewStuff = "No new stuff.";
	static String ready = "Ready.";
	static String tryAgain = "Try again.";
	static String loading = "Loading...";
	static String pleaseWait = "Please wait...";
	static String pleaseRestart = "Please restart...";
	static String programError = "Program error";
	static String exit = "Exit";
	static String phoneNumber = "Phone number";
	static String yourRegards = "Your regards";
	static String viewFeeds = "View feeds";
	static String readLatest = "Read latest";
	static String read = "Read";
	static String view = "View";
	static String typeAddress = "Type address";
	
	/**
	 * Language settings.
	 * 
	 * @param newLanguage Locale setting; the language code starts at index 3.
	 */
	static void setLanguage(String newLanguage) {
		// Drops the first three characters, so "xx-de" yields "de". A null value throws
		// NullPointerException, and a value shorter than three characters throws
		// StringIndexOutOfBoundsException. The "en" case returns early and leaves the current text
		// in place, so it restores nothing after an earlier switch.
		if ((newLanguage = newLanguage.substring(3)).equals(defaultLanguage)) {
			return;
		}
		// Codes are compared exactly, so "FI" or any code not listed falls through all three
		// branches and changes nothing.
		if (newLanguage.equals("fi")) {
			back = "Takaisin";
			serverError = "Verkkovirhe.";
			networkError = "Yhteysvirhe.";
			userDataError = "Käyttäjätietovirhe.";
			messageSent = "Viesti lähetetty.";
			messageSendFailure = "Viestin lähetysvirhe.";
			outOfMemory = "Muisti on lopussa! Sulje ohjelmia.";
			browserBackground = "Selain avautuu taustalla.";
			openBrowserAddress = "Avaa selain osoitteeseen: ";
			unsubscribe = "Älä tilaa";
			subscribe = "Tilaa";
			yes = "Kyllä";
			no = "Ei";
			send = "Lähetä";
			anyComments = "Kerro terveiset";
			functionalityGood = "Toimiiko hyvin";
			contentGood = "Pidätkö sisällöstä";
			recommendIt = "Suosittelisitko muille";
			getMore = "Hae lisää...";
			noNewStuff = "Ei uudempia.";
			ready = "Valmis.";
			tryAgain = "Uudestaan!";
			loading = "Ladataan...";
			pleaseWait = "Odota hetki";
			pleaseRestart = "Sulje.";
			programError = "Sovellusvirhe";
			exit = "Poistu";
			phoneNumber = "Puhelinnumero";
			yourRegards = "Terveiset";
			viewFeeds = "Selaa";
			readLatest = "Lue tuoreimmat";
			read = "Lue";
			view = "Katso";
			typeAddress = "Kirjoita osoite";
		}
		else if (newLanguage.equals("de")) {
			back = "Zurück";
			serverError = "Server-Fehler.";
			networkError = "Netzwerk-Fehler.";
			userDataError = "Benutzer-Info-Fehler.";
			messageSent = "Nachricht gesendet.";
			messageSendFailure = "Nachricht Fehler.";
			outOfMemory = "Keine Erinnerung! Anschlag einige Programme.";
			browserBackground = "Browser geöffnet ist auf den Hintergrund.";
			openBrowserAddress = "Geöffneten Browser zu Adresse: ";
			unsubscribe = "Abbestellen";
			subscribe = "Abonnieren";
			yes = "Jawohl";
			no = "Nein";
			send = "Senden";
			anyComments = "Empfehlungen";
			functionalityGood = "Es funktioniert gut";
			contentGood = "Du magst Inhalt";
			recommendIt = "Sie empfehlen es";
			getMore = "Weitere...";
			noNewStuff = "Nichts neuere.";
			ready = "Fertig.";
			tryAgain = "Nochmal!";
			loading = "Laden...";
			pleaseWait = "Warten";
			pleaseRestart = "Schließen.";
			programError = "Programm-Fehler";
			exit = "Ausfahrt";
			phoneNumber = "Rufnummer";
			yourRegards = "Empfehlungen";
			viewFeeds = "Offen";
			readLatest = "Lesen aktuelle";
			read = "Lesen";
			view = "Sehen";
			typeAddress = "Schreiben Adresse";
		} 
		else if (newLanguage.equals("sv")) {
			back = "Tillbaka";
			serverError = "Server fel.";
			networkError = "Web fel.";
			userDataError = "Användare info.";
			messageSent = "Ditt meddelande har skickats.";
			messageSendFailure = "Meddelanden fel.";
			outOfMemory = "Slut på minne! Slut på minne.";
			browserBackground = "Webbläsaren är öppen på bakgrunden.";
			openBrowserAddress = "Öppna webbläsaren i adress: ";
			unsubscribe = "Avbryta";
			subscribe = "Använda";
			yes = "Ja";
			no = "Nej";
			send = "Skicka";
			anyComments = "Hälsingar";
			functionalityGood = "Det är funktionellt";
			contentGood = "Innehållet är bra";
			recommendIt = "Du rekommenderar det";
			getMore = "Hämta mer...";
			noNewStuff = "Ingenting nyare.";
			ready = "Färdig.";
			tryAgain = "Försök igen!";
			loading = "Laddning...";
			pleaseWait = "Vänta";
			pleaseRestart = "Omstarta.";
			programError = "Program fel";
			// Swedish keeps the English word here but still assigns it, so switching to Swedish
			// from another language overwrites the field.
			exit = "Exit";
			phoneNumber = "Telefonnummer";
			yourRegards = "Hälsingar";
			viewFeeds = "Öppna";
			readLatest = "Läs senaste";
			read = "Läsa";
			view = "Visa";
			typeAddress = "Skriva adress";
		}
	}
}
