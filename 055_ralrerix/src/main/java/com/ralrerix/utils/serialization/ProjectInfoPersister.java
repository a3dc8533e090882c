package com.ralrerix.utils.serialization;

import com.ralrerix.web.platform.AbstractConfigurableContainerServices;

/**
 * Reads back the session information a servlet component saved in its flat state: the server
 * name (encrypted), the project name and the port (encrypted), in that order.
 */
public class ProjectInfoPersister {

    private final String server;

    private final String project;

    private final String port;

    /**
     * @param tokenizer the saved session information
     * @param services decrypts the encrypted values
     */
    public ProjectInfoPersister(FlatStateTokenizer tokenizer, AbstractConfigurableContainerServices services) {
        server = services.decrypt(tokenizer.nextStr());
        project = tokenizer.nextStr();
        port = services.decrypt(tokenizer.nextStr());
    }

    public String getServer() {
        return server;
    }

    public String getProject() {
        return project;
    }

    public String getPort() {
        return port;
    }
}
