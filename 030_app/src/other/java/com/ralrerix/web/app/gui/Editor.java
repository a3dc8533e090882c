/*
 * Declares the GuiElement contract for an editor frame built from a title, content MarkupOutputs
 * and an action buttons bar. Apply, OK, Cancel and Close each have an event and a JavaScript
 * string, and the first three of these also have a label and a tooltip. Help is configured through
 * a type, a topic and a label, and the event-based help accessors are deprecated. CSS classes are
 * set separately for the whole editor, its content, the buttons and the title, and display flags
 * can be replaced or appended one at a time.
 */
package com.ralrerix.web.app.gui;

import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.WebEvent;
import com.ralrerix.web.tags.Tag;

public abstract interface Editor extends GuiElement
{
  /**
   * Three distinct int codes, one per button kind named here.
   */
  public static final int APPLY_BUTTON = 1;
  public static final int OK_BUTTON = 2;
  public static final int CANCEL_BUTTON = 3;

  public abstract void setTitle(String paramString);

  public abstract String getTitle();

  public abstract void setActionButtonsBar(Tag paramTag);

  public abstract Tag getActionButtonsBar();

  public abstract void setHideFocus(boolean paramBoolean);

  public abstract boolean isHideFocus();

  public abstract void setHelpToolTip(String paramString);

  public abstract String getHelpToolTip();

  /**
   * setDisplayFlags takes the whole int value, while appendDisplayFlag takes one value to add
   * alongside it.
   */
  public abstract void setDisplayFlags(int paramInt);

  public abstract int getDisplayFlags();

  public abstract void appendDisplayFlag(int paramInt);

  /**
   * @deprecated
   */
  @Deprecated
  public abstract void setHelpEvent(WebEvent paramWebEvent);

  /**
   * Help type and topic are String settings, while the help event accessors next to them are
   * deprecated.
   */
  public abstract void setHelpType(String paramString);

  /**
   * @deprecated
   */
  @Deprecated
  public abstract WebEvent getHelpEvent();

  public abstract String getHelpType();

  public abstract void setHelpTopic(String topic);

  public abstract void setCloseEvent(WebEvent paramWebEvent);

  public abstract WebEvent getCloseEvent();

  public abstract void setApplyEvent(WebEvent paramWebEvent);

  public abstract WebEvent getApplyEvent();

  public abstract void setOkEvent(WebEvent paramWebEvent);

  public abstract WebEvent getOkEvent();

  public abstract void setCancelEvent(WebEvent paramWebEvent);

  public abstract WebEvent getCancelEvent();

  public abstract void setHelpLabel(String paramString);

  public abstract void setCloseLabel(String paramString);

  public abstract void setApplyLabel(String paramString);

  public abstract void setOKLabel(String paramString);

  public abstract void setCancelLabel(String paramString);

  public abstract void setApplyTooltip(String paramString);

  public abstract void setOKTooltip(String paramString);

  public abstract void setCancelTooltip(String paramString);

  /**
   * Takes an int button code and a boolean for each button.
   */
  public abstract void setButtonDisabled(int paramInt, boolean paramBoolean);

  /**
   * Overloads taking three, four or five strings.
   */
  public abstract void setForm(String paramString1, String paramString2, String paramString3);

  public abstract void setForm(String paramString1, String paramString2, String paramString3, String paramString4);

  public abstract void setForm(String paramString1, String paramString2, String paramString3, String paramString4, String paramString5);

  /**
   * @deprecated
   */
  @Deprecated
  public abstract void setContents(MarkupOutput paramMarkupOutput);

  /**
   * Contents can still be read through getContents, although their setter is deprecated.
   */
  public abstract MarkupOutput getContents();

  public abstract void setPostButtonContents(MarkupOutput paramMarkupOutput);

  public abstract MarkupOutput getPostButtonContents();

  public abstract void setTitleElements(MarkupOutput paramMarkupOutput);

  public abstract MarkupOutput getTitleElements();

  public abstract void setGlobalCss(String paramString);

  public abstract void setGlobalContentCss(String paramString);

  public abstract void setContentsCss(String paramString);

  public abstract void setButtonsCss(String paramString);

  public abstract void setTitleCss(String paramString);

  public abstract void setTitleElementsCss(String paramString);

  public abstract void setImageBasePath(String paramString);

  /**
   * @deprecated
   */
  @Deprecated
  public abstract void setExtraProperties(MarkupOutput paramMarkupOutput);

  /**
   * Sets an attribute from two strings plus an int.
   */
  public abstract void setAttribute(String paramString1, String paramString2, int paramInt);

  public abstract void setUseDHTMLForEditorClose(boolean paramBoolean);

  public abstract boolean getUseDHTMLForEditorClose();

  public abstract boolean hasSpaceAfterEditor();

  public abstract void setSpaceAfterEditor(boolean paramBoolean);

  public abstract void setEditorDefinitionLayout(String paramString);

  /**
   * The JavaScript strings cover the same four buttons as the events: apply, OK, cancel and close.
   */
  public abstract void setApplyJS(String paramString);

  public abstract void setOkJS(String paramString);

  public abstract void setCancelJS(String paramString);

  public abstract void setCloseJS(String paramString);

  public abstract String getApplyJS();

  public abstract String getOkJS();

  public abstract String getCancelJS();

  public abstract String getCloseJS();

  public abstract void setCanAutoSize(boolean paramBoolean);

  public abstract boolean getCanAutoSize();

  public abstract void setCssPrefix(String paramString);

  /**
   * The help button can be rendered from the editor's own settings alone, while the overload that
   * also takes an event and a string is deprecated.
   */
  public abstract void renderHelpButton(MarkupOutput paramMarkupOutput);

  /**
   * @deprecated
   */
  @Deprecated
  public abstract void renderHelpButton(MarkupOutput paramMarkupOutput, WebEvent paramWebEvent, String paramString);

  public abstract void renderCloseButton(MarkupOutput paramMarkupOutput, WebEvent paramWebEvent, String paramString);

  public abstract void setFormId(String paramString);

  /**
   * Returns a MarkupOutput for the element named by the string, rather than writing to an output
   * passed in.
   */
  public abstract MarkupOutput renderElement(String paramString);
}
