package com.ralrerix.web.tags;

/** 
 * <code>DisplayTags</code> are XHTML tags that convert objects resolved into 
 * Strings for transformation or display by the 
 * <code>&lt;init&gt;</code> and <code>&lt;transform&gt;</code> tags. The tag, as do all dynamic tag types, 
 * specializes the <code>DynamicTag</code> interface. 
 *  
 * <p>The invocation of a method in a <code>&lt;display&gt;</code> tag construct might use the following XHTML:
 * <p><p><code>
 * <br>     &lt;display name="groupName" <em>method="getName"</em> /&gt;
 * </code><p><p>
 * 
 * A method that yields a string might take the form:
 * <p><p><code>
 * <br>  public String getName() { ... }
 * </code>
 * <p>
 * 
 * As always, a <code>method</code> may use nested argument(s) if they are 
 * passed as an array to the bean and tailored to the method signature. 
 * <p><p><code>
 * <br>  public String getName(int, int){ ... }
 * </code>
 * <p>
 */

public interface DisplayTag extends DynamicTag {
  /**
   * XHTML element name for a display tag, matched when the layout is parsed into tags.
   */
  public static final String TAG_NAME_DISPLAY = "display";
}
