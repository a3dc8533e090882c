package com.ralrerix.utils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Observable;

/**
 * The customizations (plug-ins) of the application: the folders of the plug-ins folder, in name
 * order. Observers are told when the customizations are read again.
 */
public class Customizations extends Observable {

    private static final Customizations INSTANCE = new Customizations();

    private String baseFolder;

    private CustomizationInfo[] customizations;

    private Customizations() {
    }

    public static Customizations getInstance() {
        return INSTANCE;
    }

    /**
     * Sets the plug-ins folder (by default the application's "/plugins" folder).
     */
    public synchronized void setBaseFolder(String baseFolder) {
        this.baseFolder = baseFolder;
        this.customizations = null;
    }

    /**
     * @return the customizations, read from the plug-ins folder the first time
     */
    public synchronized CustomizationInfo[] getCustomizations() {
        if (customizations == null) {
            customizations = read();
        }
        return customizations.clone();
    }

    /**
     * @return the customization of that name, null if none
     */
    public CustomizationInfo getCustomization(String name) {
        for (CustomizationInfo info : getCustomizations()) {
            if (info.getName().equals(name)) {
                return info;
            }
        }
        return null;
    }

    /**
     * Reads the plug-ins folder again and tells the observers.
     */
    public void reload() {
        synchronized (this) {
            customizations = read();
        }
        setChanged();
        notifyObservers();
    }

    private CustomizationInfo[] read() {
        String folder = (baseFolder != null) ? baseFolder : FileLoader.getInstance().getRealPath("/plugins");
        File[] children = (folder == null) ? null : new File(folder).listFiles();
        if (children == null) {
            return new CustomizationInfo[0];
        }
        Arrays.sort(children);
        List<CustomizationInfo> found = new ArrayList<CustomizationInfo>();
        for (File child : children) {
            if (child.isDirectory()) {
                found.add(new CustomizationInfo(child.getName(), child.getPath()));
            }
        }
        return found.toArray(new CustomizationInfo[found.size()]);
    }
}
