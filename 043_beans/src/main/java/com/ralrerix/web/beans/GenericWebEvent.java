package com.ralrerix.web.beans;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.serialization.FlatStateSerializer;
import com.ralrerix.utils.xml.DOMSupport;
import com.ralrerix.utils.xml.XMLSupportException;
import com.ralrerix.web.platform.DefaultHiddenInputBuilderImpl;
import com.ralrerix.web.platform.DefaultURIBuilderImpl;
import com.ralrerix.web.platform.ParameterBuilder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class GenericWebEvent implements WebEvent, WebEventTags, Cloneable {
    @SuppressWarnings("hiding")
    private static final String CLASSNAME = "com.ralrerix.web.beans.GenericWebEvent";

    public static String URL_EVENT_NAME = "evt";
    public static String URL_EVENT_ORDER_NAME = "evtorder";
    public static String URL_SOURCE_NAME = "src";
    public static String URL_DEFAULT_EVENT_LIST = "defaultevtlist";
    
    private int _eventID;
    private String _eventName;

    private HashMap _argList = new HashMap();

    private WebComponent _source;
    private String _sourcePath;
    private int _handlerType;

    private String	_window; 	//default window where event will be raised
    private String  _deprecationMessage;

    public void setTargetWindow(String window)
    {
    	_window = window;
    }

    public String getTargetWindow()
    {
    	return _window;
    }
    
    public void validateRequiredArguments() {

        // Group 1 means the argument must have a non-empty value. A group above 1 means at least
        // one argument in that group must have one. A group of 0 or below is not checked.
        for (Key key : (Set<Key>) _argList.keySet()) {
            
            Argument arg = (Argument) this._argList.get(key);
            
            if (arg != null) {
                
                if (arg.getRequired() == 1) {
                    // argument is required --> must be defined
                    if (StringUtils.isEmpty(arg._value)) {
                        throw new IllegalArgumentException("Validation failure for event '" + getName() + "': '" + arg._name + "' was required but missing");
                    }
                    
                } else if (arg.getRequired() > 1) {
                    // argument is a member of a group --> at least one of the group must be defined
                    validateRequiredArguments(arg.getRequired());  
                }
                
            } else {
                // A key that maps to null is reported as undeclared, using only its ID.
                throw new IllegalArgumentException("Validation failure for event '" + getName() + "': '" + key._id + "' was not declared");
            }
        }
    }
    
    /**
     * Group IDs 0 and 1 are rejected here because they are not groups. The method returns as soon
     * as one member has a non-empty value; a group with no members passes silently.
     */
    void validateRequiredArguments(int reqID) {
        
        if (reqID == 0 || reqID == 1) {
            throw new IllegalArgumentException("Event '" + getName() + "' belongs to an invalid group ID (must be > 1): " + reqID);
            
        } else {
    
            List validArgs = null;
            
            for (Iterator it = this._argList.keySet().iterator(); it.hasNext(); ) {
                
                Key key = (Key) it.next();
                Argument arg = (Argument) this._argList.get(key);
                // Assumes no value in the map is null; a null entry would throw
                // NullPointerException here.
                if (arg.getRequired() == reqID) {
                    
                    if (validArgs == null)
                        validArgs = new ArrayList();
                    validArgs.add(arg);
                    
                    if (!StringUtils.isEmpty(arg._value)) {
                        return;
                    }
                }
            }
            
            // all arguments for this group are not defined
            if (validArgs != null)
                throw new IllegalArgumentException("Validation failure for event '" + getName() + "': at least one of the following arguments must be defined for group " + reqID + ": " + validArgs);
        }
    }
    


    public GenericWebEvent() {
    }

    public GenericWebEvent(int eventid, String eventName) {
        _eventID = eventid;
        _eventName = eventName;
        	
    }
    /**
     * Initialize this GenericWebEvent from a corresponding EventInfo object
     *
     * @param ei EventInfo object that matches this event
     */
    protected void init(EventInfo ei) {
        // Every declared argument is stored at index 0 with its default value; array values at
        // other indexes are only added later by setArgumentValue.
        _eventID = ei.getID();
        _eventName = ei.getName();
        _window = ei.getWindow();
        _deprecationMessage = ei.getDeprecated();
 
        EventArgumentInfoList eaList = ei.getArguments();
        for (int i = 0; i < eaList.size(); i++) {
            EventArgumentInfo eai = (EventArgumentInfo) eaList.get(i);
            Key key = new Key(eai.getID(), 0);
            Argument arg = new Argument(eai.getID(), eai.getName(), eai.getValue(), 0, eai.getRequiredGroup());
            _argList.put(key, arg);
        }
    }

    /**
     * Get the ID of this WebEvent.
     *
     * @return ID of this WebEvent.
     */
    public int getID() {
        Object messageContext = null;
        int messageContext1 = _eventID;
        if (Log.logger.isLoggable(Level.FINEST)) {
            Log.logger.logp(Level.FINEST, CLASSNAME, "getID", "Property value", String.valueOf(messageContext1));
        }
        return messageContext1;
    }

    /**
     * Set the ID of this WebEvent.
     *
     * @param eventID ID of this event.
     */
    public void setID(int eventID) {
        if (Log.logger.isLoggable(Level.FINEST)) {
            Log.logger.logp(Level.FINEST, "com.ralrerix.web.beans.GenericWebEvent", "setID", "Property value", new Object[] {String.valueOf(eventID)});
        }
        _eventID = eventID;
    }

    /**
     * Get the name of this event.
     * @return The name of this event.
     */
    public String getName() {
        Object messageContext = null;
        String messageContext1 = _eventName;
        if (Log.logger.isLoggable(Level.FINEST)) {
            Log.logger.logp(Level.FINEST, CLASSNAME, "getName", "Property value", messageContext1);
        }
        
        return messageContext1;
    }

    /**
     * Set the name of this event.
     *
     * @param name The name of this event.
     */
    protected void setName(String name) {
        if (Log.logger.isLoggable(Level.FINEST)) {
            Log.logger.logp(Level.FINEST, "com.ralrerix.web.beans.GenericWebEvent", "setName", "Property value", new Object[] {name});
        }
        _eventName = name;
    }

    /**
     * Get the name of the specified argument in the event.
     *
     * @param index The ID of the argument in the event.
     *
     * @return The name of the specified argument in the event.
     */
    @Override
    public String getArgumentName(int index) {
        Object messageContext = null;
        String messageContext1 = getArgumentName(index, 0);
        if (Log.logger.isLoggable(Level.FINEST)) {
            Log.logger.logp(Level.FINEST, "com.ralrerix.web.beans.GenericWebEvent", "getArgumentName", "Property value", messageContext1);
        }
        return messageContext1;
    }

    /**
     * Get the name of the specified argument in the event. If the name
     * is not found, the function tries to obtain the name for the
     * zero-indexed equivalent of the given argument index.
     *
     * @param argumentID The ID of the argument provided in the event.
     * @param argIndex The index of the argument provided in the event.
     *
     * @return The name of the specified argument.
     */
    public String getArgumentName(int argumentID, int argIndex) {
        String name = null;
        try {
            if (Log.logger.isLoggable(Level.FINEST)) {
                Log.logger.entering("com.ralrerix.web.beans.GenericWebEvent", "getArgumentName", new Object[] {String.valueOf(argumentID), String.valueOf(argIndex)});
            }
            // try to find the right argument by looking at the exact index value
            Key key = new Key(argumentID, argIndex);
            Argument arg = (Argument) _argList.get(key);
    
            if (arg != null) {
                name = arg.getName();
                
            } else {
                // try to find for any index (0 is a special case)
                if (argIndex != 0) {
                    // The looked-up key is reused with index 0 to find the declared argument; its
                    // name with "_<index>" appended is the array-element name, e.g. "obj" at index
                    // 2 gives "obj_2".
                    key._index = 0;
                    arg = (Argument) _argList.get(key);
                    if (arg != null) {
                        name = arg.getName() + "_" + argIndex;
                    }
                }
    
            }
            return name;
            
        } finally {
            if (Log.logger.isLoggable(Level.FINEST)) {
                Log.logger.exiting("com.ralrerix.web.beans.GenericWebEvent", "getArgumentName", name);
            }
        }
    }

    /**
     * Set the value of the specified argument in the event.
     *
     * @param index The ID of the argument in the event.
     * @param value The value of the specified argument.
     */
    @Override
    public void setArgumentValue(int index, String value) {
        if (Log.logger.isLoggable(Level.FINEST)) {
            Log.logger.logp(Level.FINEST, "com.ralrerix.web.beans.GenericWebEvent", "setArgumentValue", "Property value", new Object[] {String.valueOf(index), value});
        }
        setArgumentValue(index, 0, value);
    }

    /**
     * Set the value of the specified argument in the event.
     *
     * @param argID The ID of the argument in the event.
     * @param argIndex The index of the specified argument.
     * @param value The value of the specified argument.
     */
    @Override
    public void setArgumentValue(int argID, int argIndex, String value) {
        if (Log.logger.isLoggable(Level.FINEST)) {
            Log.logger.logp(Level.FINEST, "com.ralrerix.web.beans.GenericWebEvent", "setArgumentValue", "Property value", new Object[] {String.valueOf(argID), String.valueOf(argIndex), value});
        }
        Key key = new Key(argID, argIndex);
        Argument arg = (Argument) this._argList.get(key);
        if (arg != null) {
            arg._value = value;
            
        } else {
            // A value with no matching key is stored as a new argument. For index > 0 it is named
            // after the index 0 argument plus "_<index>"; otherwise, or when nothing is declared
            // under index 0, the name stays null and getFlatState skips it.
            String name = null;
            if (argIndex != 0) {
                // get the name of the zero indexed argument
                name = getArgumentName(argID);
                if (name != null) {
                    // found. Now suffix the index to make the api name
                    name = name + "_" + argIndex;
                }
            }
            // The key's index is already argIndex; this line makes no change.
            key._index = argIndex;
            // New entries always have required group 0, so they are never checked by
            // validateRequiredArguments.
            arg = new Argument(argID, name, value, argIndex, 0);
            _argList.put(key, arg);
        }
    }

    /**
     * Add an argument in the event.
     *
     * @param argID The ID of the specified argument.
     * @param argName The name of the specified argument.
     */
    public void putArgument(int argID, String argName) {
        putArgument(argID, argName, null);
    }

    /**
     * Add an argument in the event.
     *
     * @param argID The ID of the specified argument.
     * @param argName The name of the specified argument.
     * @param argRequired The required group of the specified argument.
     */
    public void putArgument(int argID, String argName, int argRequired) {
        // Registers or replaces the declaration at index 0 with a null value; index entries above
        // 0 for the same ID are left as they are.
        Key key = new Key(argID, 0);
        Argument arg = new Argument(argID, argName, null, 0 , argRequired);
        _argList.put(key, arg);
    }

    /**
     * Add an argument in the event.
     *
     * @param argID The ID of the specified argument.
     * @param argName The name of the specified argument.
     * @param argValue The specified value.
     */
    public void putArgument(int argID, String argName, String argValue) {
        Key key = new Key(argID, 0);
        Argument arg = new Argument(argID, argName, argValue, 0, 0);
        _argList.put(key, arg);
    }

    /**
     * Get the value stored in the specified argument in the event.
     *
     * @param argID The ID of the specified argument.
     * @param argIndex The index of the specified argument.
     *
     * @return
     *    The value stored in the specified
     *    argument in the event.
     */
    public String getArgumentValue(int argID, int argIndex) {
        Key key = new Key(argID, argIndex);
        Argument arg = (Argument) this._argList.get(key);
        return (arg != null) ? arg._value : null;
    }

    /**
     * Get the value stored in the specified argument in the event. If there
     * is no value stored in the zero indexed value, null is returned.
     *
     * @param argID The ID of the specified argument.
     *
     * @return
     *    The value stored in the specified
     *    argument in the event.
     */
    public String getArgumentValue(int argID) {
        return getArgumentValue(argID, 0);
    }

    /**
     * Get the number of values available in the specific argument in the
     * event.
     *
     * @param argID The ID of the argument in the event.
     *
     * @return The count of values stored in the specified argument.
     */
    public int getArgumentValueCount(int argID) {
        int count = 0;
        // Counts values at indexes 0, 1, 2, ... and stops at the first gap or null value, so
        // values after a gap are not counted. The number of map entries is only an upper bound on
        // the loop.
        for (int i = 0; i < this._argList.size(); i++) {
            Key key = new Key(argID, i);

            Argument arg = (Argument) this._argList.get(key);
            if (arg != null && arg.getValue() != null)
                count++;
            else
                break;
        }
        return count;
    }


    /**
     * Initialize GenericWebEvent from URL-style request keys.
     *
     * @param keys RequestKeys containing keys with event information.
     */
    @Override
    public void initFromKeys(RequestKeys keys) {

    	//Init arguments
        ArrayList inameList = new ArrayList();
        Enumeration iter = this.getArguments();

        //Collect the IDs of all arguments beforehand, since setting values
        //may add new arguments to the list.
        while (iter.hasMoreElements()) {
            // IDs are copied first because setArgumentValue may add keys with new indexes to
            // _argList while the loop runs, which would break an enumeration over the live map.
            inameList.add(Integer.valueOf(((Argument) iter.nextElement()).getID()));
        }

        iter = Collections.enumeration(inameList);
        //Now simply check if there are any values in the keys for this
        //name.
        while (iter.hasMoreElements()) {
            Integer iCurrent = (Integer) iter.nextElement();

            Enumeration keyEnum = null;
            if (iCurrent != null) {
                int iCurrentI = iCurrent.intValue();
                // The request is read under the argument's declared name. A null name is passed
                // straight to RequestKeys, and what happens then depends on that class.
                String pName = getArgumentName(iCurrentI);

                int cnt = keys.getValueCount(pName);
                // Several values under the bare name are treated as an array and stored at indexes
                // 0..cnt-1, so the prefixed "<name>_<n>" keys are not read in this case.
                if (cnt > 1)
                {
                	//resolve this argument as array, iterate and reset all instances
                	for(int i=0; i<cnt; i++)
                		setArgumentValue(iCurrentI, i, keys.getValue(pName, i));
                }
                else
                {
                	if (cnt==1)
                		setArgumentValue(iCurrentI, 0, keys.getValue(pName, 0));

                    //We also need to account for array arguments,
                 	//simply cycle through the keys and get all keys starting with '<pName>_'
                	keyEnum = keys.getKeyListByPrefix(pName + "_");	
	                while (keyEnum.hasMoreElements()) {
	                    String thisKey = (String) keyEnum.nextElement();
	                    setArgumentValue(iCurrentI, getIndexFromName(iCurrentI, thisKey), keys.getValue(thisKey));
	                }
                }
            }
    	}
        //Retrieve the source URL now
        setSourcePath(keys.getValue(URL_SOURCE_NAME));
    }

    /**
     * Reads the number between "<argName>_" and the next "_" or the end, e.g. argName "obj" and
     * key "obj_3_a" give 3. It returns 0 for a null name, a key without that prefix, an empty
     * number or a number that will not parse.
     */
    private int getIndexFromName(int argumentID, String keyName) {
        int index = 0;
        String argName = getArgumentName(argumentID);
        if (keyName != null && argName != null
                && keyName.length() > argName.length()
                && keyName.startsWith(argName + "_")) {
            int start = argName.length() + 1;
            int end = keyName.indexOf("_", start);
            if (end < 0)
                end = keyName.length();
            String iStr = keyName.substring(start, end);
            if (iStr.length() > 0) {
                try {
                    index = Integer.parseInt(iStr);
                } catch (NumberFormatException ex) {
                }
            }
        }

        return index;
    }

    /**
     * Get the WebComponent that this WebEvent event happened to.
     *
     * @return the WebComponent that this WebEvent event happened to.
     */
    @Override
    public WebComponent getSource() {
        Object messageContext = null;
        WebComponent messageContext1 = _source;
        if (Log.logger.isLoggable(Level.FINER)) {
            Log.logger.logp(Level.FINER, "com.ralrerix.web.beans.GenericWebEvent", "getSource", "Property value", messageContext1);
        }
        return messageContext1;
    }

    /**
     * Set the WebComponent that this event happened to.
     * @param newSource the source WebComponent
     */
    public void setSource(WebComponent newSource) {
        if (Log.logger.isLoggable(Level.FINER)) {
            Log.logger.logp(Level.FINER, CLASSNAME, "setSource", "Property value", new Object[] {newSource});
        }
        _source = newSource;
    }

    /**
     * Gets the passed in WebComponent Path
     * @return a String indicating the source that this event happened in
     */
    public String getSourcePath() {
        Object messageContext = null;
        String messageContext1 = _sourcePath;
        if (Log.logger.isLoggable(Level.FINER)) {
            Log.logger.logp(Level.FINER, CLASSNAME, "getSourcePath", "Property value", messageContext1);
        }
        return messageContext1;
    }

    /**
     * Set the path of the WebComponent that this event happened in.
     * @param sourcePath the source path
     */
    public void setSourcePath(String sourcePath) {
        if (Log.logger.isLoggable(Level.FINER)) {
            Log.logger.logp(Level.FINER, CLASSNAME, "setSourcePath", "Property value", new Object[] {sourcePath});
        }
        _sourcePath = sourcePath;
    }

    // expands the low option bits (0xf) into the corresponding parameter flags;
    // options without any of these bits are returned unchanged
    private int convertParameterTypeArgs(int parameterOptions, boolean isForms) {
        if ((parameterOptions & 0xf) == 0) {
            return parameterOptions;
        }
        if (areAllBitsSet(parameterOptions, 1)) {
            parameterOptions |= 0x260;
        }
        if (areAllBitsSet(parameterOptions, 2)) {
            parameterOptions |= 0x100;
            // Form (hidden input) output never gets 0x200 from bits 0x2 or 0x4; URL output does.
            if (!isForms) {
                parameterOptions |= 0x200;
            }
        }
        if (areAllBitsSet(parameterOptions, 4)) {
            parameterOptions |= 0x180;
            if (!isForms) {
                parameterOptions |= 0x200;
            }
        }
        if (areAllBitsSet(parameterOptions, 8)) {
            parameterOptions = (parameterOptions | 0x160) & ~0x200;
        }
        return parameterOptions & 0xfffff0;
    }

    public static boolean areAllBitsSet(int value, int mask)
    {
        return (value & mask) == mask;
    }

    public static boolean isAnyBitSet(int value, int mask)
    {
        return (value & mask) != 0;
    }


    @Override
    public String getURLLink() {
        Object messageContext = null;
        // The default link uses option 3 (bits 0x1 and 0x2), which converts to 0x360 before 0x10
        // is added.
        String messageContext1 = getURLLink(3, 0);
        if (Log.logger.isLoggable(Level.FINER)) {
            Log.logger.logp(Level.FINER, "com.ralrerix.web.beans.GenericWebEvent", "getURLLink", "Property value", messageContext1);
        }
        return messageContext1;
    }

    public String getURLLink(int messageContext) {
        Object messageContext1 = null;
        String messageContext2 = getURLLink(messageContext, 0);
        if (Log.logger.isLoggable(Level.FINER)) {
            Log.logger.logp(Level.FINER, "com.ralrerix.web.beans.GenericWebEvent", "getURLLink", "Property value", messageContext2);
        }
        return messageContext2;
    }

    private String getURLLink(int parameterOptions, int secInd) {
        String retVal = null;
        try {
            if (Log.logger.isLoggable(Level.FINER)) {
                Log.logger.entering("com.ralrerix.web.beans.GenericWebEvent", "getURLLink", new Object[] {String.valueOf(parameterOptions), String.valueOf(secInd)});
            }
            ParameterBuilder p = getURIBuilder();
            parameterOptions = convertParameterTypeArgs(parameterOptions,false);
            // 0x10 is set after conversion because conversion masks the low nibble away, so a link
            // built here always carries it. getURLParameters clears the same bit.
            parameterOptions |= 0x10;
            p.addEventInfo(this, parameterOptions, secInd);
            retVal = p.toString();
            return retVal;
        }
        finally {
            if (Log.logger.isLoggable(Level.FINER)) {
                Log.logger.exiting("com.ralrerix.web.beans.GenericWebEvent", "getURLLink", retVal);
            }
        }
    }

    private ParameterBuilder getURIBuilder() {
        return new DefaultURIBuilderImpl();
    }

    private ParameterBuilder getHiddenInputBuilder()  {
        return new DefaultHiddenInputBuilderImpl();
    }

    public String getHiddenInputs(int parameterOptions, int secInd) {
        String retVal = null;
        try {
            if (Log.logger.isLoggable(Level.FINER)) {
                Log.logger.entering("com.ralrerix.web.beans.GenericWebEvent", "getHiddenInputs", new Object[] {String.valueOf(parameterOptions), String.valueOf(secInd)});
            }
            ParameterBuilder p = getHiddenInputBuilder();
            parameterOptions = convertParameterTypeArgs(parameterOptions,true);
            p.addEventInfo(this, parameterOptions, secInd);
            retVal = p.toString();
            return retVal;
        }
        finally {
            if (Log.logger.isLoggable(Level.FINER)) {
                Log.logger.exiting("com.ralrerix.web.beans.GenericWebEvent", "getHiddenInputs", retVal);
            }
        }
    }


    public boolean initFromXML(String xml) {
        boolean retVal = false;
        try {
            if (Log.logger.isLoggable(Level.FINEST)) {
                Log.logger.entering("com.ralrerix.web.beans.GenericWebEvent", "initFromXML", new Object[] {xml});
            }
            try {
                retVal = initFromXML(DOMSupport.newInstance().parse(xml).getDocumentElement());
                return retVal;
            }
            catch (XMLSupportException ex) {
                retVal = false;
                return retVal;
            }
        }
        finally {
            if (Log.logger.isLoggable(Level.FINEST)) {
                Log.logger.exiting("com.ralrerix.web.beans.GenericWebEvent", "initFromXML", String.valueOf(retVal));
            }
        }
        
    }

    @Override
    public boolean initFromXML(Element e) {
        boolean retVal = false;
        try {
            if (Log.logger.isLoggable(Level.FINEST)) {
                Log.logger.entering("com.ralrerix.web.beans.GenericWebEvent", "initFromXML", new Object[] {e});
            }
            try {
                String s = e.getAttribute("id");
                // A non-empty numeric "id" takes precedence; otherwise "enum" is resolved as a
                // static field name. A missing or invalid value ends in the catch blocks and
                // returns false.
                if (s != null && s.length() > 0)
                    _eventID = Integer.parseInt(s);
                else {
                    s = e.getAttribute("enum");
                    _eventID =  WebBeanUtils.getStaticFieldValueInt(s);
                }

                _window = e.getAttribute("targetWindow");

                _eventName = e.getAttribute("name");
                setDeprecationMessage(e.getAttribute("deprecated"));
                NodeList argsList = null;
                NodeList childList = e.getChildNodes();

                // Only the first direct child named "arguments" is read; arguments anywhere else
                // are ignored.
                for (int i = 0; i < childList.getLength(); i++) {
                    if ("arguments".equals(childList.item(i).getNodeName())) {
                        argsList = childList.item(i).getChildNodes();
                        break;
                    }
                }

                if (argsList != null) {
                    Key key = null;
                    Argument arg = null;
                    Element curArg = null;
                    String id = null,
                    name = null;
                    String value = null;
                    int required = 0;
                    int index = 0;

                    for (int i = 0; i < argsList.getLength(); i++) {
                        if ("argument".equals(argsList.item(i).getNodeName())) {
                            curArg = (Element) argsList.item(i);
                            id = curArg.getAttribute("id");
                            // An argument without "id" uses its "enum" attribute, turned into an
                            // int and back to a string so the parse below covers both cases.
                            if (id == null || id.length() == 0)
                                id = String.valueOf(WebBeanUtils.getStaticFieldValueInt(curArg.getAttribute("enum")));
                            name = curArg.getAttribute("name");
                            value = null;
                            index = 0;

                            if (curArg.hasAttribute("value"))
                                value = curArg.getAttribute("value");
                            if (curArg.hasAttribute("index"))
                                index = Integer.parseInt(curArg.getAttribute(
                                                             "index"));
                            // A missing or non-numeric "required" attribute counts as group 0 (not
                            // required). A bad "id" or "index" instead fails the whole parse and
                            // returns false.
                            try {
                                required = Integer.parseInt(curArg.getAttribute("required"));
                            } catch (NumberFormatException nfe) {
                                required = 0;
                            }
                            key = new Key(Integer.parseInt(id), index);
                            arg = new Argument(Integer.parseInt(id), name, value, index, required);
                            // Arguments are added to any already in the map, and a duplicate (id,
                            // index) replaces the earlier one. Fields parsed before a failure stay
                            // set even when false is returned.
                            _argList.put(key, arg);
                        }
                    }
                }
                retVal = true;
                return retVal;
            }
            catch (NumberFormatException nfe) {
                retVal = false;
                return retVal;
            }
            catch (WebBeanException be) {
                retVal = false;
                return retVal;
            }
        }
        finally {
            if (Log.logger.isLoggable(Level.FINEST)) {
                Log.logger.exiting("com.ralrerix.web.beans.GenericWebEvent", "initFromXML", String.valueOf(retVal));
            }
        }
    }

    /**
     * The same Argument objects are shared, not copied, so later value changes on either event are
     * seen by both.
     */
    void copyArguments(GenericWebEvent gwe) {
        Iterator iterator = gwe._argList.entrySet().iterator();
        Map.Entry entry;
        
        while(iterator.hasNext()) {
            entry = (Map.Entry) iterator.next();
            this._argList.put(entry.getKey(), entry.getValue());
        }
    }

    protected void setHandlerType(int type) {
        this._handlerType = type;

    }

    protected int getHandlerType() {
        Object messageContext = null;
        int messageContext1 = _handlerType;
        if (Log.logger.isLoggable(Level.FINER)) {
            Log.logger.logp(Level.FINER, CLASSNAME, "getHandlerType", "Property value", String.valueOf(messageContext1));
        }
        return messageContext1;
    }

    @Override
    public String getURLParameters() {
        Object messageContext = null;
        String messageContext1 = getURLParameters(3);
        if (Log.logger.isLoggable(Level.FINER)) {
            Log.logger.logp(Level.FINER, "com.ralrerix.web.beans.GenericWebEvent", "getURLParameters", "Property value", messageContext1);
        }
        return messageContext1;
    }

    @Override
    public String getURLParameters(int messageContext) {
        String retVal = null;
        try {
            if (Log.logger.isLoggable(Level.FINER)) {
                Log.logger.entering("com.ralrerix.web.beans.GenericWebEvent", "getURLParameters", new Object[] {String.valueOf(messageContext)});
            }
            // The passed option is ignored; parameters are always built with option 8 and security
            // index 0.
            retVal = getURLParameters(8, 0);
            return retVal;
        }
        finally {
            if (Log.logger.isLoggable(Level.FINER)) {
                Log.logger.exiting("com.ralrerix.web.beans.GenericWebEvent", "getURLParameters", retVal);
            }
        }
    }

    /**
     * Build the URL parameters of this event.
     * @param parameterOptions int
     * @param securityIndex int
     * @return java.lang.String
     */
    @SuppressWarnings("hiding")
    public String getURLParameters(int parameterOptions, int securityIndex) {
        Object messageContext = null;
        ParameterBuilder p = getURIBuilder();
        parameterOptions = convertParameterTypeArgs(parameterOptions,false);
        // The opposite of getURLLink: 0x10 is always cleared here, so parameters differ from a
        // full link only in that flag.
        parameterOptions &= ~0x10;
        p.addEventInfo(this, parameterOptions, securityIndex);
        return p.toString();
    }


    @Override
    public Object clone() {
        GenericWebEvent retVal = null;

        try {
            if (Log.logger.isLoggable(Level.FINER)) {
                Log.logger.entering("com.ralrerix.web.beans.GenericWebEvent", "clone");
            }
            try {
                retVal = (GenericWebEvent) super.clone();
                // A shallow map copy would share Argument objects, so each one is replaced by its
                // own clone. The keys are still shared, which is fine because nothing in the map
                // changes them after insertion.
                retVal._argList = (HashMap) _argList.clone();

                Iterator it = _argList.keySet().iterator();
                Object key;
                Argument value;
                
                while (it.hasNext()) {
                    key = (Key) it.next();
                    value = (Argument) _argList.get(key);
                    if (value != null)
                        retVal._argList.put(key, value.clone());
                }
                return retVal;
            }
            catch (CloneNotSupportedException ne) {
                retVal = null;
                return retVal;
            }
        }
        finally {
            if (Log.logger.isLoggable(Level.FINER)) {
                Log.logger.exiting("com.ralrerix.web.beans.GenericWebEvent", "clone", retVal);
            }
        }
        
    }

    /**
     * Argument map key. Index 0 is the declared argument; index n > 0 is the nth array value of
     * the same argument, e.g. (12, 0) and (12, 3).
     */
    private static class Key {
        int _id;
        int _index;

        Key(int id, int index) {
            _id = id;
            _index = index;
        }

        @Override
        public boolean equals(Object obj) {
            if (obj != null && obj instanceof Key) {
                Key otherKey = (Key) obj;
                return this._id == otherKey._id && this._index == otherKey._index;
            }
            return false;
        }

        /**
         *  @see java.lang.Object#hashCode()
         */
        public int hashCode()
        {
            // Only the ID is hashed, so all indexes of one argument share a bucket; equals still
            // separates them by index, so the pair (id, index) is the real identity.
            return this._id;
        }
        
        /**
         *  @see java.lang.Object#toString()
         */
        public String toString () {
            // Only the ID is printed, so two keys that differ in index look the same in logs.
            return "(" + this._id + ")"; 
        }

    }

    /**
     * WebEvent Argument.
     */
    private static class Argument implements WebEvent.Argument, Cloneable {
        final int _id, _index;
        final String _name;
        String _value;
        final int _required;
        
        @SuppressWarnings("hiding")
        private static final String CLASS_NAME = "com.ralrerix.web.beans.GenericWebEvent$Argument";

        /**
         * Construct an <code>Argument</code> object.
         */
        Argument(int id, String name, String value, int index, int required) {
            _id = id;
            _name = name;
            _value = value;
            _index = index;
            _required = required;
        }

        @Override
        public int getID() {
            return _id;
        }

        @Override
        public String getName() {
            return _name;
        }

        @Override
        public String getValue() {
            return _value;
        }

        @Override
        public int getIndex() {
            return _index;
        }

        public int getRequired() {
            return _required;
        }
        
        @Override
        public boolean isRequired() {
            // Any non-zero group, including groups above 1 with optional members, counts as
            // required.
            return _required != 0;
        }

        /**
         * A field-wise copy is enough here because the fields are primitives or immutable Strings.
         */
        @Override
        public Object clone() {
            Object retVal = null;
            try {
                if (Log.logger.isLoggable(Level.FINEST)) {
                    Log.logger.entering("com.ralrerix.web.beans.GenericWebEvent$Argument", "clone");
                }
                try {
                    retVal = super.clone();
                    return retVal;
                }
                catch (CloneNotSupportedException ne) {
                    retVal = null;
                    return retVal;
                }
            }
            finally {
                if (Log.logger.isLoggable(Level.FINEST)) {
                    Log.logger.exiting("com.ralrerix.web.beans.GenericWebEvent$Argument", "clone", retVal);
                }
            }
        }

        @Override
		public String toString()
        {
            return this.getName()+"="+this.getValue();
        }

    }

    public Enumeration getArguments() {
        return Collections.enumeration(_argList.values());
    }

    @Override
	public String toString () {
        return "{WebEvent id=" + getID() + ", name=" + getName() + ", handlerType=" + getHandlerType() + "}=" +_argList;
    }

    public String getDeprecatedMessage() {
        return _deprecationMessage;
    }

    protected void setDeprecationMessage(String deprecationMessage) {
        // An empty string is stored as null, so callers can test for deprecation with a null
        // check.
        _deprecationMessage = (!StringUtils.isEmpty(deprecationMessage) ? deprecationMessage : null);
    }
    
    public String getFlatState() 
    {
       	FlatStateSerializer fss = new FlatStateSerializer();
       	Enumeration e = this.getArguments();
      	fss.addStr(String.valueOf(this._eventID));
      	fss.addStr(this._sourcePath);
       	
       	while(e.hasMoreElements())
       	{
       		WebEvent.Argument arg = (WebEvent.Argument)e.nextElement();
       		if(!StringUtils.isEmpty(arg.getName()) && arg.getValue() != null)
       		{
       			fss.addStr(arg.getName());
       			fss.addStr(arg.getValue());
       		}
       	}
       	return fss.getState();
    }

}
