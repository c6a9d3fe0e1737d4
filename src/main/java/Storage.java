/*
 * Static helpers around MIDP record stores and JAR resources. Each record operation opens the
 * named store, acts on it and closes it again. On failure it returns false, -1 or a one-byte array
 * instead of throwing. Only createRecordStore creates a store; the other calls open without
 * creating, so they fail on a missing store.
 */
import java.io.DataInputStream;

import javax.microedition.rms.RecordStore;

public final class Storage {

    public static final boolean createRecordStore(String name) {
        try {
            RecordStore.openRecordStore(name, true).closeRecordStore();
            return true;
        } catch (Exception ignored) {
            return false;
        }
    }

    public static final boolean recordStoreExists(String store) {
        try {
            // Opening without create throws when the store is missing, and that is read as false.
            RecordStore.openRecordStore(store, false).closeRecordStore();
            return true;
        } catch (Exception ignored) {
            return false;
        }
    }

    public static final int addRecord(String name, byte[] data) {
        // Stays -1 when the store cannot be opened or the add fails.
        int recordId = -1;
        RecordStore recordStore = null;
        try {
            recordStore = RecordStore.openRecordStore(name, false);
            recordId = recordStore.addRecord(data, 0, data.length);
            recordStore.closeRecordStore();
        } catch (Exception ex) {
            close(recordStore);
            return recordId;
        }
        return recordId;
    }

    public static final boolean setRecord(String name, int id, byte[] data) {
        boolean saved = false;
        RecordStore recordStore = null;

        try {
            recordStore = RecordStore.openRecordStore(name, false);
            recordStore.setRecord(id, data, 0, data.length);
            recordStore.closeRecordStore();
            saved = true;
        } catch (Exception ignored) {
            close(recordStore);
        }

        return saved;
    }

    public static final byte[] getRecord(String name, int id) {
        RecordStore recordStore = null;
        try {
            recordStore = RecordStore.openRecordStore(name, false);
            byte[] data = new byte[recordStore.getRecordSize(id)];
            recordStore.getRecord(id, data, 0);
            recordStore.closeRecordStore();
            return data;
        } catch (Exception ex) {
            close(recordStore);
            // A one-byte array holding -1, so callers that read element 0 still get a value.
            return new byte[]{-1};
        }
    }

    // Closes a store left open when an operation on it failed.
    private static final void close(RecordStore recordStore) {
        try {
            // recordStore is null when opening failed, and the resulting exception is caught along
            // with any other.
            recordStore.closeRecordStore();
        } catch (Exception ignored) {
        }
    }

    public static final int bytesToInt(byte byte1, byte byte2, byte byte3, byte byte4) {
        // Big-endian: bytes 0, 0, 1, 2 give 1 * 256 + 2 = 258, and masking each byte with 255
        // makes negative bytes count as 128-255.
        return ((byte1 & 255) << 24) + ((byte2 & 255) << 16) + (byte3 & 255) * 256 + (byte4 & 255);
    }

    /**
     * Inverse of bytesToInt: 258 gives 0, 0, 1, 2, most significant byte first.
     */
    public static final byte[] intToBytes(int value) {
        byte[] result = new byte[4];
        result[0] = (byte) (value >> 24 & 255);
        result[1] = (byte) (value >> 16 & 255);
        result[2] = (byte) (value >> 8 & 255);
        result[3] = (byte) (value & 255);
        return result;
    }

    public static final DataInputStream openResource(String name) {
        DataInputStream stream;
        try {
            // Paths are absolute within the JAR, such as /image.dat.
            stream = new DataInputStream(new Object().getClass().getResourceAsStream(name));
        } catch (Exception ex) {
            stream = null;
        }

        return stream;
    }
}
