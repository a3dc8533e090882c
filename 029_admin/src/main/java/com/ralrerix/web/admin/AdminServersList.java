package com.ralrerix.web.admin;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.config.AbstractConfigurationElementList;
import com.ralrerix.utils.config.ConfigurationElement;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.WebAppRuntimeException;

import java.io.IOException;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.UnknownHostException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * Contains a list of the admin servers.
 *
 * It mirrors the structure of the admin servers configuration file to make easier (and faster)
 * to retrieve information about the configuration
 *
 */
public class AdminServersList extends AbstractConfigurationElementList {

    /**
     * Fully qualified class name passed to the logger on entry, exit and error records.
     */
    private static final String CLASS_NAME = "com.ralrerix.web.admin.AdminServersList";

    /**
     * The name of the node for this Element.
     */
    public static final String NODE_SERVERS = "servers";

    /**
     * Attribute name for the server count; getServerCount reports the live list size.
     */
    public static final String ATT_SERVER_COUNT = "serverCount";

    /**
     * Constructs Admin Server List element with default values
     */
    public AdminServersList() {
        super();
        // Registration below maps "server" child nodes to AdminServer, so other child names are
        // not built as servers.
        setNodeName(AdminServersList.NODE_SERVERS);
        // register the types that are allowed in this list
        registerElementInList(AdminServer.NODE_SERVER, AdminServer.class);
    }

    /**
     * Populates default values.
     */
    protected void initDefaultAttributes() {
        // Version recorded on new lists when no configuration is read.
        setVersion("1.0");
    }

    /**
     * Constructs Admin Server List element with values populated from the node.
     * @param node XML node with properties of the list as attributes, child nodes represents individual server
     */
    public AdminServersList(Node node) {
        this();
        initFromXML(node);
    }

    /**
     * Constructs Admin Server List element with contents of the document.
     * @param document
     */
    public AdminServersList(Document document) {
        this();
        // A null document leaves an empty list with default attributes instead of failing.
        if (document != null) {
            initFromXML(document.getDocumentElement());
        }
    }

    /**
     * Gets admin server object with name = key
     * @param key name of the admin server
     * @return
     */
    public AdminServer getAdminServer(String key) {
        // Falls back to address matching when the key is not found, so a host alias or IP can
        // return the entry for the same machine.
        return (AdminServer) get(key);
    }

    /**
     * Returns number of admin server in this document
     * @return
     */
    public int getServerCount() {
        return size();
    }

    /**
     * Saves the instance to the config file specified.
     * @param xmlString string representation of the document
     * @param configFile Path for the configuration file
     * @throws WebAppRuntimeException
     */
    public void save(String xmlString, String configFile) throws WebAppRuntimeException {
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.entering(CLASS_NAME, "save", new Object[] {xmlString, configFile});
        PrintWriter writer = null;
        try {
            // An empty or null string writes nothing and leaves any existing file unchanged.
            if (StringUtils.isNotEmpty(xmlString)) {
                writer = new PrintWriter(configFile);
                writer.print(xmlString);
                writer.flush();
                // PrintWriter swallows write errors, so checkError is the only way to detect them;
                // such failures are logged but not thrown.
                if (writer.checkError()) {
                    Log.logger.logp(Level.SEVERE, CLASS_NAME, "save", "EXCEPTION", new IOException("error occurred while saving to "+configFile));
                }
            }
        } catch (IOException ioexcpt) {
            WebAppRuntimeException waexcpt = new WebAppRuntimeException("Error saving the admin servers to the file: "+configFile, ioexcpt);
            Log.logger.logp(Level.WARNING, CLASS_NAME, "save", waexcpt + "("+waexcpt.getErrorCode()+")" + ": " + waexcpt.getMessage(), waexcpt);
            // Open failures such as a missing directory are wrapped, logged and rethrown so the
            // caller knows nothing was saved.
            throw waexcpt;
        } catch (Exception excpt) {
            WebAppRuntimeException waexcpt = new WebAppRuntimeException("Error saving the admin servers to the file: "+configFile, excpt);
            Log.logger.logp(Level.WARNING, CLASS_NAME, "save", waexcpt + "("+waexcpt.getErrorCode()+")" + ": " + waexcpt.getMessage(), waexcpt);
            throw waexcpt;
        } finally {
            // The writer is closed on every path; it stays null when nothing was written.
            if (writer != null) {
                writer.close();
            }
            if (Log.logger.isLoggable(Level.FINE))
                Log.logger.exiting(CLASS_NAME, "save");
        }
    }

    /**
     * removes the specificed item from the list.
     * @param key key for the config item being removed.
     * @return
     */
    public ConfigurationElement remove(Object key) {
        // Removes straight from the backing element map by key, with no address fallback as in
        // get.
        return (ConfigurationElement) getElements().remove(key);
    }

    @Override
    public ConfigurationElement get(Object key) {
        ConfigurationElement elem = super.get(key);
        if (elem == null)
        {
            try
            {
                // Resolving the key may involve a DNS lookup, so a miss by name can be slow; an
                // unresolvable key returns null.
                InetAddress addr = InetAddress.getByName((String)key);
                // no match by key, fall back to matching by resolved host address
                for (int i = 0; i < size(); i++)
                {
                    ConfigurationElement existingElem = this.get(i);
                    // Entries are compared by resolved host address, so the first entry whose name
                    // resolves to the same IP wins.
                    String name = (String)existingElem.getAttribute("name").getValue();
                    try
                    {
                        InetAddress existAddr = InetAddress.getByName(name);
                        if (existAddr.getHostAddress().equals(addr.getHostAddress()))
                        {
                            return existingElem;
                        }
                    }
                    catch (java.net.UnknownHostException e1)
                    {
                        // The existing entry no longer resolves, ignore it
                    }
                }
                return null;
            }
            catch (java.net.UnknownHostException e)
            {
                return null;
            }
        }
        else
            return elem;

    }
}
