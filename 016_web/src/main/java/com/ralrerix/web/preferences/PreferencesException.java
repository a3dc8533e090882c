package com.ralrerix.web.preferences;

import com.ralrerix.utils.LocalizableMessage;
import com.ralrerix.utils.MSTRCheckedException;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Preferences specific exceptions.
 */
public class PreferencesException
    extends MSTRCheckedException {
    private static final long serialVersionUID =
        -1944296937728090826L;

    /**
     * Constructor.  See MSTRException.
     * 
     * @param msg
     */
    public PreferencesException(LocalizableMessage msg) {
        super(msg);
    }

    /**
     * Constructor.  See MSTRException.
     * 
     * @param msg
     * @param t
     */
    public PreferencesException(LocalizableMessage msg,
                                Throwable t) {
        super(msg,
              t);
    }

    /**
     * Constructor.  See MSTRException.
     * 
     * @param s
     * @param i
     * @param locale
     */
    @Deprecated
    public PreferencesException(int i,
                                Object[] s,
                                Locale locale) {
        super(i,
              s,
              locale);
    }

    /**
     * Constructor.  See MSTRException.
     * 
     * @param s
     * @param i
     * @param t
     * @param locale
     */
    @Deprecated
    public PreferencesException(int i,
                                Object[] s,
                                Throwable t,
                                Locale locale) {
        super(i,
              s,
              t,
              locale);
    }

    /**
     * Constructor.  See MSTRException.
     */
    public PreferencesException() {
        super();
    }

    /**
     * Constructor.  See MSTRException.
     * 
     * @param obj
     */
    public PreferencesException(String obj) {
        super(obj);
    }

    /**
     * Constructor.  See MSTRException.
     * 
     * @param i
     */
    @Deprecated
    public PreferencesException(int i) {
        super(i);
    }

    /**
     * Constructor.  See MSTRException.
     * 
     * @param s
     * @param i
     */
    public PreferencesException(String s,
                                int i) {
        super(s,
              i);
    }

    /**
     * Constructor.  See MSTRException.
     * 
     * @param t
     */
    public PreferencesException(Throwable t) {
        super(t);
    }

    /**
     * Maps preference names to their validation failures. It stays null until it is first
     * requested or written.
     */
    private Map invalids;

    /**
     * Return a map of the exceptions representing validation failures. The keys
     * are Strings, the preference names, and the objects are Throwables. This
     * map is always returned: if any exceptions have been registered with
     * addValidationFailure, this map contains those exceptions.
     * 
     * @return Map
     */
    public Map getValidationExceptions() {
        // Created on first use, so this never returns null. The map is shared and can be changed,
        // so entries put into it are kept.
        if (invalids == null)
            invalids = new HashMap();
        return invalids;
    }

    /**
     * Add a exception to the set of validation failures.
     * 
     * @param prefName
     * @param exception
     */
    public void addValidationFailure(String prefName,
                                     Throwable exception) {
        if (invalids == null)
            invalids = new HashMap();
        // A second failure for the same name replaces the first.
        invalids.put(prefName,
                     exception);
    }
}
