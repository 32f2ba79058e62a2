import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;

// Saved records, one record store "DD" + id per kind of data.
final class RecordStorage {
	static boolean exists(int id) {
		try {
			RecordStore.openRecordStore("DD" + id, false).closeRecordStore();
			return true;
		} catch (Exception ex) {
			return false;
		}
	}

	static byte[] read(int id, int recordId) {
		try {
			RecordStore store = RecordStore.openRecordStore("DD" + id, false);
			try {
				return store.getRecord(recordId);
			} finally {
				store.closeRecordStore();
			}
		} catch (Exception ex) {
			return null;
		}
	}

	// Sets the record, or adds it when the store has no such record; failures are ignored.
	static void write(int id, int recordId, byte[] data) {
		try {
			RecordStore store = RecordStore.openRecordStore("DD" + id, true);
			try {
				store.setRecord(recordId, data, 0, data.length);
			} catch (InvalidRecordIDException ex) {
				store.addRecord(data, 0, data.length);
			} finally {
				store.closeRecordStore();
			}
		} catch (Exception ex) {
		}
	}

	static void delete(int id) {
		try {
			RecordStore.deleteRecordStore("DD" + id);
		} catch (Exception ex) {
		}
	}
}
