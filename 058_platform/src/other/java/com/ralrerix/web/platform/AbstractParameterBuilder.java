package com.ralrerix.web.platform;

import com.ralrerix.web.beans.GenericWebEvent;
import com.ralrerix.web.beans.WebComponent;
import com.ralrerix.web.beans.WebEvent;

import java.util.Enumeration;
import java.util.Iterator;
import java.util.StringTokenizer;

/**
 * This is the superclass extended by all subclasses of ParameterBuilder in the Web SDK. It
 * performs the task of maintaining a list of name-value parameters that are passed thru the
 * getParameters() call. Also includes a number of helper methods (such as addEventInfo() and
 * parseURLParameterFragment()) that can be used by ParameterBuilder implementors.
 */
public abstract class AbstractParameterBuilder implements ParameterBuilder {
    /**
     * Null until init() receives a ContainerServices; without an encoder, parameter names are
     * written unencoded.
     */
    protected NamespaceEncoder _namespaceEncoder;
    protected String _targetPrefix = null;
    protected String _targetBase = null;
    protected String _targetSuffix = null;
    protected Parameters _parameters = new Parameters();
    /**
     * Starting capacity of the output buffer in DefaultURIBuilderImpl.toString(); a value set
     * after rendering has no effect on earlier output.
     */
    protected int _initialSize = 1024;
    private ContainerServices _cs;

    /**
     * Any argument that is null or not a ContainerServices is ignored, so the container and
     * encoder stay unset and parameters are never encrypted.
     */
    public void init(Object cs) {
        if (cs != null && cs instanceof ContainerServices) {
            _cs = (ContainerServices)cs;
            _namespaceEncoder = ((ContainerServices)cs).newNamespaceEncoder();
        }
    }

    /**
     * Change the initial size of the output buffer (use a larger size if you have many parameters,
     * reduces the number of buffer reallocations)
     * 
     * @param size The minimum size of the output buffer
     */
    public void setInitialSize(int size) {
        _initialSize = size;
    }

    /**
     * Get the namespace encoder that is used in the toString()/toMarkup() methods.
     * 
     * @return (NamespaceEncoder) namespace encoder.
     */
    public NamespaceEncoder getNamespaceEncoder() {
        return this._namespaceEncoder;
    }

    /**
     * Set the namespace encoder that is used in the toString()/toMarkup() methods.
     * 
     * @param namespaceEncoder (NamespaceEncoder) namespace encoder.
     */
    public void setNamespaceEncoder(NamespaceEncoder namespaceEncoder) {
        this._namespaceEncoder = namespaceEncoder;
    }

    /**
     * Add a (name,value) pair to the list of parameters.
     * 
     * @param key (String) the name of the parameter
     * @param value (String) the value of the parameter
     */
    public void addParameter(String key, String value) {
        // Encryption happens here, once, when the parameter is stored, so the values returned by
        // getParameters() are already encrypted.
        String v = value;
        
        // Only a configurable container can mark a key as encrypted; with any other container, or
        // none, the value is stored as given.
        if ( _cs instanceof AbstractConfigurableContainerServices) {
            AbstractConfigurableContainerServices cs = (AbstractConfigurableContainerServices) _cs;
            if ( cs.isEncryptedParameter(key) ) {
                v = cs.encrypt(value);
            }
        }
        _parameters.addParameter(key, v);
    }

    /**
     * Gets the relative part of the Web URL (file name for HTML tag).
     * 
     * @return (String) target base
     */
    public String getTargetBase() {
        return _targetBase;
    }

    /**
     * Gets the web URL prefix appended before the base relative path in the HTML tag.
     * 
     * @return (String) target prefix
     */
    public String getTargetPrefix() {
        return _targetPrefix;
    }

    /**
     * Gets the web URL suffix appended after the base relative path in the HTML tag.
     * 
     * @return (String) target suffix
     */
    public String getTargetSuffix() {
        return _targetSuffix;
    }

    /**
     * Used to set the relative (to the web server) part of the URL
     * 
     * @param targetBase (String) the relative part of the URL
     */
    public void setTargetBase(String targetBase) {
        this._targetBase = targetBase;
    }

    /**
     * Used to set the web URL prefix to be appended right before the base relative path in the
     * HTML tag.
     * 
     * @param targetPrefix (String) web URL prefix
     */
    public void setTargetPrefix(String targetPrefix) {
        this._targetPrefix = targetPrefix;
    }

    /**
     * Used to set the web URL suffix to be appended right after the base relative path in the HTML
     * tag.
     * 
     * @param TargetSuffix (String) web URL suffix
     */
    public void setTargetSuffix(String TargetSuffix) {
        this._targetSuffix = TargetSuffix;
    }

    /**
     * Gets the Parameters iterator.
     * 
     * @return (Iterator) The parameters iterator.
     */
    public Iterator getParameters() {
        return _parameters.getIterator();
    }

    /**
     * Returns the source path of the specified event, built from the source component path and
     * the event id if no explicit source path is set, or an empty string if neither is available.
     * 
     * @param event The WebEvent object to extract the path from
     * 
     * @return String containing the source path
     */
    private String getSourcePath(WebEvent event) {
        String sourcePath = "";
        if (event.getSourcePath() != null) {
            sourcePath = event.getSourcePath();
        } else if (event.getSource() != null) {
            // Builds "rootPath.childPath" plus the event id, e.g. a source path "rw.grid" with id
            // 2048 gives "rw.grid.2048".
            sourcePath = event.getSource().getPath() + "." + event.getID();
        }

        return sourcePath;
    }

