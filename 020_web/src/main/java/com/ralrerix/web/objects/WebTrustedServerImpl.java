/*
 * Holds one trusted server's name, token and status for its owning security plugin settings; the
 * public status setter marks that owner modified, and remove asks the owner to drop this entry.
 */
package com.ralrerix.web.objects;

class WebTrustedServerImpl implements WebTrustedServer {
    private WebSimpleSecurityPluginSettingsImpl owner;
    private String serverName;
    private String token;
    private int status;

    WebTrustedServerImpl(WebSimpleSecurityPluginSettingsImpl iowner, String iserverName, String itoken) {
        this.serverName = iserverName;
        this.token = itoken;
        this.status = 0;
        this.owner = iowner;
    }

    public int getStatus() {
        return this.status;
    }

    public void setStatus(int newVal) {
        this.status = newVal;
        this.owner.setModified(true);
    }

    /**
     * Unlike setStatus, this leaves the owner's modified flag untouched.
     */
    void setStatusImpl(int newVal) {
        this.status = newVal;
    }

    public void remove() {
        this.owner.remove(this);
    }

    public String getServerName() {
        return this.serverName;
    }

    public String getToken() {
        return this.token;
    }
}
