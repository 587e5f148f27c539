import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.io.HttpConnection;

/* An HTTP connection together with its URL and streams. */
final class HttpStreams {

    /**
     * Every field starts null, so each must be checked before use.
     */
    String url = null;

    HttpConnection connection = null;

    DataInputStream input = null;

    DataOutputStream output = null;
}
