/**
 * The Log sink: every line goes to standard output.
 */
public final class Appender {

	public Appender() {
	}

	final void append(String line) {
		System.out.println(line);
	}
}
