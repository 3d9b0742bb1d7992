/*
 * Keeps one byte array per key, as record 1 of an RMS record store named by the key.
 */
import javax.microedition.rms.RecordStore;

/** One record per key, kept in an RMS store of that name. */
public final class RecordCache {
    public byte[] load(String key) {
        try {
            RecordStore store = RecordStore.openRecordStore(key, false);
            // Record 1 is the first record added to a store, which is the one save writes.
            byte[] data = store.getNumRecords() > 0 ? store.getRecord(1) : null;
            store.closeRecordStore();
            return data;
        } catch (Exception e) {
            // A store that does not exist makes openRecordStore throw, so load returns null.
            return null;
        }
    }

    public void save(String key, byte[] data) {
        try {
            RecordStore store = RecordStore.openRecordStore(key, true);
            if (store.getNumRecords() == 0) {
                store.addRecord(data, 0, data.length);
            } else {
                store.setRecord(1, data, 0, data.length);
            }
            store.closeRecordStore();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
