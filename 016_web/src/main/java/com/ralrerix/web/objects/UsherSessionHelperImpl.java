/*
 * Serves the identity server settings of one session and holds the user's identity server session
 * and device. The first getter that needs a setting fetches the settings map from the session's
 * object source, and later getters reuse it until clear() drops it. The session and device values
 * come from setters, from request cookies, or from the flat state that getUsherSessionState()
 * writes and populate(String) reads back in the same order.
 */
package com.ralrerix.web.objects;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.serialization.FlatStateSerializer;
import com.ralrerix.utils.serialization.FlatStateTokenizer;
import com.ralrerix.web.beans.RequestKeys;

import java.util.Map;

/**
 * Reads the identity server settings from the server settings of its session (the first time one
 * is asked for) and keeps the identity server session and device cookies of the user.
 */
class UsherSessionHelperImpl implements UsherSessionHelper {

    private static final String CLASSNAME = "com.ralrerix.web.objects.UsherSessionHelperImpl";

    /** Server setting keys, as the identity server configuration page reads and writes them. */
    private static final int SETTING_BASE_URL = 148;
    private static final int SETTING_ORG_ID = 149;
    private static final int SETTING_SECOND_FACTOR = 150;
    private static final int SETTING_TOKEN = 151;
    private static final int SETTING_APP_ID = 152;

    private static final String SESSION_COOKIE = "SSO_SESSION";
    private static final String DEVICE_COOKIE = "USHER_SSO_DEVICE";

    private final WebIServerSession session;

    /**
     * Null until the first setting is read, and null again after clear(). Keyed by the setting
     * numbers above.
     */
    private Map<Integer, String> settings;

    private String usherSession;

    private String usherDevice;

    UsherSessionHelperImpl(WebIServerSession session) {
        this.session = session;
    }

    private String getSetting(int key) throws WebObjectsException {
        if (this.settings == null) {
            // When the object source returns null, the field stays null and every later call asks
            // the server again.
            this.settings = this.session.getFactory().getObjectSource().getServerSettings();
        }
        return this.settings == null ? null : this.settings.get(key);
    }

    public boolean hasUsherConfiguration() throws WebObjectsException {
        // An absent or empty base URL means no identity server is configured.
        return StringUtils.isNotEmpty(getSetting(SETTING_BASE_URL));
    }

    public boolean is2ndFactorEnabled() throws WebObjectsException {
        // Only the exact value "1" enables it. An absent setting or any other value gives false.
        return "1".equals(getSetting(SETTING_SECOND_FACTOR));
    }

    public String getUsherBaseURL() throws WebObjectsException {
        String url = getSetting(SETTING_BASE_URL);
        if (StringUtils.isEmpty(url)) {
            throw new WebObjectsException("No identity server is configured on " + this.session.getServerName());
        }
        // A trailing slash is added when it is missing, so a base of "x/api" becomes "x/api/".
        return url.endsWith("/") ? url : url + "/";
    }

    public String getOrgId() throws WebObjectsException {
        return getSetting(SETTING_ORG_ID);
    }

    public String getClientId() throws WebObjectsException {
        return getSetting(SETTING_APP_ID);
    }

    public String getUsherToken() throws WebObjectsException {
        return getSetting(SETTING_TOKEN);
    }

    public String getUsherSession() {
        return this.usherSession;
    }

    public void setUsherSession(String usherSession) {
        this.usherSession = usherSession;
    }

    public String getUsherDevice() {
        return this.usherDevice;
    }

    public void setUsherDevice(String usherDevice) {
        this.usherDevice = usherDevice;
    }

    public String getUsherSessionState() {
        FlatStateSerializer serializer = new FlatStateSerializer();
        // The session is written before the device, and populate(String) reads them in that order.
        serializer.addStr(this.usherSession);
        serializer.addStr(this.usherDevice);
        return serializer.getState();
    }

    public void populate(String state) {
        // An empty state returns early and keeps whatever session and device are already held.
        if (StringUtils.isEmpty(state)) {
            return;
        }
        try {
            FlatStateTokenizer tokenizer = new FlatStateTokenizer(state);
            this.usherSession = tokenizer.nextStr();
            this.usherDevice = tokenizer.nextStr();
        } catch (RuntimeException e) {
            Log.logger.logp(Level.WARNING, CLASSNAME, "populate", "Could not restore the identity server session: " + state, e);
        }
    }

    public void populate(RequestKeys keys) {
        if (keys == null) {
            return;
        }
        String value = keys.getValue(SESSION_COOKIE);
        // Absent or empty cookies leave the held value unchanged rather than clearing it.
        if (StringUtils.isNotEmpty(value)) {
            this.usherSession = value;
        }
        value = keys.getValue(DEVICE_COOKIE);
        if (StringUtils.isNotEmpty(value)) {
            this.usherDevice = value;
        }
    }

    public void clear() {
        // Dropping the settings makes the next getter fetch them from the server again.
        this.settings = null;
        this.usherSession = null;
        this.usherDevice = null;
    }
}
