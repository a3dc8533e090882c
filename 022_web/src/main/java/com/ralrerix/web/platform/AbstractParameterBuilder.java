package com.ralrerix.web.platform;

import com.ralrerix.web.beans.GenericWebEvent;
import com.ralrerix.web.beans.WebComponent;
import com.ralrerix.web.beans.WebEvent;

import java.util.Enumeration;
import java.util.Iterator;
import java.util.StringTokenizer;

/**
 * Abstract implementation of the ParameterBuilder. It provides typical functionality such as storing
 * parameter lists.
 */
public abstract class AbstractParameterBuilder implements ParameterBuilder {

    protected NamespaceEncoder _namespaceEncoder;
    /**
     * Constructor for an AbstractParameterBuilder.
     */
    public AbstractParameterBuilder() {
    }

    protected String _targetPrefix = null;
    protected String _targetBase = null;
    protected String _targetSuffix = null;

    protected Parameters _parameters = new Parameters();

    protected int _initialSize = 1024;

    @Override
    public void init(Object services)
    {
        // The instanceof test already rejects null, so a null or foreign services object leaves
        // both the container services and the namespace encoder unset, and no parameter is ever
        // encrypted.
        if (services != null && services instanceof ContainerServices) {
            _cs = (ContainerServices)services;
            _namespaceEncoder = ((ContainerServices)services).newNamespaceEncoder();
        }
    }

    /**
     * Sets the initial size of the string buffer that will hold 
     * the parameters for the URL or form. 
     * @param initialSize  int
     * 
     */
    @Override
    public void setInitialSize(int initialSize){ 
        this._initialSize = initialSize;
    }

    @Override
    public NamespaceEncoder getNamespaceEncoder() {
       return _namespaceEncoder;
    }

    @Override
    public void setNamespaceEncoder(NamespaceEncoder encoder) {
       _namespaceEncoder = encoder;
    }

    @Override
    public void addParameter(String name, String value) {

        // Encryption happens before storage, so the stored value is the encrypted form and later
        // readers never see the plain value.
        String data = encryptParamValue(name, value);

        _parameters.addParameter(name, data);
    }

    @Override
    public void addParameterUnique(String name, String value, boolean override) {
        String data = encryptParamValue(name, value);

        // Linear scan for the first pair with the same key; a null name matches only a null key,
        // and later duplicates added by addParameter are never visited.
        for (Iterator i = _parameters.getIterator(); i.hasNext(); ) {
            Parameter pair = (Parameter) i.next();
            if (name == null && pair.getKey() == null || name != null && name.equals(pair.getKey())) {
                // if name exists, then override value if needed
                if (override) {
                    pair.setValue(data);
                }
                // An existing name is never added twice here, whether or not its value was
                // overridden.
                return;
            }
        }

        // name did not exist. Simply add it to parameters
        _parameters.addParameter(name, data);
    }

    private ContainerServices _cs;
    private String encryptParamValue(String name, String value) {
        // Only configurable container services know which names to encrypt; with any other
        // services, or none, the value passes through unchanged.
        if (!(_cs instanceof AbstractConfigurableContainerServices)) {
            return value;
        }

        AbstractConfigurableContainerServices configurableCS = (AbstractConfigurableContainerServices) _cs;
        if (configurableCS.isEncryptedParameter(name)) {
            value = configurableCS.encrypt(value);
        }

        return value;
    }

    @Override
    public String getTargetBase() {
        return _targetBase;
    }

    @Override
    public String getTargetPrefix() {
        return _targetPrefix;
    }
    @Override
    public String getTargetSuffix() {
        return _targetSuffix;
    }

    @Override
    public void setTargetBase(String targetBase) {
        this._targetBase = targetBase;
    }

    @Override
    public void setTargetPrefix(String targetPrefix) {
        this._targetPrefix = targetPrefix;
    }
    @Override
    public void setTargetSuffix(String targetSuffix) {
        this._targetSuffix = targetSuffix;
    }

    public Iterator getParameters() {
        return _parameters.getIterator();
    }

