/**
 * Reads fields from a server reply. parseResponse must be called first: it accepts only text
 * longer than three characters that starts with "OK:", and it sets the position just after that
 * prefix. Each later read moves the shared position forward, so callers must read fields in the
 * reply's order. nextToken and nextInt split on commas only, and nextInt gives 0 for an empty
 * token and -1 when the number cannot be parsed. nextField ends at the earliest comma, semicolon
 * or period. When a colon comes before that end, the digits before the colon give the value's
 * length, so the value may contain separators; e.g. "3:a,b,next" yields "a,b" and leaves the
 * position at "next". When no separator remains, nextField returns the rest after any colon and
 * moves to the end. readRemainingLine returns the rest without moving the position.
 */
public final class TextParser {
	String text;

	int position; // current position

	private int separatorIndex;

	int length; // text length

	public TextParser() {
		separatorIndex = 0;
		length = 0;
	}

	final boolean parseResponse(String response) {
		text = response;
		if (response.length() > 3 && response.substring(0, 3).equals("OK:")) {
			length = text.length();
			position = 3;
			separatorIndex = 0;
			return true;
		}
		return false;
	}

	final String nextToken() {
		if (position >= length) {
			return "";
		}
		String value = getStringUntil(",");
		return value;
	}

	final int nextInt() {
		String token = nextToken();
		if (token == null) {
			return -1;
		}
		if (token.equals("")) {
			return 0;
		}
		int result = -1;
		try {
			result = Integer.parseInt(token);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		return result;
	}

	private String getStringUntil(String separator) {
		if (position >= length) {
			System.out
					.println("TextParser.getString: current >= len! " + text
							+ " current=" + position + " len=" + length);
			return null;
		}
		separatorIndex = text.indexOf(separator, position);
		if (separatorIndex < 0) {
			separatorIndex = length;
		}
		String token = text.substring(position, separatorIndex);
		position = separatorIndex + 1;
		return token;
	}

	/**
	 * Returns next field.
	 */
	final String nextField() {
		// ,;:.
		int comma = text.indexOf(',', position);
		int colon = text.indexOf(':', position);
		int semicolon = text.indexOf(';', position);
		int period = text.indexOf('.', position);

		if (semicolon > 0 && (comma < 0 || semicolon < comma)) {
			comma = semicolon;
		}
		if (period > 0 && (comma < 0 || period < comma)) {
			comma = period;
		}
		if (comma < 0) {
			int startIndex = position;
			if (colon >= 0) {
				// token is last one: return rest of line
				startIndex = colon + 1;
			}
			String token = text.substring(startIndex);
			position = length;
			return token;
		}
		if (colon > 0 && (comma < 0 || colon < comma)) {
			String countStr = text.substring(position, colon);
			int count = Integer.parseInt(countStr);
			if (count < 0) {
				return "";
			}
			position = colon + 1;
			comma = position + count;
		}
		if (position > text.length()) {
			return null;
		}
		if (comma > text.length()) {
			return "";
		}
		String token = text.substring(position, comma);
		position = comma + 1;
		return token;
	}

	final String readRemainingLine() {
		if (position >= length) {
			System.out.println("TextParser.getLine: current >= len! " + text
					+ " current=" + position + " len=" + length);
			return null;
		}
		return text.substring(position, length);
	}
}
