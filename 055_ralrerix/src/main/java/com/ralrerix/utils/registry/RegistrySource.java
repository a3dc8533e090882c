package com.ralrerix.utils.registry;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.TreeSet;

/**
 * The registry of keys and values, kept in a file (the system property
 * <code>ralrerix.registry.file</code>, by default <code>.ralrerix/registry.properties</code> in the
 * user's home folder). Roots are numbered: 2 for the current user, 3 for the local machine.
 * <p>
 * {@link #getInstance()} reads the file when the source was released; {@link #save()} writes it.
 * In the file each value is a line "root|key path|value name=value"; a key without values is a
 * line "root|key path|=".
 */
public class RegistrySource {

    private static final RegistrySource INSTANCE = new RegistrySource();

    private final Map<Integer, RegistryKey> roots = new HashMap<Integer, RegistryKey>();

    private boolean loaded = false;

    private RegistrySource() {
    }

    /**
     * @return the registry, read from its file unless it is in use
     */
    public static RegistrySource getInstance() {
        synchronized (INSTANCE) {
            if (!INSTANCE.loaded) {
                INSTANCE.load();
                INSTANCE.loaded = true;
            }
        }
        return INSTANCE;
    }

    /**
     * @throws RegistryException if the key does not exist
     */
    public RegistryKey openKeyFromRoot(int root, String path) throws RegistryException {
        return openKeyFromRoot(root, path, false);
    }

    /**
     * @param create whether missing keys of the path are created
     * @throws RegistryException if the key does not exist and is not to be created
     */
    public synchronized RegistryKey openKeyFromRoot(int root, String path, boolean create) throws RegistryException {
        RegistryKey key = getRoot(root);
        if (path == null) {
            return key;
        }
        for (String name : path.split("\\\\")) {
            if (name.length() == 0) {
                continue;
            }
            key = (create || key.hasSubKey(name)) ? key.createSubKey(name) : key.openSubKey(name);
        }
        return key;
    }

    /**
     * Writes the registry to its file.
     */
    public synchronized void save() throws RegistryException {
        Properties properties = new Properties();
        for (Map.Entry<Integer, RegistryKey> root : roots.entrySet()) {
            write(properties, root.getKey().intValue(), root.getValue());
        }
        File file = getFile();
        File folder = file.getAbsoluteFile().getParentFile();
        if (folder != null) {
            folder.mkdirs();
        }
        try {
            OutputStream out = new FileOutputStream(file);
            try {
                properties.store(out, "registry");
            } finally {
                out.close();
            }
        } catch (IOException e) {
            throw new RegistryException("Can't write the registry file " + file, e);
        }
    }

    /**
     * Ends the use of the registry: the next {@link #getInstance()} reads the file again.
     */
    public synchronized void releaseSource() throws RegistryException {
        loaded = false;
    }

    // ------------------------------------------------------------------------------------------

    private RegistryKey getRoot(int root) {
        RegistryKey key = roots.get(Integer.valueOf(root));
        if (key == null) {
            key = new RegistryKey(this, "");
            roots.put(Integer.valueOf(root), key);
        }
        return key;
    }

    private synchronized void load() {
        roots.clear();
        File file = getFile();
        if (!file.isFile()) {
            return;
        }
        Properties properties = new Properties();
        try {
            InputStream in = new FileInputStream(file);
            try {
                properties.load(in);
            } finally {
                in.close();
            }
        } catch (IOException e) {
            return;
        }
        for (String entry : new TreeSet<String>(properties.stringPropertyNames())) {
            int first = entry.indexOf('|');
            int second = (first < 0) ? -1 : entry.indexOf('|', first + 1);
            if (second < 0) {
                continue;
            }
            try {
                RegistryKey key = openKeyFromRoot(Integer.parseInt(entry.substring(0, first)), entry.substring(first + 1, second), true);
                String name = entry.substring(second + 1);
                if (name.length() > 0) {
                    key.values.put(name, properties.getProperty(entry));
                }
            } catch (NumberFormatException | RegistryException e) {
                // a line that is not a registry entry
            }
        }
    }

    private static void write(Properties properties, int root, RegistryKey key) {
        String prefix = root + "|" + key.getPath() + "|";
        if (key.values.isEmpty()) {
            properties.setProperty(prefix, "");
        }
        for (Map.Entry<String, String> value : key.values.entrySet()) {
            properties.setProperty(prefix + value.getKey(), value.getValue());
        }
        for (RegistryKey subKey : key.subKeys.values()) {
            write(properties, root, subKey);
        }
    }

    private static File getFile() {
        String path = System.getProperty("ralrerix.registry.file");
        if (path == null || path.length() == 0) {
            return new File(new File(System.getProperty("user.home"), ".ralrerix"), "registry.properties");
        }
        return new File(path);
    }
}
