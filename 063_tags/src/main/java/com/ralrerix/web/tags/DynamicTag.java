package com.ralrerix.web.tags;

import com.ralrerix.web.beans.MarkupOutput;

import java.util.Enumeration;

/**
 * <code>DynamicTags</code> are XHTML tags constructed by doing
 * data member injection and method injection on objects available to 
 * the layout context. This interface extends the <code>Tag</code> interface
 * and extends the documentation of that class.
 * <p>
 */
public interface DynamicTag extends Tag {

    /**
     * Method base attribute name.
     */
    public static final String ATTR_NAME_METHOD_BASE = "base";

    /**
     * Method attribute name.
     */
    public static final String ATTR_NAME_METHOD = "method";

    /**
     * Name attribute name.
     */
    public static final String ATTR_NAME_NAME = "name";

    /**
     * Method source bean name.
     */
    public static final String METHOD_SOURCE_BEAN_NAME = "bean";

    /**
     * Method source tranform name.
     */
    public static final String METHOD_SOURCE_TRANSFORM_NAME = "transform";

    /**
     * The method source type "bean".
     */
    public static final int METHOD_SOURCE_BEAN = 1;

    /**
     * The method source type "transform".
     */
    public static final int METHOD_SOURCE_TRANSFORM = 2;

    /**
     * The method source type "object". This is really
     * an internal type used to indicate that the object
     * the tag defines is the base for the next level tag.
     */
    public static final int METHOD_SOURCE_OBJECT = 3;

    /**
     * <code>getMethodName()</code> returns the method name that corresponds to <code>&lt;init ... method="name" ... /&gt;</code>. Note that all
     * methods are instance methods that optionally accept arguments specified
     * as <code>arguments</code> or in <code>init-params</code>.
     * @return a String containing the method name
     */
    public String getMethodName();

    /**
     * <code>setMethodName()</code> is a method that sets the method name for this
     * tag
     * @param method The method name specified in XHTML (e.g. <code>&lt;init method="getInt" ... &gt;</code>)
     */
    public void setMethodName(String method) throws UnmodifiableException;

    /**
     * <code>getArguments()</code> returns an enumeration of Argument object (containing 
     * the specified arguments in order of appearance.
     * @return an enumeration of {@link ArgumentTag} objects
     * corresponding to the <code>arguments</code> used to construct this
     * method call. 
     */
    public Enumeration getArguments();

    /**
     * <code>addArgument()</code> adds an argument parameter to this tag (in order of
     * appearance).
     * @param arg The arg object to be equivalent to
     * <code>&lt;argument type=" ... " name=" ... " /&gt;</code>
     */
    public void addArgument(ArgumentTag arg) throws UnmodifiableException;

    /**
     * <code>addOnException()</code> adds the an exception handling element to the 
     * tag (<code>&lt;onException&gt;</code>).
     * Like ArgumentTags, multiple OnExceptions may be nested in a
     * DynamicTag object, and will be resolved in order.  The first OnException
     * tag resolving to a set content will be treated as the alternative content 
     * for this dynamic tag.
     * @param oe The {@link OnExceptionTag} object to be equivalent to
     * <code>&lt;onException&gt;error msg&lt;/onException&gt;</code>
     */
    public void addOnException(OnExceptionTag oe) throws UnmodifiableException;

    /**
     * <code>getOnExceptions()</code> returns an enumeration of OnExceptions
     * (wrapped in {@link OnExceptionTag} objects,
     * representing the alternative marked up text to substitute for the tag content if
     * an exception occurs)
     * content in this dynamic tag.
     * @return The alternative text marked up enclosed in <code>&lt;onException&gt;&lt;/onException&gt;</code>
     */
    public Enumeration getOnExceptions();

    /**
     * <code>getMethodSource()</code> is a method that returns flag containing the
     * source of the method for this tag.  The method-source is an
     * <code>int</code> constant that corresponds to the direct source of the method
     * (e.g. <code>&lt;display&gt; = METHOD_SOURCE_TRANSFORM</code> because 
     * <code>&lt;transform&gt;.elem_name == METHOD_SOURCE_TRANSFORM</code>)
     * @return The method source, one of the <code>METHOD_SOURCE_*</code> constants
     */
    public int getMethodSource();

    /**
     * <code>setMethodSource()</code> is a method that sets the source object for
     * this tag's method call (e.g. <code>&lt;init bean="testsBean" ... /&gt;</code>).
     * @param methodSource the name of the element to source the base method
     * (e.g. if this tag is nested in a <code>&lt;transform base=" ... " /&gt;</code> base
     * then the <code>methodSource</code> parameter should equal <code>METHOD_SOURCE_TRANSFORM</code>).
     */
    public void setMethodSource(String methodSource) throws UnmodifiableException;

    /**
     * <code>invokeMethod()</code> returns the result of invoking the method for this
     * tag 
     * @param out    The MarkupOutput for writing any text that needs to be directly written out
     * @param lc The context for reflection of the individual level 
     * @return The value of invoking the method on the method base object
     * @throws MalformedMethodException if no base object corresponding
     * to the base name has been defined or is of the wrong type, if the method
     * called returns an object which is not convertible to a String, or
     * if the method signature does not match the given arguments
     * @throws EmptyListException if a null pointer to a list was passed as the DynamicTag value.
     */
    public Object invokeMethod(MarkupOutput out, LayoutContext lc) throws MalformedMethodException, EmptyListException;

}
