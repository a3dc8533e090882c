package com.ralrerix.web.platform;

import com.ralrerix.utils.Customizations;
import com.ralrerix.utils.GenericJsonGenerator;
import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.cache.PropertiesCache;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.Observable;
import java.util.Observer;
import java.util.Properties;
import java.util.StringTokenizer;

/**
 * A singleton that holds the list of request keys to carry forward in forms. The list starts with
 * two keys that are always present, and the "persist" entry of ParameterBuilder.properties is
 * appended to it lazily. Any change to Customizations resets the list.
 */
public class ParameterBuilderConfig implements Observer {
    private static final ParameterBuilderConfig _instance = new ParameterBuilderConfig();

    public static ParameterBuilderConfig getInstance() {
        return _instance;
    }

    /**
     * The observer is registered here so that any later customization change triggers a reload of
     * the key list.
     */
    private ParameterBuilderConfig() {
        Customizations.getInstance().addObserver(this);
        _keyList = new ArrayList<String>();
        _keyList.add("hiddensections");
        _keyList.add("validateRandNum");
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // Cloning is blocked so that the singleton stays the only instance.
        throw new CloneNotSupportedException();
    }

    private synchronized ArrayList<String> getKeys() {
        // The properties are loaded on the first use after construction or after a clear. The
        // method is synchronized together with clear.
        if (_isKeyListReady == 0) {
            loadKeys();
        }
        return _keyList;
    }

    private synchronized void loadKeys() {
        if (_isKeyListReady != 0) { // double checking to avoid load keys more than once
            return;
        }
        try {
            Properties textProps = PropertiesCache.getProperties(bundleName);
            if (textProps != null) {
                String keys = textProps.getProperty(entryName);
                if (keys != null) {
                    // The entry is a comma-separated list, with each token trimmed. For example,
                    // "a, b" adds "a" and "b" after the two built-in keys. Duplicates are not
                    // removed.
                    StringTokenizer tokens = new StringTokenizer(keys, ","); // $NON-NLS-1$
                    int numKeys = tokens.countTokens();
                    for (int i = 0; i < numKeys; i++) {
                        _keyList.add(tokens.nextToken().trim());
                    }
                }
            }
        } catch (MissingResourceException ex) {
            // No properties file found; keep the default keys
        }
        // This is set even when the file or entry is missing, so that a failed lookup is not
        // retried on every request.
        _isKeyListReady = 1;
    }

    @Override
    public void update(Observable o, Object arg) {
        clear();
    }

    /**
     * Restores the default keys and marks the list stale, so the next getKeys call reads the
     * properties again.
     */
    private synchronized void clear() {
        _isKeyListReady = 0;
        _keyList = new ArrayList<String>();
        _keyList.add("hiddensections");
        _keyList.add("validateRandNum");
    }

    /**
     * A missing attribute counts as false. An IllegalStateException from the session is treated as
     * true, meaning the random number counts as new.
     */
    private static boolean isRandNumNew(ContainerServices services) {
        String isRandNumNew = null;
        try {
            isRandNumNew = (String)services.getSessionAttribute("isRandNumNew");
        } catch (IllegalStateException e) {
            isRandNumNew = "true";
        }
        return StringUtils.isEqualIgnoreCase(isRandNumNew, "true");
    }
    
