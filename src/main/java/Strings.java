/**
 * Texts of the toolkit by their English key.
 */
final class Strings {
	/** Keys that LocaleStrings carries follow its language; any other key is shown as given. */
	static String translate(String key) {
		if ("Back".equals(key)) {
			return LocaleStrings.back;
		} else if ("Yes".equals(key)) {
			return LocaleStrings.yes;
		} else if ("No".equals(key)) {
			return LocaleStrings.no;
		} else {
			return key;
		}
	}
}
