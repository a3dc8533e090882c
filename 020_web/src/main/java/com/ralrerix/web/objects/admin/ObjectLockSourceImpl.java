/*
 * Sends object lock, unlock and lock-query commands to the server. Each public method first checks
 * the object ID, then builds one olcmd XML element carrying the object ID, the type and the lock
 * or query-lock type, with the command number as its text. It passes that element, with the
 * factory session's ID, to the object server's ObjectLock call. Only the query reads the reply,
 * which ObjectLockImpl parses. WebObjectsException and MSTRWebAPIException are rewrapped as
 * WebObjectsAdminException.
 */
package com.ralrerix.web.objects.admin;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.xml.XMLBuilder;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebObjectsFactory;
import com.ralrerix.webapi.DSSXMLClassFactory;
import com.ralrerix.webapi.IDSSXMLObjectServer;
import com.ralrerix.webapi.MSTRWebAPIException;

public class ObjectLockSourceImpl implements ObjectLockSource {
    /**
     * Supplies the session ID for every command; the object server itself comes from the global
     * server session instance.
     */
    WebObjectsFactory factory;
    private static final String CLASSNAME = "com.ralrerix.web.objects.admin.ObjectLockSourceImpl";

    public ObjectLockSourceImpl(WebObjectsFactory factory) {
        this.factory = factory;
    }

    public void lockObject(String objectID, int objectType, int lockType, String comments) throws WebObjectsAdminException {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, "com.ralrerix.web.objects.admin.ObjectLockSourceImpl", "lockObject", "ENTRY");
        }

        try {
            // Runs first, so a bad ID throws IllegalArgumentException before any XML is built.
            // That exception is not one of the caught types, so it reaches the caller unwrapped.
            this.checkObjectDSSID(objectID);
            XMLBuilder builder = new XMLBuilder();
            builder.addChild("olcmd");
            builder.addAttribute("oid", objectID);
            builder.addAttribute("ot", objectType);
            builder.addAttribute("oltp", lockType);
            // The lock_comments attribute is written only for a non-empty comment.
            if (StringUtils.isNotEmpty(comments)) {
                builder.addAttribute("lock_comments", comments);
            }

            // command 1: lock
            builder.addText(String.valueOf(1));
            builder.closeAll();
            // The reply is not read for a lock; success means only that no exception was thrown.
            this.getObjectServer().ObjectLock(this.getSessionID(), builder.toString());
        } catch (WebObjectsException e) {
            throw new WebObjectsAdminException(e);
        } catch (MSTRWebAPIException e) {
            throw new WebObjectsAdminException(e);
        } finally {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.logp(Level.FINE, "com.ralrerix.web.objects.admin.ObjectLockSourceImpl", "lockObject", "RETURN");
            }

        }

    }

    public void unlockObject(String objectID, int objectType, int lockType) throws WebObjectsAdminException {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, "com.ralrerix.web.objects.admin.ObjectLockSourceImpl", "unlockObject", "ENTRY");
        }

        try {
            this.checkObjectDSSID(objectID);
            XMLBuilder builder = new XMLBuilder();
            builder.addChild("olcmd");
            builder.addAttribute("oid", objectID);
            builder.addAttribute("ot", objectType);
            builder.addAttribute("oltp", lockType);
            // command 2: unlock
            builder.addText(String.valueOf(2));
            builder.closeAll();
            this.getObjectServer().ObjectLock(this.getSessionID(), builder.toString());
        } catch (WebObjectsException e) {
            throw new WebObjectsAdminException(e);
        } catch (MSTRWebAPIException e) {
            throw new WebObjectsAdminException(e);
        } finally {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.logp(Level.FINE, "com.ralrerix.web.objects.admin.ObjectLockSourceImpl", "unlockObject", "RETURN");
            }

        }

    }

    public ObjectLock queryObjectLock(String objectID, int objectType, int queryLockType) throws WebObjectsAdminException {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, "com.ralrerix.web.objects.admin.ObjectLockSourceImpl", "queryObjectLock", "ENTRY");
        }

        ObjectLockImpl lock = null;

        try {
            this.checkObjectDSSID(objectID);
            XMLBuilder builder = new XMLBuilder();
            builder.addChild("olcmd");
            builder.addAttribute("oid", objectID);
            builder.addAttribute("ot", objectType);
            // A query sends qoltp, the lock type to ask about, in place of oltp.
            builder.addAttribute("qoltp", queryLockType);
            // command 3: query
            builder.addText(String.valueOf(3));
            builder.closeAll();
            String response = this.getObjectServer().ObjectLock(this.getSessionID(), builder.toString());
            // The reply is parsed into a new ObjectLockImpl. A reply that fails to parse surfaces
            // as the WebObjectsAdminException thrown by populate.
            lock = new ObjectLockImpl(this.factory);
            lock.populate(response);
            return lock;
        } catch (WebObjectsException e) {
            throw new WebObjectsAdminException(e);
        } catch (MSTRWebAPIException e) {
            throw new WebObjectsAdminException(e);
        } finally {
            if (Log.logger.isLoggable(Level.FINE)) {
                // lock is still null here when the query failed before the lock was built.
                Log.logger.logp(Level.FINE, "com.ralrerix.web.objects.admin.ObjectLockSourceImpl", "queryObjectLock", "RETURN", lock);
            }

        }

    }

    private IDSSXMLObjectServer getObjectServer() {
        return DSSXMLClassFactory.getServerSessionInstance().getObjectServer();
    }

    /**
     * A failure to get the session throws WebObjectsException, which the public methods rewrap.
     */
    private String getSessionID() throws WebObjectsException {
        return this.factory.getIServerSession().getSessionID();
    }

    private void checkObjectDSSID(String objectID) throws IllegalArgumentException {
        // A DSSID is a 32-character identifier
        if (StringUtils.isEmpty(objectID) || objectID.length() != 32) {
            IllegalArgumentException e = new IllegalArgumentException("Invalid object DSSID: " + objectID);
            Log.logger.logp(Level.SEVERE, "com.ralrerix.web.objects.admin.ObjectLockSourceImpl", "checkObjectDSSID", "EXCEPTION", e);
            throw e;
        }
    }
}