    /**
     * Used to parse a fragment (param set) of the URL string. PARAM1=value&PARAM2=value
     * Will add the name/value pairs to the current set of parameters
     * @param paramFragment the fragment to parse
     */
    protected void parseURLParameterFragment(String paramFragment) {
        StringTokenizer tokenizer = new StringTokenizer(paramFragment,"&",false);
        while (tokenizer.hasMoreTokens()) {
            String nameValuePair = tokenizer.nextToken();
            StringTokenizer nvtokenizer = new StringTokenizer(nameValuePair,"=",false);

            // A pair without '=' or with more than one, such as "A" or "A=b=c", is kept whole as a
            // name with a null value; empty tokens from "&&" or a leading "=" are skipped by the
            // tokenizer.
            if (nvtokenizer.countTokens() != 2) {
                addParameter(nameValuePair, null);
            } else {
                addParameter(nvtokenizer.nextToken(), nvtokenizer.nextToken());
            }
        }
    }


    /**
     * returns true if the source bits specified in src matches the requested bits in the target
     * specified by dst
     * @param src the bits in source value
     * @param dst the bits in the target value
     * @return boolean true = all of dst was matched by src
     */
    public static boolean areAllBitsSet (int src, int dst) {    
        // Example: src 0x30, dst 0x20 gives true; dst 0 always gives true.
        return (src & dst) == dst;
    }

    /**
     * returns true if the source bits specified in src matches any of the requested bits in the target
     * specified by dst
     * @param src the bits in source value
     * @param dst the bits in the target value
     * @return boolean true = any of dst was matched by src
     */
    public static boolean isAnyBitSet (int src, int dst) {    
        // Example: src 0x30, dst 0x0C gives false; dst 0 always gives false.
        return (src & dst) != 0;
    }


    /**
     * Get the fully qualified source path for the WebEvent
     * @param wev the web event who's source is in question
     */
    private String getSourcePath(WebEvent wev) {
        String path = "";
        // An explicit source path wins; otherwise it is built as component path plus '.' plus
        // event ID, and an empty string results when neither exists.
        if (wev.getSourcePath() != null) {
            path = wev.getSourcePath();
        }
        else if (wev.getSource() != null) {
            path = wev.getSource().getPath() + '.' + wev.getID();
        }
        return path;
    }



    /**
     * Add the WebEvent info to the parameter collection
     * @param wev the web event who's source is in question
     * @param flags - Indicates which other controls should be used for encoding
     * @param childFlags - Indicates what child state information should be encoded into the URL.
     */
    @Override
    public void addEventInfo(WebEvent wev, int flags, int childFlags) {
        if (wev == null)
            return;

        WebComponent source = wev.getSource();

        // if targetBase is null and the flags say to auto set the targetBase, then default it based on the wev source
        if (areAllBitsSet(flags, 16) && source != null && _targetBase == null) {
            setTargetBase(source.getRoot().getName());
        }

        // event name
        if (areAllBitsSet(flags, 32)) {
            addParameter(GenericWebEvent.URL_EVENT_NAME, String.valueOf(wev.getID()));
        }

        // source
        if (areAllBitsSet(flags, 64)) {
            addParameter(GenericWebEvent.URL_SOURCE_NAME, getSourcePath(wev));
        }

        // all other arguments
        if (isAnyBitSet(flags, 384)) {
            for (Enumeration e = wev.getArguments() ; e.hasMoreElements() ;) {
                addEventArgument((WebEvent.Argument)e.nextElement(), flags);
            }
        }

        // Child state is appended last, after the event's own parameters.
        if (areAllBitsSet(flags, 512) && source != null && source.getRoot() != null) {
            source.getRoot().addChildStateInfo(this, childFlags);
        }
    }

    private void addEventArgument(WebEvent.Argument namedArg, int flags) {
        String argName = namedArg.getName();
        String argValue = namedArg.getValue();
        // 128: include arguments without a value, 256: include arguments with a value
        if (argValue == null && areAllBitsSet(flags, 128)) {
            addParameter(argName, "");
        }
        if (argValue != null && areAllBitsSet(flags, 256)) {
            addParameter(argName, argValue);
        }
    }


    /**
     * Used to parse an entire url. http://server/path/filename?paramfragment
     * Will add the name/value pairs to the current set of parameters and pull out the 
     * targetBase also
     * @param fragment the URL string fragment to parse
     */
    protected void parseEntireURLStringFragment(String fragment) {
            int idx = fragment.indexOf('?');
            // A '?' at index 0 sets no target base; with no '?' idx is -1, so the whole fragment
            // is parsed as parameters and the target base stays unchanged.
            if (idx > 0) {
                setTargetBase( fragment.substring(0,idx));
            }
            parseURLParameterFragment(fragment.substring(idx+1));
    }

}
