import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * Storage record wrapper. Each storage record is identified
 * by an integer key, and its content is a byte array.
 */
public final class RecordStorage {
	/** Storage object. */
	private RecordStore store = null;

	/** Store name. */
	private String storeName = null;

	/**
	 * Creates record storage wrapper.
	 * @param name store name
	 */
	RecordStorage(String name) {
		storeName = name;
	}

	/**
	 * Writes record to store.
	 * @param id record ID
	 * @param data record data
	 * @return true on success
	 */
	final boolean writeRecord(int id, byte[] data) {
		// Requires a successful open; otherwise the failure is caught and false returned.
		try {
			// Record ids start at 1; an id above the record count appends, and the store picks the
			// new id, e.g. with 2 records id 3 is appended.
			if (id > store.getNumRecords()) {
				store.addRecord(data, 0, data.length);
			} else {
				store.setRecord(id, data, 0, data.length);
			}
		} catch (Exception ex) {
			return false;
		}
		return true;
	}

	/**
	 * Opens record store.
	 * @param createIfNecessary should store be created if it does not exist
	 * @return true on success
	 */
	final boolean open(boolean createIfNecessary) {
		// Closes any handle already held so reopening does not stack open calls.
		try {
			if (store != null) {
				store.closeRecordStore();
			}
			store = RecordStore.openRecordStore(storeName, createIfNecessary);
			return true;
		} catch (Exception ex) {
			ex.printStackTrace();
			return false;
		}
	}

	/**
	 * Reads record.
	 * @param id record ID
	 * @return record, or null if it could not be read
	 */
	final byte[] readRecord(int id) {
		// Any failure, including an unopened store, yields null.
		byte[] data = null;
		try {
			data = store.getRecord(id);
		} catch (Exception ex) {
			System.err.println(ex);
		}
		return data;
	}

	/**
	 * Closes store.
	 */
	final void close() {
		try {
			if (store != null) {
				// The handle is cleared only after closing succeeds.
				store.closeRecordStore();
				store = null;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Returns whether record store exists.
	 * @return true if store exists
	 */
	final boolean exists() {
		// Checks by listing names, so the store is never opened.
		String[] names = RecordStore.listRecordStores();
		if (names == null) {
			return false;
		}
		boolean exists = false;
		for (int i = 0; i < names.length; i++) {
			if (names[i].equals(storeName)) {
				exists = true;
				break;
			}
		}
		return exists;
	}

	/**
	 * Deletes store.
	 * @param name store name
	 * @return true on success
	 */
	static boolean deleteStore(String name) {
		try {
			// Fails while this application still has the store open.
			RecordStore.deleteRecordStore(name);
			return true;
		} catch (RecordStoreException ex) {
			ex.printStackTrace();
			return false;
		}
	}
}
