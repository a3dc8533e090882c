package com.ralrerix.web.tags;

import com.ralrerix.web.beans.MarkupOutput;

import java.util.Enumeration;
import java.util.Map;

/**
 * <p><code>Tag</code> class represents an HTML tagId.  It is mutable by default.
 */
public interface Tag extends EnumHTMLTags {

    /**
     * Appends the given {@link com.ralrerix.web.beans.MarkupOutput} as a
     * child.
     *
     * @param  mo  The given object.
     *
     * @return  The {@link com.ralrerix.web.beans.MarkupOutput}.
     *
     * @throws  IllegalArgumentException  If the given object is
     *          <code>null</code>.
     * @throws  UnmodifiableException  If this object is read-only.
     */
    public MarkupOutput addChild(MarkupOutput mo) throws UnmodifiableException;

    /**
     * Appends a {@link Tag} as a child.
     *
     * @param  s  The name of a {@link Tag}.
     *
     * @return  The corresponding {@link Tag}.
     *
     * @throws  IllegalArgumentException  If the name is <code>null</code> or
     *          an empty string.
     * @throws  UnmodifiableException  If this object is read-only.
     */
    public Tag addChild(String s) throws UnmodifiableException;

    /**
     * Appends a {@link Tag} as a child.
     *
     * @param  t  The given {@link Tag} object.
     *
     * @return  The {@link Tag}.
     *
     * @throws  IllegalArgumentException  If the given {@link Tag} object is
     *          <code>null</code>.
     * @throws  UnmodifiableException  If this object is read-only.
     */
    public Tag addChild(Tag t) throws UnmodifiableException;

    /**
     * Adds a HTML string as a child.
     *
     * @param  s  The string.
     *
     * @return  The HTML string.
     *
     * @throws  IllegalArgumentException  If the given string is
     *          <code>null</code>.
     * @throws  UnmodifiableException  If this object is read-only.
     */
    public String addTextChild(String s) throws UnmodifiableException;

    /**
     * Adds a text string as a child.
     *
     * @param  s  The string.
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
     */
    public String addTextChild(String s,
                               boolean b) throws UnmodifiableException;

    /**
     * Returns the attribute of this {@link Tag}.
     *
     * @param  s  The name of the attribute.
     *
     * @return  The attribute of the {@link Tag}.
     */
    public String getAttribute(String s);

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
     */
    public MarkupOutput getContent() throws UnmodifiableException;

    /**
     * Returns the attribute of this {@link Tag}.
     *
     * @return  The attribute.
     */
    public String getCssClass();

    /**
     * Returns the <code>id</code> attribute of this {@link Tag}.
     *
     * @return  The <code>id</code> attribute of this {@link Tag}.
     */
    public String getId();

    /**
     * Returns the <code>style</code> attribute of this {@link Tag}.
     *
     * @return  The <code>style</code> attribute of this {@link Tag}.
     */
    public String getStyle();

    /**
     * Returns the name of this {@link Tag}.
     *
     * @return  The name of this {@link Tag}.
     */
    public String getTagName();

    /**
     * If the {@link Tag} needs a closing tagId, this method should return
     * <code>true</code>; otherwise <code>false</code>.
     *
     * @return  <code>true</code> if the {@link Tag} needs a closing tagId.
     */
    public boolean isClosedRequired();

    /**
     * Returns whether the content of this {@link Tag} is inline.  If it is
     * not inline, newlines are appended around the content.
     *
     * @return  The Boolean value.
     *
     * @see #render
     */
    public boolean isContentInline();

    /**
     * Renders this {@link Tag} into the given
     * {@link com.ralrerix.web.beans.MarkupOutput}.
     *
     * @param  mo  The {@link com.ralrerix.web.beans.MarkupOutput} in which
     *             the tag is to be rendered.
     *
     * @see #setIsContentInline
     * @see #isContentInline
     */
    public void render(MarkupOutput mo);
    
    /**
     * Renders this html tag using the given layout context.
     *
     * @param  mo  The {@link com.ralrerix.web.beans.MarkupOutput} in which
     *             the tag is to be rendered.

     * @param ctx the layout context for the current render.
     * 
     * @throws MalformedMethodException Tries to call a malformed method.
     */
    public void render(MarkupOutput mo, LayoutContext ctx) throws MalformedMethodException;
    
    /**
     * Does any work at the beginning of render() called before the tag is rendered 
     * and before any child tags are rendered.
     */
    public void doStartTag(LayoutContext ctx);
    
    /** 
     * Renders the open form element of an html form.  Renders a tag which is painted at the 
     * beginning of a form.  For instance, in a &lt;div&gt;&lt;/div&gt;&lt;br/&gt; form, the
     * &lt;div&gt; is the open tag.
     *
     * @param  mo  The {@link com.ralrerix.web.beans.MarkupOutput} in which
     *             the open tag is to be rendered.
     *
     * @see #render
     * @see #renderCloseTag
     */
    public void renderOpenTag(MarkupOutput mo);
    /**
     * This is the same as renderOpenTag(mo) with a layout context. A tag that is dynamic under the
     * context, or one rendered when static tags are excluded, writes no open tag. The exception
     * comes from evaluating dynamic attributes.
     */
    public void renderOpenTag(MarkupOutput mo, LayoutContext ctx) throws MalformedMethodException;
    
