/*
 * Keeps the FTP server, user, password and two code-style flags in the RMS record store "CSSET".
 * Each save writes one record holding three UTF strings and two ints, and load reads them back in
 * the same order into public static fields. The constructor must run first: it opens recStore,
 * which save closes and deletes when recreate is true, and it writes defaults into an empty store.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public final class SettingsStore {

    public static String server, user, password;
    public static int addQuotes, addLineBreaks;
    private static RecordStore recStore;

    public SettingsStore() throws RecordStoreException {
        recStore = RecordStore.openRecordStore("CSSET", true);
        // A newly created store has no records, so defaults are written; the empty store is closed
        // and deleted first, and save then creates it again.
        if (recStore.getNumRecords() == 0) {
            recStore.closeRecordStore();
            RecordStore.deleteRecordStore("CSSET");
            // recreate is false because the store was already deleted just above.
            save("server.ru", "user@user.ru", "pass", 0, 1, false);
            load();
            System.gc();
        }
    }

    public static void load() {
        try {
            RecordStore store = RecordStore.openRecordStore("CSSET", false);
            int length = store.getNumRecords();
            // Reads the record whose id equals the record count. Each save with recreate rebuilds
            // the store, so there is a single record with id 1. On any exception, the static
            // fields keep their earlier values.
            byte[] data = store.getRecord(length);
            ByteArrayInputStream iStream = new ByteArrayInputStream(data);
            DataInputStream ds = new DataInputStream(iStream);
            // The read order must match the write order in save: server, user, password, quotes,
            // breaks.
            server = ds.readUTF();
            user = ds.readUTF();
            password = ds.readUTF();
            addQuotes = ds.readInt();
            addLineBreaks = ds.readInt();
            store.closeRecordStore();
        } catch (Exception ex) {
        }
        System.gc();
    }

    public static void save(String tServer, String tUser, String tPassword, int tQuotes, int tBreaks, boolean recreate) {
        try {
            // Deleting first leaves only the new record in the store. deleteRecordStore fails on
            // an open store, so recStore is closed beforehand.
            if (recreate) {
                recStore.closeRecordStore();
                RecordStore.deleteRecordStore("CSSET");
            }
            // recStore stays open after save returns; only store is closed. This keeps an open
            // handle for the next save to close before deleting.
            recStore = RecordStore.openRecordStore("CSSET", true);
            RecordStore store = RecordStore.openRecordStore("CSSET", true);
            ByteArrayOutputStream outputBytes = new ByteArrayOutputStream();
            DataOutputStream dataOutputStream = new DataOutputStream(outputBytes);
            // writeUTF throws on a null string, so a null argument ends the save in the catch
            // below and adds no record.
            dataOutputStream.writeUTF(tServer);
            dataOutputStream.writeUTF(tUser);
            dataOutputStream.writeUTF(tPassword);
            dataOutputStream.writeInt(tQuotes);
            dataOutputStream.writeInt(tBreaks);
            byte[] data = outputBytes.toByteArray();
            store.addRecord(data, 0, data.length);
            store.closeRecordStore();
        } catch (Exception ioe) {
            System.out.println("Exception: " + ioe);
        }
        System.gc();
    }
}
