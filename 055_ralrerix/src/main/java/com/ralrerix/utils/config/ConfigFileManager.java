package com.ralrerix.utils.config;

import com.ralrerix.utils.FileDispenser;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Observable;

/**
 * Watches a configuration file: the observers are told (with the file) when it is first read and
 * each time it has changed. A missing file is first created by the dispenser, if there is one.
 */
public class ConfigFileManager extends Observable {

    private static final Map<String, ConfigFileManager> managers = new HashMap<String, ConfigFileManager>();

    private final File file;

    private FileDispenser dispenser;

    private long lastModified = -1L;

    private ConfigFileManager(File file) {
        this.file = file;
    }

    /**
     * @return the manager of the file (one per path)
     */
    public static ConfigFileManager manage(String fileName) {
        synchronized (managers) {
            ConfigFileManager manager = managers.get(fileName);
            if (manager == null) {
                manager = new ConfigFileManager(new File(fileName));
                managers.put(fileName, manager);
            }
            return manager;
        }
    }

    public void setDispenser(FileDispenser dispenser) {
        this.dispenser = dispenser;
    }

    /**
     * @return the file, after telling the observers if it changed since last seen
     */
    public File getFile() throws IOException {
        if (!file.exists() && dispenser != null) {
            dispenser.dispense(file.getPath());
        }
        update();
        return file;
    }

    /**
     * Tells the observers if the file changed since last seen.
     */
    public synchronized void update() {
        long modified = file.lastModified();
        if (file.exists() && modified != lastModified) {
            lastModified = modified;
            setChanged();
            notifyObservers(file);
        }
    }

    /**
     * Forgets when the file was last seen, so the next update tells the observers.
     */
    public synchronized void reset() {
        lastModified = -1L;
    }
}
