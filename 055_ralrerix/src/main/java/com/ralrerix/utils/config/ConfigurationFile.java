package com.ralrerix.utils.config;

/**
 * A configuration element that is the root of a configuration file.
 */
public interface ConfigurationFile {

    /**
     * Reads the file.
     *
     * @param path the path of the file (see {@link com.ralrerix.utils.FileLoader})
     */
    public void load(String path) throws ConfigException;

    /**
     * Reads the customizations' copies of the file over the configuration.
     */
    public void applyCustomizations() throws ConfigException;

    /**
     * @return whether a file the configuration was read from has changed since
     */
    public boolean isDirty();
}
