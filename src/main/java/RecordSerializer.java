import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

/**
 * Writes the store's records to bytes and reads them back.
 */
public final class RecordSerializer {

	FeedStore serializer;

	public RecordSerializer(AppController controller) {
		serializer = new FeedStore(controller);
	}

	/**
	 * Writes a count of 2 but then only record 1. Returns null on any failure.
	 */
	final byte[] serialize() {
		ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(byteStream);

		try {
			dos.writeInt(2);
			for (int i = 1; i <= 2; i++) {
				if (i == 1) {
					serializer.write(1, dos);
				}
			}

		} catch (Exception t) {
			t.printStackTrace();
			return null;
		}
		return byteStream.toByteArray();
	}

	final boolean deserialize(byte[] engineData) {
		ByteArrayInputStream byteStream = new ByteArrayInputStream(engineData);
		DataInputStream dis = new DataInputStream(byteStream);

		try {
			int recordLimit = dis.readInt();

			// Only record 1 is read, whatever count was stored. A count of zero or less reads
			// nothing and still returns true.
			for (int i = 1; i <= recordLimit; i++) {
				if (i == 1) {							
					serializer.read(i, dis);
				}
			}
			return true;
		} catch (Exception t) {
			t.printStackTrace();
			return false;
		}
	}
}
