package com.ralrerix.web.tags;

import com.ralrerix.utils.log.Level;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.WebBeanFactory;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInput;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.Serializable;
import java.io.StreamCorruptedException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * <p><code>Tag</code> class represents an HTML tagId.  It is mutable by default.
 *
 * WARNING: It uses unsynchronized {@link HashMap} to store attributes.  
 * Do not reuse a {@link Tag} instance throughout the JVM environment.
 */
public class TagImpl 
implements Tag, Serializable 
{
	private static final String CLASS_NAME = TagImpl.class.getName();
    private ArrayList childTags;
    private HashMap attributes;
    private HashMap attributeNames;
    private String nameTag;
    private boolean isCloseReq;
    /**
     * Content is inline unless changed, so no newlines are added by default.
     */
    private boolean isInline = true;
    private boolean sealed = false;
    private Tag rootTag;
    private int lineNumber;
    private boolean isDynamic = false;
    private ArrayList dynamicAttrs;
    private MarkupOutput currentOut;
    private boolean preserveCase = false;

    /*
     * Attributes holding URLs; their values are HTML encoded.
     */
    private static final ArrayList<String> ATTR_REQ_URL_ENCODING = new ArrayList<String>(
        Arrays.asList(
            "action",
            "cite",
            "data",
            "href",
            "src",
            "background",
            "classid",
            "codebase",
            "longdesc",
            "profile"
        )
    );

    /**
     * This list starts empty, so in practice JS encoding comes from the "on" prefix check alone.
     */
    private static final ArrayList<String> ATTR_REQ_JS_ENCODING = new ArrayList<String>();

    /**
     * Any attribute name starting with this prefix, for example "onclick", gets JS-for-attribute
     * encoding.
     */
    private static final String ATTR_JS_PREFIX = "on";

    /**
     * Matching is by exact string, and stored keys are lower case, so the "longDesc" entry here is
     * compared as given.
     */
    private static final ArrayList<String> ATTR_REQ_TOOLTIP_ENCODING = new ArrayList<String>(
        Arrays.asList(
            "title", 
            "alt", 
            "longDesc"
        )
    );

    /**
     * Creates an empty {@link Tag} instance.
     */
    public TagImpl() {
    }

    /**
     * Creates a {@link Tag} instance using the given tagId name.
     *
     * @param  name  (not <code>null</code>) The name of the HTML tagId to be
     *               represented by this instance.
     *
     * @throws  IllegalArgumentException  If the given name is
     *          <code>null</code> or an empty string.
     *
     * @see #getTagName
     */
    public TagImpl(String name) {
        // The name may be left unset by the no-arg constructor. In that case render writes only
        // the children, with no open or close tag.
        checkEmptyString(name, "Tag name can not be null or an empty string.");
        this.nameTag = name;
    }

    /**
     * Appends the given {@link com.ralrerix.web.beans.MarkupOutput} as a
     * child.
     *
     * @param  mo  (not <code>null</code>) The given object.
     *
     * @return  the given {@link com.ralrerix.web.beans.MarkupOutput}
     *
     * @throws  IllegalArgumentException  If the given object is
     *          <code>null</code>.
     * @throws  UnmodifiableException  If this object is read-only.
     *
     * @see #render
     * @see #getContent
     */
    public MarkupOutput addChild(MarkupOutput mo)
            throws UnmodifiableException {
        checkModifiable();
        checkNullObject(mo, "Null MarkupOutput object.");

        currentOut = null;
        getChildrenCollection().add(mo);

        return mo;
    }

    /**
     * Appends a {@link Tag} as a child.
     *
     * @param  s  (not <code>null</code> nor an empty string) The name of a
     *            {@link Tag}.
     *
     * @return  The corresponding {@link Tag}.
     *
     * @throws  IllegalArgumentException  If the name is <code>null</code> or
     *          an empty string.
     * @throws  UnmodifiableException  If this object is read-only.
     *
     * @see #render
     */
    public Tag addChild(String s)
            throws UnmodifiableException {
        checkModifiable();
        checkEmptyString(s, "Null or empty tag name.");

        currentOut = null;

        // This delegates to addChild(Tag), so AttrTag tracking and the currentOut reset happen
        // there as well.
        return addChild(TagsFactory.getInstance().newTag(s));
    }

    /**
     * Appends a {@link Tag} as a child.
     *
     * @param  tag  The given {@link Tag} object.
     *
     * @return  The {@link Tag}.
     *
     * @throws  IllegalArgumentException  If the given {@link Tag} object is
     *          <code>null</code>.
     * @throws  UnmodifiableException  If this object is read-only.
     *
     * @see #render
     */
    public Tag addChild(Tag tag)
            throws UnmodifiableException {
        checkModifiable();
        checkNullObject(tag, "Null Tag object.");

        // Every Tag is kept in the child list, including AttrTags. AttrTags are also recorded in
        // dynamicAttrs, so the attribute pass can find them without scanning all children.
        getChildrenCollection().add(tag);

        // Keep a special collection for dynamic tags
        // It is faster and rendering them first so that
        // other attributes will not override the attributes returned by
        // AttrTag.
        if (tag instanceof AttrTag) {
            getDynamicAttributesCollection().add(tag);
        }

        currentOut = null;

        return tag;
    }

    /**
     * Adds a HTML string as a child.
     *
     * @param  s  (not <code>null</code>) The string.
     *
     * @return  The HTML string.
     *
     * @throws  IllegalArgumentException  If the given string is
     *          <code>null</code>.
     * @throws  UnmodifiableException  If this object is read-only.
     *
     * @see #render
     */
    public String addTextChild(String s)
            throws UnmodifiableException {
        return addTextChild(s, false);
    }

    /**
     * Adds a text string as a child.
     *
     * @param  s  (not <code>null</code>) The string.
     * @param  b  If <code>true</code>, the HTML character entities will be
     *            escaped in the string.  Specifically, ampersands, less-than
     *            signs, and/or greater-than signs will be encoded using
     *            HTML character entities.
     *
     * @return  The HTML string.
     *
     * @throws  IllegalArgumentException  If the given string is
     *          <code>null</code>.
     * @throws  UnmodifiableException  If this object is read-only.
     *
     * @see #render
     */
    public String addTextChild(String s,
                               boolean b)
            throws UnmodifiableException {
        checkModifiable();
        checkNullObject(s, "Null text.");

        String htmlStr = s;

        if (b) {
            // Escaping is done by writing through a fresh MarkupOutput's appendHtml. The escaped
            // string is what gets stored, so it is not escaped again when rendered.
            MarkupOutput mo = WebBeanFactory.getInstance().newMarkupOutput();

            mo.appendHtml(s);
            htmlStr = mo.getCopyAsString();
        }

        // Text is stored as a plain String child and written verbatim by renderChildTags.
        getChildrenCollection().add(htmlStr);

        currentOut = null;

        return htmlStr;
    }

    /**
     * Returns the attribute of this {@link Tag}.
     *
     * @param  s  (not <code>null</code>) The name of the attribute.
     *
     * @return  The attribute of the {@link Tag}.
     *           A <code>null</code> is returned if the given attribute is not
     *           found.
     *
     * @see #setAttribute
     */
    public String getAttribute(String s) {
        // Names are matched case-insensitively because setAttribute stores keys lowered with
        // Locale.ENGLISH. For example, getAttribute("ID") finds a value set as "id".
        return (String) getAttributesCollection().
                get(s.toLowerCase(Locale.ENGLISH));
    }

    /**
     * Returns the {@link com.ralrerix.web.beans.MarkupOutput} of this
     * {@link Tag}.
     *
     * <p>If, currently, the tag has no child or the latest child is not an
     * instance of {@link com.ralrerix.web.beans.MarkupOutput}, it will
     * create a new one as the child of this {@link Tag}.
     *
     * @return  The {@link com.ralrerix.web.beans.MarkupOutput} of this
     *          {@link Tag}.
     *
     * @throws  UnmodifiableException  If this object is read-only.
     *
     * @see #render
     * @see #addChild(com.ralrerix.web.beans.MarkupOutput)
     */
    public MarkupOutput getContent()
            throws UnmodifiableException {
        // currentOut is cleared by every addChild and addTextChild. The following getContent
        // therefore appends a fresh MarkupOutput after the latest child instead of writing into an
        // earlier one, which keeps text in insertion order. For example, getContent(),
        // addChild("br"), getContent() yields three children: MarkupOutput, br, MarkupOutput.
        if (currentOut == null) {
            currentOut = WebBeanFactory.getInstance().newMarkupOutput();

            // The new buffer is added through addChild(MarkupOutput), which resets currentOut to
            // null. It must therefore be assigned again before it is returned here.
            return (MarkupOutput) addChild((MarkupOutput) currentOut);
        } else {
            return currentOut;
        }
    }

    /**
     * Returns the attribute of this {@link Tag}.
     *
     * @return  The attribute.
     */
    public String getCssClass() {
        return (String) getAttributesCollection().get("class");
    }

    /**
     * Returns the <code>id</code> attribute of this {@link Tag}.
     *
     * @return  The <code>id</code> attribute of this {@link Tag}.
     */
    public String getId() {
        return (String) getAttributesCollection().get("id");
    }

    /**
     * Returns the <code>style</code> attribute of this {@link Tag}.
     *
     * @return  The <code>style</code> attribute of this {@link Tag}.
     */
    public String getStyle() {
        return (String) getAttributesCollection().get("style");
    }

    /**
     * Returns the name of this {@link Tag}.
     *
     * @return  The name of this {@link Tag}.
     *
     * @see #setTagName
     */
    public String getTagName() {
        return this.nameTag;
    }

    /**
     * If the {@link Tag} needs a closing tagId, this method returns
     * <code>true</code> regardless whether it has children.
     *
     * @return  <code>true</code> if the {@link Tag} needs a closing tagId.
     */
    public boolean isClosedRequired() {
        return this.isCloseReq;
    }

    /**
     * Returns whether the content of this {@link Tag} is inline.  It is
     * inline by default; otherwise newlines are appended around the content.
     *
     * @return  <code>true</code> if the content of this {@link Tag} is inline.
     *
     * @see #render
     * @see #setIsContentInline
     */
    public boolean isContentInline() {
        return this.isInline;
    }

    /**
     * Renders this {@link Tag} into the given
     * {@link com.ralrerix.web.beans.MarkupOutput}.
     *
     * @param  mo  (not <code>null</code>) The {@link com.ralrerix.web.beans.MarkupOutput}
     *             in which the tag is to be rendered.
     *
     * @see #setIsContentInline
     * @see #isContentInline
     * @see #getContent
     */
    public void render(MarkupOutput mo) {
        try 
        {
            // A null context means every tag prints itself and AttrTags render as ordinary
            // children. A MalformedMethodException is logged instead of propagated.
            render(mo, null);
        }
        catch (MalformedMethodException e) 
        {
            Log.logger.logp(Level.WARNING, CLASS_NAME, "render", "Internal Error", e);
        }
    }

    /**
     * Renders this html tag using the given layout context.
     *
     * @param  mo  (not <code>null</code>) The {@link com.ralrerix.web.beans.MarkupOutput}
     *             in which the tag is to be rendered.
     * 
     * @param  ctx LayoutContext the layout context to be used to render the tag.  May be null.
     * 
     * @throws MalformedMethodException 
     */
    public void render(MarkupOutput mo, LayoutContext ctx) throws MalformedMethodException {
        checkNullObject(mo, "Null MarkupOutput object");

        // The hooks run in a fixed order: doStartTag runs before any output, and doEndTag runs
        // after the close tag. Subclasses rely on this to set up and tear down state around the
        // whole element.
        doStartTag(ctx);
        renderOpenTag(mo, ctx);
        renderChildTags(mo, ctx);
        renderCloseTag(mo, ctx);
        doEndTag(ctx);
    }
    
    /**
     * Iterates through the child tags and renders them.  
     * @param mo the output to render into.
     * @param ctx the layout context to use for the rendering, if null, no layoutctx is used.
     * @throws MalformedMethodException 
     */
    protected void renderChildTags(MarkupOutput mo, LayoutContext ctx) throws MalformedMethodException { 
        // Children are handled in two modes. When the context excludes static tags, only
        // non-AttrTag Tag children are rendered, and strings and MarkupOutputs are dropped.
        // Otherwise everything is written in insertion order.
        if (!hasChildTags()) {
            return;
        }
        
        // Only child tags are rendered when static content is excluded
        if (isDynamicOnly(ctx)) {
            for (int i = 0 ; i < childTags.size() ; i++) {
                Object objChild = childTags.get(i);
                if (objChild instanceof Tag){
                    if (!(objChild instanceof AttrTag)) {
                        ((Tag)objChild).render(mo, ctx);
                    }
                } 
            }
        } else {
            for (int i = 0 ; i < childTags.size() ; i++) {
                Object objChild = childTags.get(i);
                if (objChild instanceof Tag){
                    // AttrTag children are skipped only when a context is given, because they are
                    // evaluated as attributes in that case. With a null context they render like
                    // ordinary tags.
                    if (ctx == null || !(objChild instanceof AttrTag)) {
                        // In non-inline mode a newline is written before each Tag child, but not
                        // before text or MarkupOutput children.
                        if (!isInline) {
                            mo.append("\n");
                        }
                        
                        ((Tag)objChild).render(mo, ctx);
                    }
                } else {               
                    if (objChild instanceof MarkupOutput) {
                        mo.append((MarkupOutput)objChild);
                    } else {
                        // Any child that is neither a Tag nor a MarkupOutput is assumed to be a
                        // String, as addTextChild stores it.
                        mo.append((String)objChild);
                    }
                } 
            }
        }
    }
  
    /**
     * Tells if this tag is to be rendered with a close tag.
     * Subclasses for example may want to always have a close tag even if there are no child elements.  
     * For instance, script tags should always compile to 
     * <script></script> even if there are no child elements, 
     * so they would overide this method to return true.
     * 
     * @return true if the tag's close tag should be rendered.
     */
    protected boolean shouldCloseTag() {
        // The close tag is written when it is forced or when there is at least one child. For
        // example, an empty "br" renders as "<br/>", while an empty "div" with the flag set
        // renders as "<div></div>".
        return isCloseReq || hasChildTags();
    }
 
    /**
     * This method does any work at the end of render tag().
     * TagImpl implementation of this method does nothing, but it is meant
     * to be overriden by subclasses if they need to do any special work
     * at the end of render() of their tag.
     */
    public void doEndTag(LayoutContext ctx) {}
    
    /**
     * This method does any work at the beginning of render tag().
     * TagImpl implementation of this method does nothing, but it is meant
     * to be overriden by subclasses if they need to do any special work
     * at the begnning of render() of their tag.
     */
    public void doStartTag(LayoutContext ctx) {}
 
    /** 
     * Renders the open form element of an html form.  Renders a tag which is painted at the 
     * beginning of a form.  For instance, in a &lt;div&gt;&lt;/div&gt;&lt;br&gt; form, the
     * &lt;div&gt; is the open tag.
     *
     * @param  mo  (not <code>null</code>) The {@link com.ralrerix.web.beans.MarkupOutput}
     *             in which the open tag is to be rendered.
     *
     * @see #render
     * @see #renderCloseTag
     */    
    public void renderOpenTag(MarkupOutput mo) {
        try {
            renderOpenTag(mo, null);
        }
        catch (MalformedMethodException e) {
            Log.logger.logp(Level.WARNING, CLASS_NAME, "renderOpenTag", "Internal Error", e);        
        }
    }
    
    /**
     * This renders the html tag at the end of the form.  For instance, if you are painting a
     * html table, the &lt;/table&gt; element terminates the form.
     * This method would render only that portion of the form.
     * 
     * @param mo the {@link MarkupOutput} in which the close tag is to be rendered.
     */
    public void renderCloseTag(MarkupOutput mo) {
         renderCloseTag(mo, null);
    }

    /**
     * This renders the close tag of the form.  Allows the caller to pass the {@link LayoutContext} to 
     * use for the rendering.  The LayoutContext is used to determine what elements are dynamic and should
     * be rendered. 
     * @param mo the output to render into.
     * @param ctx the layout context, or null if none.
     */
    public void renderCloseTag(MarkupOutput mo, LayoutContext ctx) {
        checkNullObject(mo, "Null MarkupOutput object");
        
        // No close tag when static tags are excluded.
        if (isDynamicOnly(ctx)){
            return;
        }
        
        // The conditions must mirror renderOpenTag, or an open tag could be left unclosed. A tag
        // that is dynamic under a context prints neither tag, and a missing or empty name prints
        // neither.
        if (shouldPrintSelf(ctx) && shouldCloseTag() && nameTag != null && nameTag.length() > 0){
            mo.append("</");
            if (preserveCase) {
                mo.append(nameTag);
            } else {
                // Tag names are lowered with the default locale, while attribute keys are lowered
                // with Locale.ENGLISH.
                mo.append(nameTag.toLowerCase(Locale.getDefault()));
            }
            mo.append(">");
        }
    }
    
    /**
     * Determine if this tag should print out itself or its body.  
     * @param ctx the layout context, or null if none.
     * @return true if the tag itself should be printed.
     */
    private boolean shouldPrintSelf(LayoutContext ctx) {
        // Under a layout context a dynamic tag renders only its body; with a null context every
        // tag prints itself.
        return ctx==null || !isDynamic();
    }
    
    /**
     * Sets the attribute of this {@link Tag}.  If the value is
     * <code>null</code>, the attribute will be removed.
     *
     * @param  name  (not <code>null</code> nor an empty string) The name of the
     *               attribute.
     * @param  value  The value of the attribute.
     *
     * @throws  IllegalArgumentException  If the name is <code>null</code> or
     *          an empty string.
     * @throws  UnmodifiableException  If this object is read-only.
     *
     * @see #getAttribute
     * @see #removeAttribute
     */
    public void setAttribute(String name,
                             String value)
            throws UnmodifiableException {
        checkModifiable();
        checkEmptyString(name, "Null or empty attribute name.");

        // A null value removes the attribute rather than storing null, so a bare attribute name
        // cannot be created through this method.
        if (value == null) {
            removeAttribute(name);
        } else {
            // Two maps are keyed by the lower-cased name: one holds the value, and one holds the
            // original spelling for case-preserving output. Setting "ID" after "id" replaces both
            // entries.
            getAttributeNamesCollection().put(name.toLowerCase(Locale.ENGLISH), name);
            getAttributesCollection().put(name.toLowerCase(Locale.ENGLISH), value);
        }
    }

    /**
     * Sets the attributes to a {@link Tag} using the <i>key</i> as the
     * attribute name and the <i>value</i> as the attribute value.
     *
     * @param  map  The list of attributes as a {@link Map} object.
     *
     * @throws  UnmodifiableException  If this object is read-only.
     *
     * @see #setAttribute
     */
    public void setAttributes(Map map) {
        if (map == null) {
            return;
        }
        // Each entry goes through setAttribute, so keys are lower-cased, a null value removes the
        // attribute, and the sealed check applies before the first change. Keys and values are
        // converted with toString().
        for (Iterator iter = map.entrySet().iterator(); iter.hasNext();) {
            Map.Entry e = (Map.Entry) iter.next();
            if (e.getValue() == null) {
                setAttribute(e.getKey().toString(), null);
            } else {
                setAttribute(e.getKey().toString(), e.getValue().toString());
            }
        }
    }

    /**
     * Sets the <code>class</code> attribute of this {@link Tag}.
     *
     * @param  cls  The name of the class.
     *
     * @see #setAttribute
     */
    public void setCssClass(String cls) throws UnmodifiableException {
        setAttribute("class", cls);
    }

    /**
     * Sets the <code>id</code> attribute of this {@link Tag}.
     *
     * @param  id  (not <code>null</code>) The <code>id</code> of this
     *             {@link Tag}.
     *
     * @see #setAttribute
     */
    public void setId(String id) throws UnmodifiableException {
        // The same value also goes into "name", so setting or clearing the id affects both
        // attributes.
        setAttribute("id", id);
        setAttribute("name", id);
    }

    /**
     * Indicates that this {@link Tag} needs a closing tagId regardless
     * whether or not it has children.  It is <code>false</code> by default.
     *
     * @param  b  If <code>true</code>, a closing tagId will be inserted
     *            automatically.
     */
    public void setIsClosedRequired(boolean b)
            throws UnmodifiableException {
        checkModifiable();
        this.isCloseReq = b;
    }

    /**
     * Indicates whether the content of a {@link Tag} is inline.
     *
     * @param  b  <code>true</code> if the content of a {@link Tag} is inline.
     * @see #render
     */
    public void setIsContentInline(boolean b)
            throws UnmodifiableException {
        checkModifiable();
        this.isInline = b;
    }

    /**
     * Sets the <code>style</code> attribute of this {@link Tag}.
     *
     * @param  style  (not <code>null</code>) Specifies the style of
     *                {@link Tag}.
     *
     * @see #setAttribute
     */
    public void setStyle(String style) throws UnmodifiableException {
        setAttribute("style", style);
    }

    /**
     * Sets the name of this {@link Tag}.
     *
     * @param  name  (not <code>null</code> nor an empty string) The name of the
     *               {@link Tag}.
     *
     * @see #getTagName
     */
    public void setTagName(String name) throws UnmodifiableException {
        checkModifiable();
        checkEmptyString(name, "Null or empty tag name.");
        this.nameTag = name;
    }

    /**
     * Sets this {@link Tag} to be read-only.  By default, it is
     * <code>false</code>.
     *
     * @see #getSealed
     */
    public void setSealed() {
        // Sealing is one-way in this class; no method clears the flag. Afterwards every method
        // that calls checkModifiable throws.
        this.sealed = true;
    }

    /**
     * Returns whether this {@link Tag} is read-only.
     *
     * @return  <code>true</code> if this {@link Tag} is read-only.
     *
     * @see #setSealed
     */
    public boolean getSealed() {
        return this.sealed;
    }

    /**
     * Returns the root whole {@link Tag} (not the direct parent {@link Tag}).
     *
     * @return  The root whole {@link Tag}.
     *
     * @see #setRootTag
     */
    public Tag getRootTag() {
        return this.rootTag;
    }

    /**
     * Sets the root whole {@link Tag}.
     *
     * @param  rootTag  The root {@link Tag} that defines the page.
     *
     * @see #getRootTag
     */
    public void setRootTag(Tag rootTag) throws UnmodifiableException {
        checkModifiable();
        this.rootTag = rootTag;
    }

    /**
     * Returns the line number where the {@link Tag} is defined.
     *
     * @return  The line number of the {@link Tag}.
     *
     * @see #setLineNumber
     */
    public int getLineNumber() {
        return this.lineNumber;
    }

    /**
     * Sets the line number where the {@link Tag} is defined.
     *
     * @param  lineNum  The line number of the {@link Tag}.
     *
     * @see #getLineNumber
     */
    public void setLineNumber(int lineNum) throws UnmodifiableException {
        checkModifiable();
        this.lineNumber = lineNum;
    }

    /**
     * Returns whether this {@link Tag} is dynamic or not.
     *
     * @return  <code>true</code> if the {@link Tag} is dynamic.
     *
     * @see #setDynamic
     */
    public boolean isDynamic() {
        return this.isDynamic;
    }

    /**
     * Sets this {@link Tag} as dynamic.
     *
     * <p>You cannot change the <code>isDynamic</code> flag if this object is
     * read-only.
     *
     * @param  b  If <code>true</code>, this {@link Tag} will be dynamic.
     *
     * @see #isDynamic
     */
    public void setDynamic(boolean b) throws UnmodifiableException {
        checkModifiable();
        this.isDynamic = b;
    }

    /**
     * Returns the enumeration of this {@link Tag}'s children.
     *
     * @return  The enumeration of this {@link Tag}'s children.
     *
     * @see #getAttributeNames
     */
    public Enumeration getChildren() {
        if (hasChildTags()) {
            // The enumeration is backed by the live child list.
            return Collections.enumeration(childTags);
        } else {
            return Collections.enumeration(Collections.EMPTY_SET);
        }
    }

    /**
     * Returns the enumeration of this {@link Tag}'s attributes.
     *
     * @return  The enumeration of this {@link Tag}'s attributes.
     *
     * @see #getChildren
     */
    public Enumeration getAttributeNames() {
        if (hasAttributes()) {
            // Names come from the value map, whose keys are lower case, not the original spelling.
            return Collections.enumeration(attributes.keySet());
        } else {
            return Collections.enumeration(Collections.EMPTY_SET);
        }
    }

    /**
     * Returns the error message to report for the given {@link Tag}.
     * This implementation returns the message unchanged.
     *
     * @return  The description of the error.
     */
    public String generateErrorMessage(Tag tag, String errorMessage) {
        return errorMessage;
    }

    /**
     * Replaces the content of this {@link Tag} by the content of the given
     * {@link Tag}.  The given {@link Tag} remains unchanged.
     * @param  tag  (not <code>null</code>) The source {@link Tag}.
     */
    public void replaceContent(Tag tag) {
        Enumeration children = tag.getChildren();
        // The child list is replaced by a new list rather than cleared, so an Enumeration taken
        // earlier from getChildren still sees the old children.
        childTags = new ArrayList();
        while (children.hasMoreElements()) {
            Object obj = children.nextElement();
            if (obj instanceof Tag) {
                // Tag children are deep-copied so that the source tag stays unchanged.
                // MarkupOutput children are added as the same instances and so are shared. Any
                // other child type, such as a text String, raises IllegalArgumentException.
                addChild(((Tag)obj).getDeepCopy());
            } else if (obj instanceof MarkupOutput) {
                addChild((MarkupOutput)obj);
            } else {
            	throw new IllegalArgumentException("Invalid child in replaceContent");
            }
        }
    }

    /**
     * Returns a copy of this {@link Tag}, made by serializing and
     * deserializing it.
     *
     * @return  (not <code>null</code>) A new instance of this {@link Tag}.
     */
    public Tag getDeepCopy() {
        // The copy is made by serializing this object, so every child, MarkupOutput, AttrTag and
        // the rootTag must be Serializable. Because rootTag is an ordinary field, the whole tree
        // it points to is copied along with this tag. The sealed flag, the case mode and the line
        // number are copied as well. Any IOException or ClassNotFoundException is logged and
        // rethrown as an unchecked RuntimeException.
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            ObjectOutput out = null;
            out = new ObjectOutputStream(bos);
            out.writeObject(this);
            byte[] objBuf = bos.toByteArray();
            out.close();
            ByteArrayInputStream bis = new ByteArrayInputStream(objBuf);
            // Deserialization uses the custom stream so that the primitive type names that fail to
            // resolve can still be read back.
            ObjectInput in = new CustomObjectInputStream(bis);
            Tag newObj = null;
            newObj = (Tag) in.readObject();
            in.close();
            return newObj;
        } catch (ClassNotFoundException cnfe) {
			Log.logger.logp(Level.SEVERE, CLASS_NAME, "getDeepCopy", "EXCEPTION", cnfe);
            throw new RuntimeException(cnfe.getMessage());
        } catch (IOException ioe) {
			Log.logger.logp(Level.SEVERE, CLASS_NAME, "getDeepCopy", "EXCEPTION", ioe);
            throw new RuntimeException(ioe.getMessage());
        }
    }

    public void setPreserveCase(boolean isPreserveCase) {
        preserveCase = isPreserveCase;
    }

    public boolean getPreserveCase() {
        return preserveCase;
    }

    /**
     * Returns the list of children. Creates one if this {@link Tag} has no
     * child.
     *
     * @return  (not <code>null</code>)List of children tags
     */
    protected List getChildrenCollection() {
        // The collections are created lazily, so the fields may be null. Code that reads the
        // fields directly must test them first, as hasChildTags and hasAttributes do.
        if (childTags == null) {
            childTags = new ArrayList();
        }
        return childTags;
    }

    /**
     * Returns the map of attributes.  Creates one if this {@link Tag} has no
     * attribute map yet.
     * 
     * @return  (not <code>null</code>) Map of attributes
     */
    protected Map getAttributesCollection() {
        if (attributes == null) {
            attributes = new HashMap();
        }
        return attributes;
    }
    
    /**
     * Returns a hash map keeping track of the unmodified attribute names.  If a tag changed "id" to be named
     * "ID", this map will have "id"->"ID" in it.
     * @return (not <code>null</code>) Map of lower case names to original names
     */
    protected Map getAttributeNamesCollection() {
        if (attributeNames == null) {
            attributeNames = new HashMap();
        }

        return attributeNames;
    }

    /**
     * Returns the list of dynamic attributes.  Creates one if there is no
     * such collection yet.
     *
     * @return  (not <code>null</code>) The list of dynamic attributes.
     */
    protected List getDynamicAttributesCollection() {
        if (dynamicAttrs == null) {
            dynamicAttrs = new ArrayList();
        }
        return dynamicAttrs;
    }

    public void renderOpenTag(MarkupOutput mo, LayoutContext ctx) throws MalformedMethodException {
        // This is skipped for a dynamic tag under a context and whenever static tags are excluded,
        // so that it agrees with renderCloseTag.
        if (shouldPrintSelf(ctx) && !isDynamicOnly(ctx)) {
            if (nameTag != null && nameTag.length() > 0){
                mo.append("<");        // Start of a tagId
                if (preserveCase) {
                    mo.append(nameTag);
                } else {
                    mo.append(nameTag.toLowerCase(Locale.getDefault()));
                }

                renderAllAttributes(mo, ctx); // Attributes

                // shouldCloseTag decides self-closing here. It must match the close-tag decision,
                // or the output would contain both "/>" and a "</name>".
                if (!shouldCloseTag()) {
                    mo.append("/>");  // "<tagId/>"
                } else {
                    mo.append(">");   // "<tagId>"
                }

                if (!isInline) {
                    mo.append("\n");
                }
            }
        }
    }
    
    /**
     * Tells whether the layout context excludes static tags.
     * @return true if only dynamic tags should be rendered.
     */
    private boolean isDynamicOnly(LayoutContext ctx) {
        // A null context never excludes anything.
        return ctx != null && ctx.excludeStaticTags();
    }    
    
  /**
   * Throws an {@link IllegalArgumentException} if the given object is
   * <code>null</code>.
   *
   * @param  o  The given object.
   * @param  exceptionMessage  (not <code>null</code>) The description of
   *                           exception.
   *
   * @throws  IllegalArgumentException  If the given object is
   *          <code>null</code>.
   */
    protected void checkNullObject(Object o,
                                   String exceptionMessage)
            throws IllegalArgumentException {
        // Each validation failure is logged at SEVERE before the exception is thrown.
        if (null == o) {
			final IllegalArgumentException iae = new IllegalArgumentException(exceptionMessage);
			Log.logger.logp(Level.SEVERE, CLASS_NAME, "checkNullObject", "EXCEPTION", iae);
            throw iae;
        }
    }

  /**
   * Throws an {@link IllegalArgumentException} if the given string is
   * <code>null</code> or an empty string.
   *
   * @param  s  (not <code>null</code> nor an empty string) The given string.
   * @param  exceptionMessage  (not <code>null</code>) The description of
   *                           exception.
   *
   * @throws  IllegalArgumentException  If the given string is
   *          <code>null</code> or an empty string.
   */
    protected void checkEmptyString(String s,
                                    String exceptionMessage)
            throws IllegalArgumentException {
        if (null == s || s.length() == 0) {
			final IllegalArgumentException iae = new IllegalArgumentException(exceptionMessage);
			Log.logger.logp(Level.SEVERE, CLASS_NAME, "checkEmptyString", "EXCEPTION", iae);
            throw iae;
        }
    }

    /**
   * Throws {@link UnmodifiableException} if this object is read-only.
   *
   * @throws  UnmodifiableException  If this object is read-only.
   */
    protected void checkModifiable()
            throws UnmodifiableException {
        if (this.sealed) {
			final UnmodifiableException ue = new UnmodifiableException("Read-only mode.");
			Log.logger.logp(Level.SEVERE, CLASS_NAME, "checkModifiable", "EXCEPTION", ue);
            throw ue;
        }
    }

    /**
     * Remove the attribute specified.
     *
     * @param  a  (not <code>null</code> nor an empty string) The name of an
     *            attribute.
     */
    protected void removeAttribute(String a) {
        // An empty or null name throws even when there are no attributes. Removal uses the same
        // lower-cased key as setAttribute.
        checkEmptyString(a, "Null or empty attribute name.");
        if (hasAttributes()) {
            Map atts = getAttributesCollection();
            Map attNames = getAttributeNamesCollection();
            String a1 = a.toLowerCase(Locale.ENGLISH);
            
            atts.remove(a1);
            attNames.remove(a1);
        }
    }

    /**
     * Sets the value of the <code>isDynamic</code> flag.
     *
     * @param  b  If <code>true</code>, this {@link Tag} will be dynamic.
     */
    protected void setDynamicInternal(boolean b) {
        // Unlike setDynamic, this bypasses the sealed check.
        this.isDynamic = b;
    }

    private boolean hasChildTags() {
        return childTags != null && childTags.size() > 0;
    }

    private boolean hasAttributes() {
        return attributes != null && attributes.size() > 0;
    }

    private boolean hasDynamicAttributes() {
        return dynamicAttrs != null && dynamicAttrs.size() > 0;
    }

    private void renderStaticAttributesOnly(MarkupOutput mo) {
        // Ignore dynamicAttrs for the moment
        if (hasAttributes()) {
            renderAttribute(mo, getAttributesCollection());
        }
    }

    /**
     * Dynamic attributes come from the AttrTag children, and they are evaluated only when a layout
     * context is given. With a null context only the static attribute map is written, so a call
     * through render(mo) never invokes an AttrTag. When several AttrTag children return maps, the
     * first map's entries win and later maps only add names not yet present. A single-name AttrTag
     * instead puts its value over any earlier entry of that name. Static attributes fill in only
     * the names no AttrTag produced.
     */
    protected void renderAllAttributes(MarkupOutput mo, LayoutContext ctx) throws MalformedMethodException {
        if (hasDynamicAttributes() && ctx != null) {
            List rawDynAttrs = getDynamicAttributesCollection();
            Map dynamicAttrs = null;
            AttrTag dattr = null;
            for (int i = 0, n = rawDynAttrs.size(); i < n; ++i) {
                try {
                    dattr = (AttrTag) rawDynAttrs.get(i);

                    Object value = dattr.invokeMethod(mo, ctx);
                    if (value != null) {
                        // A null attribute name marks an AttrTag that supplies several attributes
                        // at once, so its result must be a Map. A named AttrTag must return a
                        // single value, which is rendered with toString().
                        if (dattr.getAttributeName() == null) {// Multiple attribute
                            if(!(value instanceof Map)) {
                                MalformedMethodException mme= new MalformedMethodException(
    								generateErrorMessage((Tag) dattr,
                                                         "Invocation method should return a java.util.Map."));
                                Log.logger.logp(Level.SEVERE, CLASS_NAME, "renderAllAttributes", "EXCEPTION", mme);
                                throw mme;
                            }
                            // The first map returned is used as the accumulator itself rather than
                            // copied, so the merges below write into the map the AttrTag returned.
                            if (dynamicAttrs == null) {
                                dynamicAttrs = (Map) value;
                            } else {
                                // Merge the two maps
                                mergeAttributes(dynamicAttrs, (Map) value, dattr);
                            }
                        } else
                        {
                            if(value instanceof Map)
                            {
                                MalformedMethodException mme= new MalformedMethodException(generateErrorMessage((Tag) dattr, "Invocation method should not return a java.util.Map."));
                                Log.logger.logp(Level.SEVERE, CLASS_NAME, "renderAllAttributes", "EXCEPTION", mme);
                                throw mme;
                            }
                            if (dynamicAttrs == null) {
                                dynamicAttrs = new HashMap();
                            }
                            dynamicAttrs.put(dattr.getAttributeName(), value.toString());
                        }
                    }
                } catch (EmptyListException e) {
                  // Skip this attribute.
                }
            }
            // When every AttrTag returned null or was skipped, nothing dynamic remains and only
            // the static attributes are written.
            if (dynamicAttrs != null) {
                // Merge the two maps, lower case keys if needed
                if (!preserveCase) {
                    dynamicAttrs = convertToLowerCaseKey(dynamicAttrs);
                }
                mergeStaticAttributes(dynamicAttrs);
                renderAttribute(mo, dynamicAttrs);
            } else {
                renderStaticAttributesOnly(mo);
            }
        } else {
            // No dynamic attributes
            renderStaticAttributesOnly(mo);
        }
    }

    /**
     * Entries already in map1 are kept and only missing names are added, so earlier AttrTags take
     * precedence. Every key of map2 must be a String, otherwise a MalformedMethodException is
     * thrown; the keys of the first map returned are not checked here.
     */
    private void mergeAttributes(Map map1,
                                 Map map2, AttrTag ctx)
            throws MalformedMethodException {
        for (Iterator iter = map2.entrySet().iterator(); iter.hasNext();) {
            Map.Entry entry = (Map.Entry) iter.next();
            if (!(entry.getKey() instanceof String)) {
				final MalformedMethodException mme = new MalformedMethodException(
					generateErrorMessage(ctx, 
						"Keys in the returned Map should be java.lang.String: " + entry.getKey().getClass()));
				Log.logger.logp(Level.SEVERE, CLASS_NAME, "mergeAttributes", "EXCEPTION", mme);
                throw mme;
            }
            if (!map1.containsKey(entry.getKey())) {
                map1.put(entry.getKey(), entry.getValue());
            }
        }
    }

    /**
     * Adds each static attribute only when map1 has no entry of that name, so a dynamic value
     * overrides a static one of the same name.
     */
    private void mergeStaticAttributes(Map map1) {
        // Dynamic values win over static ones
        if (hasAttributes()) {
            for (Iterator iter = attributes.keySet().iterator(); iter.
                    hasNext();) {
                String attrName = (String) iter.next();
                if (!map1.containsKey(attrName)) {
                    map1.put(attrName, attributes.get(attrName));
                }
            }
        }
    }

    /**
     * Writes each entry as a space, the name, and then ="value" with the value encoded by its
     * kind. An entry with a null value is written as a bare name, for example " checked".
     */
    private void renderAttribute(MarkupOutput mo, Map collection) 
    {
        Iterator iter = collection.entrySet().iterator();

        Object nextObj = null;
        String key = "";
        String value = "";
        Map namesMap = getAttributeNamesCollection();

        while (iter.hasNext()) 
        {
            nextObj = iter.next();
            key = (String) ((Map.Entry) nextObj).getKey();
            value = (String) ((Map.Entry) nextObj).getValue();
            mo.append(" ");        // Html tagId, attribute name separator.

            // Stored keys are lower case. In case-preserving mode the spelling given to
            // setAttribute is used instead, when one was recorded; otherwise the key is written as
            // it is.
            if (preserveCase && namesMap.get(key) != null) {
                mo.appendHtml(namesMap.get(key).toString());
            } else {
                mo.appendHtml(key);
            }
            
            // Attribute names without values.
            if (value != null) {
                // Render attribute.
                mo.append("=\"");

                // require additional encoding
                if (ATTR_REQ_URL_ENCODING.contains(key)) {
                    // URL-bearing attributes are only HTML encoded, so the value is written as
                    // given apart from entity escaping.
                    mo.appendHtml(value);
                } else if (key.startsWith(ATTR_JS_PREFIX) || ATTR_REQ_JS_ENCODING.contains(key)) {
                    // These are the attributes that correspond to an event and its JScript response.
                    // Example: <a ... onclick="location.href='http://...'" ..>
                    
                    // This specially encoded string contains the html-encoding AND escaping to prevent
                    // TWO ways malicious JS can be introduced.
                    // 1- Stored form input that ends up in the generated content
                    // 2- Reflected form input that ends up in the generated content
                    mo.appendJSForAttribute(value);
                } else if (ATTR_REQ_TOOLTIP_ENCODING.contains(key)) {
                        // Tooltip text gets its own encoding
                        mo.appendHtmlAttributeTooltip(value);
                }                else { // HTML Encode
                    // Every attribute not matched by the lists above, including "style", gets
                    // plain HTML encoding.
                    mo.appendHtml(new StringBuilder(value));
                }
                
                mo.append("\"");
            } // end attribute /w value
        }
    }

    // Need to convert keys to lower case when custom tag libraries don't preserve case
    private Map convertToLowerCaseKey(Map dynamicAttrs) 
    {
        // If two keys differ only in case, for example "ID" and "id", they collapse into one
        // entry, and whichever the iteration reaches last wins.
        Map mLC = new HashMap();
    
        Iterator iter = dynamicAttrs.entrySet().iterator();

        Object nextObj = null;
        String key = "";
        String value = "";

        while (iter.hasNext()) 
        {
            nextObj = iter.next();
            key = (String) ((Map.Entry) nextObj).getKey();
            value = (String) ((Map.Entry) nextObj).getValue();
        
            mLC.put(key.toLowerCase(Locale.ENGLISH), value);
        }

        return mLC;
    }

    // use a custom object deserializer that falls back to primitive classes
    private static class CustomObjectInputStream extends ObjectInputStream {
		private static final String CLASS_NAME = CustomObjectInputStream.class.getName();

		public CustomObjectInputStream(InputStream in)
                throws IOException, StreamCorruptedException {
            super(in);
        }

        /**
         * This first tries the normal class lookup; the primitive fallback below is reached only
         * after a ClassNotFoundException, which is logged at WARNING.
         */
        public Class resolveClass(ObjectStreamClass v)
                throws ClassNotFoundException, IOException {
            try {
                return super.resolveClass(v);
            } catch (ClassNotFoundException e) {
    			Log.logger.logp(Level.WARNING, CLASS_NAME, "resolveClass", "Class not found: " + e.toString());

                // Only "int", "long" and "boolean" are mapped to their primitive classes. Any
                // other class that cannot be found still fails with the original exception.
                if (v.getName().equals("int")) {
                    return int.class;
                } else if (v.getName().equals("long")) {
                    return long.class;
                } else if (v.getName().equals("boolean")) {
                    return boolean.class;
                } else {
                    throw e;
                }
            }
        }
    }

    @Override
    public void removeChildren() {
        // Only the child list is cleared; attributes are untouched.
        if (hasChildTags()) {
            this.getChildrenCollection().clear();
        } 
    }
}
