/**
 * Holds app-wide static settings. setLocale does nothing when given the current locale; otherwise
 * it stores the new code and switches LocaleStrings to that language.
 */
public final class Config {
	static String locale = "qq_en";

	static String appName = "Reader";

	static String userId;

	static String postUrl;

	static String serverUrl = "http://app.example/server/image.php";

	static String storeName;

	static String customValue = "1";

	static int backgroundColor = 0x00FFFFFF;

	static void setLocale(String languageCode) {
		if (languageCode.equals(Config.locale)) {
			return;
		}
		Config.locale = languageCode;
		LocaleStrings.setLanguage(languageCode);
	}
}
