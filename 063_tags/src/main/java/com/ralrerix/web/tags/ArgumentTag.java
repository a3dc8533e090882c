package com.ralrerix.web.tags;

/**
 * <p>
 * Interface for an argument tag.  An argument tag is an XHTML tag that represents an argument
 * of dynamic method. e.g.
 * <p><p><code>
 * <br>     <a:display method="isValidXrefGroup">
 * <br>        <a:argument name="column" base="listId" value="@{Value}" type="int"/>
 * <br>     </a:display>
 * </code><p>
 * This interface extends the <b>ValuefulTag</b> interface and extends
 * the documentation of that class.
 * <p>
 */
public interface ArgumentTag extends ValuefulTag {

    /**
     * <code>TAG_NAME_ARGUMENT</code> is the String that maps to the argument tag in XHTML.
     */
    public static final String TAG_NAME_ARGUMENT = "argument";
    
    /**
     * <code>ATTR_NAME_BASE_PARAM</code> is the String that maps to the base attribute in XHTML
     * ( <code>&lt;argument base="listId" ... /&gt;</code>)
     */
    public static final String ATTR_NAME_BASE_PARAM = "base";
    
    /**
     * <code>ATTR_NAME_ARG_TYPE</code> is the String that maps to the argument type attribute
     * in XHTML (e.g. <code>&lt;argument type="long" ... /&gt;</code>)
     */
    public static final String ATTR_NAME_ARG_TYPE = "type";
    
    /**
     * <code>VALUE_NAME_TYPE_BOOLEAN</code> is the String that maps to the <code>"boolean"</code>
     * type of objects.
     */
    public static final String VALUE_NAME_TYPE_BOOLEAN = "boolean";
    
    /**
     * <code>VALUE_NAME_TYPE_LONG</code> is the String that maps to the <code>"long"</code>
     * type of objects.
     */
    public static final String VALUE_NAME_TYPE_LONG = "long";
    
    /**
     * <code>VALUE_NAME_TYPE_INTEGER</code> is the String that maps to the <code>"int"</code>
     * type of objects.
     */
    public static final String VALUE_NAME_TYPE_INTEGER = "int";
    
    /**
     * <code>VALUE_NAME_TYPE_STRING</code> is the String that maps to the <code>"string"</code>
     * type of objects.
     * 
     */
    public static final String VALUE_NAME_TYPE_STRING = "string";
    
    /**
     * <code>getType()</code> is a method that returns the argument type for this
     * tag.  (e.g. if <code>&lt;argument type="long" ... /&gt;</code>, getType() would
     * return the class corresponding to the primitive "long" type).
     * @return Class containing the expected argument type
     * @throws TypeUnsupportedException if there is no type information or no
     *          string-class mapping for the looked up type.
     */
    public Class getType() throws TypeUnsupportedException;
    
    /**
     * <code>setType()</code> is a method that sets the argument type for this
     * tag.  (e.g. <code>&lt;argument type="long" ... /&gt;</code> indicates a 
     * long will be expected for this argument)
     * @param type The String type specified in XHTML.  The string-type mapping
     * is enumerated in {@link #VALUE_NAME_TYPE_LONG}, {@link #VALUE_NAME_TYPE_INTEGER} etc.
     */
    public void setType(String type) throws UnmodifiableException;
    
    /**
     * <code>getListName()</code> is a method that returns the name of the list
     * whose first element is the desired value of this argument.  This field
     * is empty if there is no list specified in the argument tag in XHTML
     * ex. <code>&lt;display ...&gt;&lt;argument list="testList" ... /&gt;&lt;/display&gt;</code>
     * @return String containing the list name
     */
    public String getListName();
    
    /**
     * <code>setListName()</code> is a method that sets the name of the list
     * whose first element is to be given as a method argument. (e.g. 
     * <code>&lt;display ...&gt;&lt;argument list="testList" ... /&gt;&lt;/display&gt;</code>)
     * @param listName The name of the list (as specified in an
     *  <code>&lt;init method="CreateList" name="listName" /&gt;</code> element) to
     *  be named as the base list (the first element of which will be passed as the argument).
     */
    public void setListName(String listName) throws UnmodifiableException;
    
    /**
     * <code>getResolvedValue()</code> returns the Object resolved from the principle
     *    argument.
     * @param context The current layout context
     * @return Object resolvedValue
     * @throws ArgumentUnresolvedException if the argument cannot be resolved
     * @throws EmptyListException if the argument points to an empty list of values
     */
    public Object getResolvedValue(LayoutContext context) 
                    throws ArgumentUnresolvedException, EmptyListException ;
}
