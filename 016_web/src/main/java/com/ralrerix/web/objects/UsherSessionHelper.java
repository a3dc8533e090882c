package com.ralrerix.web.objects;

import com.ralrerix.web.beans.RequestKeys;

/**
 * The identity server settings of one Intelligence Server session (its base URL, organization,
 * application and token, and whether the second factor is required), as the server's settings
 * hold them, together with the identity server session and device cookies of the current user.
 */
public interface UsherSessionHelper {

    /**
     * @return true when the server names an identity server to work with
     * @throws WebObjectsException when the server settings can't be read
     */
    public boolean hasUsherConfiguration() throws WebObjectsException;

    /**
     * @return true when the server asks for the second factor at login
     * @throws WebObjectsException when the server settings can't be read
     */
    public boolean is2ndFactorEnabled() throws WebObjectsException;

    /**
     * @return the base URL of the identity server, ending with "/"
     * @throws WebObjectsException when the server settings can't be read
     */
    public String getUsherBaseURL() throws WebObjectsException;

    /**
     * @return the organization ID on the identity server
     * @throws WebObjectsException when the server settings can't be read
     */
    public String getOrgId() throws WebObjectsException;

    /**
     * @return the application (client) ID on the identity server
     * @throws WebObjectsException when the server settings can't be read
     */
    public String getClientId() throws WebObjectsException;

    /**
     * @return the bearer token the identity server's organization API takes
     * @throws WebObjectsException when the server settings can't be read
     */
    public String getUsherToken() throws WebObjectsException;

    public String getUsherSession();

    public void setUsherSession(String usherSession);

    public String getUsherDevice();

    public void setUsherDevice(String usherDevice);

    /**
     * @return the identity server session and device, as {@link #populate(String)} reads them back
     */
    public String getUsherSessionState();

    /**
     * Restores the identity server session and device saved by {@link #getUsherSessionState()}.
     * An empty state leaves them unset.
     * @param state the saved state
     */
    public void populate(String state);

    /**
     * Takes the identity server session and device cookies the request carries, when it carries them.
     * @param keys the request
     */
    public void populate(RequestKeys keys);

    /**
     * Forgets the server settings read and the identity server session and device.
     */
    public void clear();
}