    /** 
     * Renders the close form element of an html form.  Renders a tag which is painted at the 
     * end of a form.  For instance, in a &lt;div&gt;&lt;/div&gt;&lt;br/&gt; form, the
     * &lt;/div&gt; is the close tag.
     * 
     * @param mo the {@link MarkupOutput} in which the close tag is to be rendered.
     */
    public void renderCloseTag(MarkupOutput mo);
    
    /**
     * Does any work at the end of render() called after the tag is fully rendered out.
     */
    public void doEndTag(LayoutContext ctx);

    /**
     * Sets the attribute of this {@link Tag}.  If the value is
     * <code>null</code>, the attribute will be removed.
     *
     * @param  name   The name of the attribute.
     * @param  value  The value of the attribute.
     *
     * @throws  IllegalArgumentException  If the name is <code>null</code> or
     *          an empty string.
     * @throws  UnmodifiableException  If this object is read-only.
     */
    public void setAttribute(String name,
                             String value) throws UnmodifiableException;

    /**
     * Sets the attributes to a {@link Tag} using the <i>key</i> as the
     * attribute name and the <i>value</i> as the attribute value.
     *
     * @param  map  The list of attributes as a {@link Map} object.
     *
     * @throws  UnmodifiableException  If this object is read-only.
     */
    public void setAttributes(Map map) throws UnmodifiableException;

    /**
     * Sets the <code>class</code> attribute of this {@link Tag}.
     *
     * @param  cls  The name of the class.
     *
     * @see #setAttribute
     */
    public void setCssClass(String cls) throws UnmodifiableException;

    /**
     * Sets the <code>id</code> attribute of this {@link Tag}.
     *
     * @param  id  The <code>id</code> of this {@link Tag}.
     *
     * @see #setAttribute
     */
    public void setId(String id) throws UnmodifiableException;

    /**
     * Indicates that this {@link Tag} needs a closing tagId regardless
     * whether or not it has children.
     *
     * @param  b  If <code>true</code>, a closing tagId will be inserted
     *            automatically.
     */
    public void setIsClosedRequired(boolean b) throws UnmodifiableException;

    /**
     * Indicates whether the content of a {@link Tag} is inline.
     *
     * @param  b  <code>true</code> if the content of a {@link Tag} is inline.
     * @see #render
     */
    public void setIsContentInline(boolean b) throws UnmodifiableException;

    /**
     * Sets the <code>style</code> attribute of this {@link Tag}.
     *
     * @param  style  Specifies the style of {@link Tag}.
     *
     * @see #setAttribute
     */
    public void setStyle(String style) throws UnmodifiableException;

    /**
     * Sets the name of this {@link Tag}.
     *
     * @param  name  The name of the {@link Tag}.
     *
     * @see #getTagName
     */
    public void setTagName(String name) throws UnmodifiableException;

    /**
     * Sets this {@link Tag} to be read-only.
     *
     * @see #getSealed
     */
    public void setSealed();

    /**
     * Returns whether this {@link Tag} is read-only.
     *
     * @return  <code>true</code> if this {@link Tag} is read-only.
     *
     * @see #setSealed
     */
    public boolean getSealed();

    /**
     * Returns the root whole {@link Tag} (not the direct parent {@link Tag}).
     *
     * @return  {@link Tag}
     */
    public Tag getRootTag();

    /**
     * Sets the root whole {@link Tag}.
     *
     * @param  rootTag  The root {@link Tag} that defines the page.
     */
    public void setRootTag(Tag rootTag) throws UnmodifiableException;

    /**
     * Returns the line number where the {@link Tag} is defined.
     *
     * @return  The line number of the {@link Tag}.
     */
    public int getLineNumber();

    /**
     * Sets the line number where the {@link Tag} is defined.
     *
     * @param  lineNum  The line number of the {@link Tag}.
     */
    public void setLineNumber(int lineNum) throws UnmodifiableException;

    /**
     * Returns whether this {@link Tag} is dynamic or not.
     *
     * @return  <code>true</code> if the {@link Tag} is dynamic.
     *
     * @see #setDynamic
     */
    public boolean isDynamic();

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
    public void setDynamic(boolean b) throws UnmodifiableException;

    /**
     * Returns the enumeration of this {@link Tag}'s children.
     *
     * @return  The enumeration of this {@link Tag}'s children.
     */
    public Enumeration getChildren();

    /**
     * Returns the enumeration of this {@link Tag}'s attributes.
     *
     * @return  The enumeration of this {@link Tag}'s attributes.
     */
    public Enumeration getAttributeNames();

    /**
     * Replaces the content of this {@link Tag} by the content of the given
     * {@link Tag}.  The given {@link Tag} remains unchanged.
     * <p/>
     * This is only to be used to replace a content of a tag. Use addChild(Tag)
     * if you only want to add one tag as a child.
     *
     * @param  tag  The source {@link Tag}.
     */
    public void replaceContent(Tag tag);

    /**
     * Returns a copy of this {@link Tag}.
     *
     * @return  A new instance of this {@link Tag}.
     */
    public Tag getDeepCopy();

    /**
     * Sets the flag indicating that the {@link Tag} is case sensitive.
     * When it is not set, the tag name and the attribute names are rendered
     * in lower case.
     *
     * @param isPreserveCase <code>true</code> to keep the original case.
     */
    public void setPreserveCase(boolean isPreserveCase);

    /**
     * Returns whether or not the {@link Tag} is in case preserving mode.
     *
     * @return boolean
     *
     * @see #setPreserveCase
     */
    public boolean getPreserveCase();
    
    /**
     * removes the children from the tag 
     * NOTE: does not remove attributes.
     */
    public void removeChildren();
}
