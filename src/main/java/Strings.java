/**
 * Texts of the toolkit by their English key.
 */
final class Strings {
	/** Keys that LocaleStrings carries follow its language; any other key is shown as given. */
	static String translate(String key) {
		return "Back".equals(key) ? LocaleStrings.back : "Yes".equals(key) ? LocaleStrings.yes : "No".equals(key) ? LocaleStrings.no : key;
	}
}
