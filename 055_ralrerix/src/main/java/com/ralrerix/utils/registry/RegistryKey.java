package com.ralrerix.utils.registry;

import java.util.Map;
import java.util.TreeMap;

/**
 * A key of the registry: named values and sub-keys. Sub-key names are compared without case.
 */
public class RegistryKey {

    private final RegistrySource source;

    private final String path;

    final Map<String, RegistryKey> subKeys = new TreeMap<String, RegistryKey>(String.CASE_INSENSITIVE_ORDER);

    final Map<String, String> values = RegistryValues.newValueMap();

    RegistryKey(RegistrySource source, String path) {
        this.source = source;
        this.path = path;
    }

    /**
     * @return the path of the key from its root ("A\\B\\C")
     */
    String getPath() {
        return path;
    }

    public String[] getSubKeyNames() {
        synchronized (source) {
            String[] names = new String[subKeys.size()];
            int i = 0;
            for (RegistryKey subKey : subKeys.values()) {
                String subPath = subKey.path;
                names[i++] = subPath.substring(subPath.lastIndexOf('\\') + 1);
            }
            return names;
        }
    }

    public boolean hasSubKey(String name) {
        synchronized (source) {
            return subKeys.containsKey(name);
        }
    }

    /**
     * @throws RegistryException if there is no such sub-key
     */
    public RegistryKey openSubKey(String name) throws RegistryException {
        synchronized (source) {
            RegistryKey subKey = subKeys.get(name);
            if (subKey == null) {
                throw new RegistryException("Registry key not found: " + path + "\\" + name);
            }
            return subKey;
        }
    }

    /**
     * @return the sub-key of that name, created when there is none
     */
    public RegistryKey createSubKey(String name) throws RegistryException {
        if (name == null || name.length() == 0 || name.indexOf('\\') >= 0) {
            throw new RegistryException("Invalid registry key name: " + name);
        }
        synchronized (source) {
            RegistryKey subKey = subKeys.get(name);
            if (subKey == null) {
                subKey = new RegistryKey(source, path.length() == 0 ? name : path + "\\" + name);
                subKeys.put(name, subKey);
            }
            return subKey;
        }
    }

    public RegistryValues getValues() throws RegistryException {
        return new RegistryValues(source, values);
    }
}
