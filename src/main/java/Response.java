import java.io.IOException;

import javax.microedition.io.HttpConnection;

/**
 * An answered HTTP request and the address that answered it.
 */
final class Response {
	private final HttpConnection connection;
	private final String url;

	Response(HttpConnection connection, String url) {
		this.connection = connection;
		this.url = url;
	}

	String getUrl() {
		return url;
	}

	String getContentType() {
		return connection.getType();
	}

	void close() throws IOException {
		connection.close();
	}
}