    /**
     * gets the parameters from the ContainerServices that should be persisted inside a form.
     */
    public Parameters getPersistParameters(ContainerServices services) {
        // The null and empty checks are defensive. getKeys always returns a list that holds at
        // least the two default keys.
        ArrayList persistKeys = getKeys();
        if (persistKeys == null || persistKeys.size() <= 0)
            return null;

        boolean isRandNumFormInForm = false;
        ContainerStringCollection formAndQueryStrings = services.getFormAndQueryStrings();
        boolean isRandNumNew = isRandNumNew(services);
        boolean fEnableCSRFPrevention = CSRFHelper.isCSRFEnabled();

        Parameters params = new Parameters();
        if (formAndQueryStrings != null && formAndQueryStrings.getNameCount() > 0) {
            // Request names are indexed by their lower-case form, so keys match regardless of
            // case. Each key is then replaced by the exact spelling the request used. If two names
            // differ only in case, the later one wins.
            Map<String, String> lst = new HashMap<String, String>();
            for (int i = 0; i < formAndQueryStrings.getNameCount(); i++) {
                String name = (formAndQueryStrings.getName(i));
                lst.put(name.toLowerCase(), name);
            }

            for (int j = 0; j < persistKeys.size(); j++) {
                String key = (String)persistKeys.get(j);
                key = lst.get(key.toLowerCase());
                // Records whether the request itself carried validateRandNum. This decides below
                // whether the session copy has to be added.
                if (fEnableCSRFPrevention && key != null && "validateRandNum".compareToIgnoreCase(key) == 0) {
                    isRandNumFormInForm = true;
                }

                // CSRF Prevention Fix: When the page contains a form having hidden html elements listed in the persist.list, it includes the 
                // validateKey session variable to form for validation.
                //                                       |       INCLUDE in Form           |      DO NOT INCLUDE
                // -----------------------------------------------------------------------------------------------
                // First Form Submit  | CSRF Enabled     | "validateRandNum" session variable | no parameter in form
                //                    | CSRF Disabled    | no parameter in form               | no parameter in form
                // -----------------------------------------------------------------------------------------------
                // Subsequent Form    | CSRF Enabled     | form submitted "validateRandNum"   | session variable "validateRandNum"
                // Submits (e.g. from | CSRF Disabled    | form submitted "validateRandNum"   | no parameter in form
                // Parameter Prompts) | 

                if (key != null && !(fEnableCSRFPrevention && "validateRandNum".compareToIgnoreCase(key) == 0 && isRandNumNew)) {
                    // Only the first value of a multi-valued parameter is persisted.
                    params.addParameter(key, formAndQueryStrings.getStringValue(key, 0));
                }
            }
        }
        // With CSRF enabled, the session's validateRandNum is added when the request lacked it or
        // when the number is new. A request value that was skipped above is replaced this way. A
        // session error or missing value adds nothing.
        if (fEnableCSRFPrevention && (!isRandNumFormInForm || isRandNumNew)) {
            String strValue = null;
            try {
                strValue = (String)services.getSessionAttribute("validateRandNum");
            } catch (IllegalStateException e) {
            }
            if (strValue != null) {
                params.addParameter("validateRandNum", strValue);
            }
        }

        return params;
    }
    
    /**
     * gets the parameters from the ContainerServices that should be persisted inside a form.
     * as a single encoded array in JSON-like syntax
     */
    public String getPersistParametersInJson(ContainerServices services) {
    	// The output has the form {key:'value',...}. Keys are written without quotes, and only the
    	// values are encoded. When there are no parameters the result is "{}".
    	Parameters params = getPersistParameters(services);
    	StringBuilder sbParams = new StringBuilder("{"); // $NON-NLS-1$
        if (params != null) {
        	boolean isFirst = true;
            for (Iterator iter = params.getIterator(); iter.hasNext();) {
            	if (!isFirst)
            		sbParams.append(",");
            	isFirst = false;
            	Parameter param = (Parameter)iter.next();
            	sbParams.append(param.getKey());
            	sbParams.append(":");
	            sbParams.append("'");
	            sbParams.append(GenericJsonGenerator.applyGenericEncoding(param.getValue()));
	            sbParams.append("'");
            }
        }
        sbParams.append("}");
        String paramString = sbParams.toString();
    	return paramString;
    }    

    private ArrayList<String> _keyList;
    private int _isKeyListReady = 0;
    private static final String bundleName = "ParameterBuilder.properties";
    private static final String entryName = "persist";
}
