package com.ralrerix.utils.config;

/**
 * A file a configuration element was loaded from.
 */
public interface ConfigurationSource {

    /**
     * @return the name the source was registered under (the path the file was asked for by)
     */
    public String getName();

    /**
     * @return the path the file was read from
     */
    public String getPath();

    /**
     * @return the modification time of the file when it was read
     */
    public long getLastModifiedTime();
}
