/*
 * Saves the feed store to a byte array and restores it. serialize writes a record count of 2 and
 * then record 1 alone from the store; deserialize reads the count and passes the stream to the
 * store for record 1 only. Any exception is printed and reported as a null array or false.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

/**
 * Writes the store's records to bytes and reads them back.
 */
public final class RecordSerializer {

	FeedStore store;

	public RecordSerializer(AppController controller) {
		store = new FeedStore(controller);
	}

	final byte[] serialize() {
		ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(byteStream);

		try {
			dos.writeInt(2);
			for (int i = 1; i <= 2; i++) {
				if (i == 1) {
					store.write(1, dos);
				}
			}

		} catch (Exception t) {
			t.printStackTrace();
			return null;
		}
		return byteStream.toByteArray();
	}

	final boolean deserialize(byte[] data) {
		ByteArrayInputStream byteStream = new ByteArrayInputStream(data);
		DataInputStream dis = new DataInputStream(byteStream);

		try {
			int recordCount = dis.readInt();

			// Indexes past 1 are skipped, so any bytes after record 1 stay unread in the stream.
			for (int i = 1; i <= recordCount; i++) {
				if (i == 1) {							
					store.read(i, dis);
				}
			}
			return true;
		} catch (Exception t) {
			t.printStackTrace();
			return false;
		}
	}
}
