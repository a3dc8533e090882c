/*
 * Renders a cart as a tree of CSS-classed div tags: an available list, add/remove buttons, a
 * selected list, optional up/down buttons, an extras area and a spacer. Both renderCart overloads
 * route through renderGenericCart, which accepts either a ShortcutList or a String of available
 * values and dispatches to the matching renderAvailable. Layout and behaviour are driven by the
 * inherited property map, such as cssPrefix, the labels, argument names, sizes and multiSelect.
 * For that reason initializeCart must run before rendering so that upAndDownAvailable holds a
 * Boolean.
 */
package com.ralrerix.web.app.gui;

import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.ShortcutList;
import com.ralrerix.web.app.utils.HTMLHelper;
import com.ralrerix.web.beans.MarkupOutput;

import java.util.Enumeration;

public class CartFontStylesImpl
  extends CartImpl
  implements CartFontStyles
{
  private static final String CLASS_NAME = "com.ralrerix.web.app.gui.CartFontStylesImpl";
  
  public CartFontStylesImpl() {}
  
  /**
   * Sets upAndDownAvailable after the superclass initialisation, so this Boolean is in place for
   * renderGenericCart. That method unboxes it and would throw if it were missing.
   */
  public void initializeCart()
  {
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.entering("com.ralrerix.web.app.gui.CartFontStylesImpl", "initializeCart");
    }
    super.initializeCart();
    setProperty("upAndDownAvailable", Boolean.TRUE);
  }
  
  /**
   * Passes the ShortcutList as the Object argument; renderGenericCart checks its runtime type to
   * pick the non-deprecated renderAvailable.
   */
  public void renderCart(MarkupOutput output, ShortcutList availableList, Enumeration selectedValues)
  {
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.entering("com.ralrerix.web.app.gui.CartFontStylesImpl", "renderCart", new Object[] { output, availableList, selectedValues });
    }
    renderGenericCart(output, availableList, selectedValues);
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.exiting("com.ralrerix.web.app.gui.CartFontStylesImpl", "renderCart");
    }
  }
  
  /**
   * @deprecated
   */
  @Deprecated
  public void renderCart(MarkupOutput output, String availableHTML, Enumeration selectedValues)
  {
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.entering("com.ralrerix.web.app.gui.CartFontStylesImpl", "renderCart", new Object[] { output, availableHTML, selectedValues });
    }
    // A String here makes renderGenericCart take the deprecated String branch of renderAvailable.
    renderGenericCart(output, availableHTML, selectedValues);
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.exiting("com.ralrerix.web.app.gui.CartFontStylesImpl", "renderCart");
    }
  }
  
  /**
   * Builds the whole tag tree first and writes it to output only at the end, with a single
   * tag.render call. The child renderers write into each tag's content, not into output. Child
   * order sets the markup order: available, add/remove, selected, optional up/down, extras,
   * spacer.
   */
  private void renderGenericCart(MarkupOutput output, Object availableValues, Enumeration selectedValues)
  {
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.entering("com.ralrerix.web.app.gui.CartFontStylesImpl", "renderGenericCart", new Object[] { output, availableValues, selectedValues });
    }
    // Every CSS class below is this prefix plus a fixed name, for example a prefix "x" gives
    // "xmstrCart". A null cssPrefix property throws here.
    String cssPrefix = getProperty("cssPrefix").toString();
    com.ralrerix.web.tags.Tag tag = getTagsFactory().newDivTag();
    
    tag.setCssClass(cssPrefix + "mstrCart");
    com.ralrerix.web.tags.Tag tagAvailable = tag.addChild("div");
    tagAvailable.setCssClass(cssPrefix + "mstrCartAvailable");
    com.ralrerix.web.tags.Tag step2_0 = tagAvailable.addChild("div");
    step2_0.setCssClass(cssPrefix + "mstrBrowser");
    com.ralrerix.web.tags.Tag step2_1 = step2_0.addChild("div");
    step2_1.setCssClass(cssPrefix + "listHeader");
    renderLabel(step2_1.getContent(), (String)getProperty("availableLabel"), (String)getProperty("availableArgumentName"));
    renderIncrementalFetch(step2_1.getContent());
    
    com.ralrerix.web.tags.Tag step2_2 = step2_0.addChild("div");
    step2_2.setCssClass(cssPrefix + "list");
    // Any value that is not a ShortcutList is cast to String, so another type would fail with a
    // ClassCastException.
    if ((availableValues instanceof ShortcutList)) {
      renderAvailable(step2_2.getContent(), (ShortcutList)availableValues);
    } else {
      renderAvailable(step2_2.getContent(), (String)availableValues);
    }
    com.ralrerix.web.tags.Tag tagButtons = tag.addChild("div");
    tagButtons.setCssClass(cssPrefix + "mstrCartButtons");
    renderAdd(tagButtons.getContent());
    renderRemove(tagButtons.getContent());
    com.ralrerix.web.tags.Tag tagSelected = tag.addChild("div");
    tagSelected.setCssClass(cssPrefix + "mstrCartSelected");
    com.ralrerix.web.tags.Tag step4_0 = tagSelected.addChild("div");
    step4_0.setCssClass(cssPrefix + "mstrBrowser");
    com.ralrerix.web.tags.Tag step4_1 = step4_0.addChild("div");
    step4_1.setCssClass(cssPrefix + "listHeader");
    renderLabel(step4_1.getContent(), (String)getProperty("selectedLabel"), (String)getProperty("selectedArgumentName"));
    com.ralrerix.web.tags.Tag step4_2 = step4_0.addChild("div");
    step4_2.setCssClass(cssPrefix + "list");
    renderSelected(step4_2.getContent(), selectedValues);
    
    // Unboxes the flag set in initializeCart. The up/down block is added only when it is true and
    // otherwise leaves no markup.
    if (((Boolean)getProperty("upAndDownAvailable")).booleanValue())
    {
      com.ralrerix.web.tags.Tag tagUpDown = tag.addChild("div");
      tagUpDown.setCssClass(cssPrefix + "mstrCartButtons");
      renderUp(tagUpDown.getContent());
      renderDown(tagUpDown.getContent());
    }
    com.ralrerix.web.tags.Tag tagAdditionalInfo = tag.addChild("div");
    tagAdditionalInfo.setCssClass(cssPrefix + "mstrCartExtras");
    renderAdditionalInfo(tagAdditionalInfo.getContent());
    
    // The spacer is always the last child of the container.
    com.ralrerix.web.tags.Tag spacer = tag.addChild("div");
    spacer.setCssClass(cssPrefix + "mstrSpacer");
    
    tag.render(output);
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.exiting("com.ralrerix.web.app.gui.CartFontStylesImpl", "renderGenericCart");
    }
  }
  
  /**
   * Writes a select element whose id and name both come from availableArgumentName, with the size
   * taken from the Integer property availableSize. Options are generated only when a web component
   * is attached and HTMLHelper returns a non-null array. Otherwise an empty select is still
   * rendered.
   */
  public void renderAvailable(MarkupOutput output, ShortcutList availableList)
  {
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.entering("com.ralrerix.web.app.gui.CartFontStylesImpl", "renderAvailable", new Object[] { output, availableList });
    }
    com.ralrerix.web.tags.Tag tag = getTagsFactory().newTag("select");
    tag.setAttribute("id", (String)getProperty("availableArgumentName"));
    
    tag.setAttribute("size", ((Integer)getProperty("availableSize")).toString());
    tag.setAttribute("name", (String)getProperty("availableArgumentName"));
    // multiSelect must be a Boolean; when true the select gets multiple="1".
    if (((Boolean)getProperty("multiSelect")).booleanValue()) {
      tag.setAttribute("multiple", "1");
    }
    if (getWebComponent() != null)
    {
      com.ralrerix.web.tags.Tag[] options = HTMLHelper.generateComboOptions(getWebComponent(), null, availableList, (String)getProperty("selectedArgumentName"));
      if (options != null) {
        for (int i = 0; i < options.length; i++) {
          tag.addChild(options[i]);
        }
      }
    }
    tag.render(output);
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.exiting("com.ralrerix.web.app.gui.CartFontStylesImpl", "renderAvailable");
    }
  }
  
  /**
   * @deprecated
   */
  @Deprecated
  public void renderAvailable(MarkupOutput output, String availableValues)
  {
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.entering("com.ralrerix.web.app.gui.CartFontStylesImpl", "renderAvailable", output);
    }
    String multiSelect = "";
    if (((Boolean)getProperty("multiSelect")).booleanValue()) {
      multiSelect = "MULTIPLE=\"1\" ";
    }
    HTMLHelper.fillComboFromXML(output, 1, (String)getProperty("availableArgumentName"), ((Integer)getProperty("availableSize")).toString(), (String)getProperty("selectedArgumentName"), availableValues, getAppContext(), multiSelect);
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.exiting("com.ralrerix.web.app.gui.CartFontStylesImpl", "renderAvailable");
    }
  }
  
  /**
   * Renders the selected values as options in a select named by selectedArgumentName. Each value
   * is HTML-encoded first, and the encoded form is kept as the option value. Only the displayed
   * text is replaced by descriptor 267 when the encoded value equals "(default)". Values whose
   * display text is null or empty are skipped. A null enumeration yields an empty select.
   */
  public void renderSelected(MarkupOutput output, Enumeration selectedValues)
  {
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.entering("com.ralrerix.web.app.gui.CartFontStylesImpl", "renderSelected", new Object[] { output, selectedValues });
    }
    String excluded = "";
    String name = "";
    com.ralrerix.web.tags.Tag tag = getSelectTag((String)getProperty("selectedArgumentName"), ((Integer)getProperty("selectedSize")).toString(), null, null);
    if (selectedValues != null) {
      while (selectedValues.hasMoreElements())
      {
        String value = (String)selectedValues.nextElement();
        value = HTMLHelper.encode(value);
        String optionValue = value;
        if ("(default)".equals(optionValue)) {
          value = getDescriptor(267);
        }
        if ((value != null) && (value.length() > 0)) {
          // Each option is rendered straight into the select's content, so option order follows
          // the enumeration order.
          HTMLHelper.generateOPTION(optionValue, value, false).render(tag.getContent());
        }
      }
    }
    tag.render(output);
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.exiting("com.ralrerix.web.app.gui.CartFontStylesImpl", "renderSelected");
    }
  }
  
  /**
   * Writes two span tags holding descriptors 1513 and 1514, each rendered directly to output in
   * that order.
   */
  public void renderAdditionalInfo(MarkupOutput output)
  {
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.entering("com.ralrerix.web.app.gui.CartFontStylesImpl", "renderAdditionalInfo", output);
    }
    com.ralrerix.web.tags.Tag ts = getTagsFactory().newSpanTag();
    ts.addTextChild(getDescriptor(1513));
    ts.render(output);
    ts = getTagsFactory().newSpanTag();
    ts.addTextChild(getDescriptor(1514));
    ts.render(output);
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.exiting("com.ralrerix.web.app.gui.CartFontStylesImpl", "renderAdditionalInfo");
    }
  }
}
