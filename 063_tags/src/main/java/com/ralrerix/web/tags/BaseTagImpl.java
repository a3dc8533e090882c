package com.ralrerix.web.tags;

import com.ralrerix.web.beans.MarkupOutput;

/**
 * The implementation of the <code>&lt;base&gt;</code> XHTML tag used to
 * initialize the object to be used with the <code>&lt;argument&gt;</code>,
 * <code>&lt;transform&gt;</code>, and <code>&lt;display&gt;</code> tags.
 */
public class BaseTagImpl extends DynamicTagImpl implements BaseTag {
  private static final String CLASS_NAME = "com.ralrerix.web.tags.BaseTagImpl";

  BaseTagImpl() {
    super( TAG_NAME_BASE);
  }

  /**
   * This implementation puts the object specified by this tag into the context of the <code>LayoutContext</code> object, 
   * passed in, so that it can be retrieved later.
   */
  @Override
  public void render(MarkupOutput out, LayoutContext layoutContext) throws MalformedMethodException {
    // Without a context nothing is registered and normal tag rendering is used. Otherwise the
    // invoked result is stored under the tag's id, and nothing is written to the output.
    if (layoutContext == null) {
      super.render( out, null);
    } else {
      try {
        Object baseObject = invokeMethod( out, layoutContext);
        layoutContext.addObjectInfo( getAttribute( BaseTag.ATTR_NAME_BASE_ID), new BaseObjectInfo( baseObject));
      } catch (EmptyListException e) {
        // an empty list registers no base object
      }
    }
  }
}
