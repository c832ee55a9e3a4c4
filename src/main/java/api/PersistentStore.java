/*
 * Keeps a small string-to-string map in memory and mirrors it to one file in the given directory.
 * The file is read lazily on the first call to matches or put, and every put rewrites the whole
 * file. Both public methods are synchronized on the store, so loading and saving never overlap.
 * With a null directory nothing is read or written, and the map lives only in memory.
 */
package api;

import android.util.Log;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class PersistentStore {

    private final File directory;
    private final String fileName;
    private final Map entries;

    private boolean loaded;

    public PersistentStore(File directory, String fileName) {
        this.entries = new HashMap();
        this.loaded = false;
        this.directory = directory;
        this.fileName = fileName;
    }

    /**
     * The file holds a 16-bit entry count followed by that many key and value strings in modified
     * UTF-8. A read error is logged, and the entries read before it are kept.
     */
    private void load() {

        if (directory == null) {
            return;
        }

        File file = new File(directory, fileName);
        if (!file.exists()) {
            return;
        }

        DataInputStream inputStream = null;
        try {
            inputStream = new DataInputStream(new FileInputStream(file));
            int n = inputStream.readShort();
            for (int i = 0; i < n; i++) {
                String key = inputStream.readUTF();
                String value = inputStream.readUTF();
                entries.put(key, value);
            }
        } catch (IOException e) {
            Log.e("MeetApp", "Exception", e);
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException ignored) {

                }
            }
        }

    }

    private void save() {

        if (directory == null) {
            return;
        }

        File file = new File(directory, fileName);
        DataOutputStream outputStream = null;
        try {
            outputStream = new DataOutputStream(new FileOutputStream(file));
            // The size is written as a short, so only its low 16 bits are kept. load reads it back
            // signed: 40000 entries, for example, read back as -25536, and load then adds nothing.
            outputStream.writeShort(entries.size());

            for (Object obj : entries.entrySet()) {
                Map.Entry entry = (Map.Entry) obj;
                outputStream.writeUTF((String) entry.getKey());
                outputStream.writeUTF((String) entry.getValue());
            }

        } catch (IOException e) {
            Log.e("MeetApp", "Exception", e);
        } finally {
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException ignored) {
                }
            }
        }

    }

    public File getDirectory() {
        return directory;
    }


    /**
     * The file is loaded lazily on the first call here or in put, and loaded is set even if
     * loading failed. Only a non-null stored value equal to value matches.
     */
    public synchronized boolean matches(String key, String value) {
        if (!loaded) {
            load();
            loaded = true;
        }
        String old = (String) entries.get(key);
        return old != null && old.equals(value);
    }

    public synchronized void put(String key, String value) {
        if (!loaded) {
            load();
            loaded = true;
        }
        // A key that is already present has its value replaced before the file is rewritten.
        entries.put(key, value);
        save();
    }

}