    /**
     * Determines if all of the bits are set in a given combined variable (numberToCheck) that set
     * the properties (bits 1 <= n <= 32).
     * 
     * @param numberToCheck The number to check for the matching bits
     * @param itemToCheckFor The value to check for
     * 
     * @return boolean - true or false result of the query
     */
    public static boolean areAllBitsSet(int numberToCheck, int itemToCheckFor) {
        // True only when every bit of itemToCheckFor is present, so a mask of 0 always matches;
        // e.g. flags 48 with mask 16 gives true.
        return (numberToCheck & itemToCheckFor) == itemToCheckFor;
    }

    /**
     * Determines if any of the bits are set in a given combined variable (numberToCheck) that set
     * the properties (bits 1 <= n <= 32).
     * 
     * @param numberToCheck The number to check for the matching bits
     * @param itemToCheckFor The value to check for
     * 
     * @return boolean - true or false result of the query
     */
    public static boolean isAnyBitSet(int numberToCheck, int itemToCheckFor) {
        // True when at least one bit overlaps; a mask of 0 always gives false.
        return (numberToCheck & itemToCheckFor) != 0;
    }

    /**
     * This method adds the event information (target base, event id, source path, arguments and
     * child state) as a list of name/value pairs to this ParameterBuilder instance, depending on
     * the given flags.
     * 
     * @param event The event object to convert to a list of name-value parameters
     * @param flags bit flags selecting which parts of the event information are added
     * @param stateFlags flags passed on when adding the child state information
     * 
     * @see com.ralrerix.web.platform.ParameterBuilder#addEventInfo
     */
    public void addEventInfo(WebEvent event, int flags, int stateFlags) {
        // A null event adds nothing and leaves the target base untouched.
        if (event != null) {
            WebComponent sourceRef = event.getSource();

            // use the name of the source root as target base
            if (areAllBitsSet(flags, 16)
                    && sourceRef != null) {
                // An explicitly set target base takes precedence over the event's source root
                // name.
                if (_targetBase == null) {
                    // only specified if no target base has been set
                    setTargetBase(sourceRef.getRoot().getName());
                }
            }

            // event id
            if (areAllBitsSet(flags, 32)) {
                addParameter(GenericWebEvent.URL_EVENT_NAME, String.valueOf(event.getID()));
            }

            // source path
            if (areAllBitsSet(flags, 64)) {
                addParameter(GenericWebEvent.URL_SOURCE_NAME, getSourcePath(event));
            }

            // event arguments (bits 128 and 256)
            if (isAnyBitSet(flags, 384)) {
                // add arguments if any of the argument flags is set
                WebEvent.Argument arg;
                // addEventArgument runs as the update step, after each nextElement(), so every
                // argument is handled exactly once.
                for (Enumeration argumentEnum = event.getArguments(); argumentEnum
                        .hasMoreElements(); addEventArgument(arg, flags)) {
                    arg = (WebEvent.Argument)argumentEnum.nextElement();
                }

            }

            // state information of the children of the source root
            if (areAllBitsSet(flags, 512)
                    && sourceRef != null) {
                if (sourceRef.getRoot() != null) {
                    sourceRef.getRoot().addChildStateInfo(this, stateFlags);
                }
            }
        }
    }

    /**
     * A null-valued argument is added with an empty value only under flag 128; a non-null value is
     * added only under flag 256, so a given argument is added at most once.
     */
    private void addEventArgument(WebEvent.Argument arg, int flags) {
        String argName = arg.getName();
        String argValue = arg.getValue();

        if (argValue == null && areAllBitsSet(flags, 128)) {
            addParameter(argName, "");
        }

        if (argValue != null && areAllBitsSet(flags, 256)) {
            addParameter(argName, argValue);
        }
    }

    /**
     * Parse a provided URL string into a target base (the part of the URL before the question
     * mark, if any) and URL parameters
     * 
     * @param url (String) the URL string to parse
     */
    protected void parseEntireURLStringFragment(String url) {
        // With no '?' the index is -1, and the whole string is parsed as parameters. A leading '?'
        // (index 0) sets no target base either.
        int index = url.indexOf('?');
        if (index > 0) {
            setTargetBase(url.substring(0, index));
        }
        parseURLParameterFragment(url.substring(index + 1));
    }

    /**
     * Note: This method will split the incoming string using the "&" character into a set of
     * name(=value) pairs. Name and value are split using the "=" character; a token that does not
     * split into exactly a name and a value is added as a name without value.
     * 
     * @param incoming (String) a formatted string of key-value pairs
     */
    protected void parseURLParameterFragment(String incoming) {
        // Parse the string into pieces for further processing
        StringTokenizer stringTokenizer = new StringTokenizer(incoming, "&");

        // Loop thru all of the parts of the string so that all of the data is assigned into the
        // appropriate fields.
        while (stringTokenizer.hasMoreTokens()) {
            String nameValueToken = stringTokenizer.nextToken();
            StringTokenizer nameValueSplitter = new StringTokenizer(nameValueToken, "=");
            // Tokens such as "a", "a=" or "a=b=c" do not split into exactly two parts, so the
            // whole token becomes a name with a null value.
            if (nameValueSplitter.countTokens() != 2) {
                addParameter(nameValueToken, null);
            } else {
                addParameter(nameValueSplitter.nextToken(), nameValueSplitter.nextToken());
            }
        }
    }
}
