/**
 * Builds the argument string of one POST: the module name, then every field in call order, each
 * led by a comma. For example Request("media") with addField("refresh"), addField("0") and
 * addValue("a,b") gives "media,refresh,0,3:a,b".
 */
public final class Request {

	/**
	 * A reply may be cached unless this is cleared. The controller clears it for every POST.
	 */
	boolean cacheable = true;

	private StringBuffer args;

	public Request(String module) {
		args = new StringBuffer(module);
	}

	/**
	 * Appends the value as given, so it must not hold a separator that is not meant as one.
	 */
	final void addField(String value) {
		args.append(',').append(value);
	}

	/**
	 * Appends the value length-prefixed as "N:value", N being its length in characters, so it may
	 * hold any character. This is the form TextParser.nextField reads.
	 */
	final void addValue(String value) {
		args.append(',').append(value.length()).append(':').append(value);
	}

	/**
	 * Appends a list that already starts with its comma, e.g. ",k1,k2", or "" for no entries.
	 */
	final void addList(String list) {
		args.append(list);
	}

	/**
	 * Appends free text length-prefixed; it is the last field of the request.
	 */
	final void setBody(String text) {
		addValue(text);
	}

	final String getArgs() {
		return args.toString();
	}
}
