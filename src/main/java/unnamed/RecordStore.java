/*
 * Wraps the MIDP record store so that each name gets its own store, called prefix + "." + name.
 * Each store holds one record with id 1, carrying ints, chars or flags in big-endian fixed-width
 * form. Stores are cached in a Hashtable and stay open until delete or close. The create methods
 * add the record, the update methods overwrite record 1, and the reads give null where the store
 * is missing. Errors while writing, deleting or closing are only printed, so callers learn nothing
 * of them.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.rms.RecordStoreException;

// Named records in the device's record store: each name is a store of one record, kept open until close.
public final class RecordStore {
    private String prefix;
    private Hashtable stores = new Hashtable();

    public RecordStore(String name) {
        prefix = name + ".";
    }

    private javax.microedition.rms.RecordStore open(String name, boolean create) throws RecordStoreException {
        // Reusing the cached store keeps one open per name, so a single closeRecordStore in delete
        // or close balances it.
        javax.microedition.rms.RecordStore store = (javax.microedition.rms.RecordStore) stores.get(name);
        if (store == null) {
            store = javax.microedition.rms.RecordStore.openRecordStore(prefix + name, create);
            stores.put(name, store);
        }
        return store;
    }

    // Gives back the values stored with that many bytes each, or null where there is no such record.
    public int[] readInts(String name, int bytes) {
        byte[] data;
        try {
            // With create false, a missing store makes openRecordStore throw; that and any other
            // store error give null.
            data = open(name, false).getRecord(1);
        } catch (RecordStoreException ex) {
            return null;
        }
        int[] values = new int[data.length / bytes];
        for (int i = 0; i < values.length; i++) {
            for (int b = 0; b < bytes; b++) {
                // Bytes are read most significant first.
                values[i] = values[i] << 8 | data[i * bytes + b] & 0xff;
            }
            // Shifting up and then arithmetically down sign-extends the value from its byte width:
            // with 2 bytes, 0xFFFE becomes -2; with 4 bytes the shift is 0.
            values[i] = values[i] << (32 - 8 * bytes) >> (32 - 8 * bytes);
        }
        return values;
    }

    private void writeInts(String name, int[] values, int bytes, boolean create) {
        byte[] data = new byte[values.length * bytes];
        for (int i = 0; i < values.length; i++) {
            for (int b = 0; b < bytes; b++) {
                // Only the low bytes survive: with 1 byte, 300 is stored as 44, and -1 as 0xFF,
                // which reads back as -1.
                data[i * bytes + b] = (byte) (values[i] >> 8 * (bytes - 1 - b));
            }
        }
        try {
            if (create) {
                open(name, true).addRecord(data, 0, data.length);
            } else {
                open(name, false).setRecord(1, data, 0, data.length);
            }
        } catch (RecordStoreException ex) {
            System.out.println("Excpt:" + ex);
        }
    }

    public void createInts(String name, int[] values, int bytes) {
        writeInts(name, values, bytes, true);
    }

    public void updateInts(String name, int[] values, int bytes) {
        writeInts(name, values, bytes, false);
    }

    public char[] readChars(String name) {
        int[] values = readInts(name, 2);
        if (values == null) {
            return null;
        }
        char[] chars = new char[values.length];
        for (int i = 0; i < chars.length; i++) {
            // The cast undoes the sign extension of readInts, so chars above 0x7FFF come back
            // whole.
            chars[i] = (char) values[i];
        }
        return chars;
    }

    private static int[] charValues(char[] chars) {
        int[] values = new int[chars.length];
        for (int i = 0; i < chars.length; i++) {
            values[i] = chars[i];
        }
        return values;
    }

    public void createChars(String name, char[] chars) {
        writeInts(name, charValues(chars), 2, true);
    }

    public void updateChars(String name, char[] chars) {
        writeInts(name, charValues(chars), 2, false);
    }

    public boolean[] readFlags(String name) {
        int[] values = readInts(name, 1);
        if (values == null) {
            return null;
        }
        boolean[] flags = new boolean[values.length];
        for (int i = 0; i < flags.length; i++) {
            flags[i] = values[i] != 0;
        }
        return flags;
    }

    private static int[] flagValues(boolean[] flags) {
        int[] values = new int[flags.length];
        for (int i = 0; i < flags.length; i++) {
            values[i] = flags[i] ? 1 : 0;
        }
        return values;
    }

    public void createFlags(String name, boolean[] flags) {
        writeInts(name, flagValues(flags), 1, true);
    }

    public void updateFlags(String name, boolean[] flags) {
        writeInts(name, flagValues(flags), 1, false);
    }

    public void delete(String name) {
        try {
            // deleteRecordStore needs the store closed first. Where the store does not exist,
            // opening it throws and the rest is skipped.
            open(name, false).closeRecordStore();
            stores.remove(name);
            javax.microedition.rms.RecordStore.deleteRecordStore(prefix + name);
        } catch (RecordStoreException ex) {
            System.out.println("Excpt:" + ex);
        }
    }

    public void close() {
        // A failing close is printed and the loop goes on to the next store.
        for (Enumeration e = stores.elements(); e.hasMoreElements();) {
            try {
                ((javax.microedition.rms.RecordStore) e.nextElement()).closeRecordStore();
            } catch (RecordStoreException ex) {
                System.out.println("Excpt:" + ex);
            }
        }
        stores.clear();
    }
}
