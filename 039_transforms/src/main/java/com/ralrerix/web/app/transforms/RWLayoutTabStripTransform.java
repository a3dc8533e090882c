/*
 * Renders the layout tab strip for a document bean as a div holding a one-row table: an optional
 * back-chevron cell, a middle cell with a masked container of tab spans, and an optional
 * next-chevron cell. initializeTransform must run before transformForRequestSuccessful, because it
 * stores the bean that the render step reads. The strip is written only when the document has more
 * than one layout or its ShowTabsForSingleLayout property is "-1". Each tab comes from
 * createTabHTML, either directly for a zero-layout document or through addTab for each layout. In
 * DHTML mode, script dependencies and bone registration follow the markup, and lookup failures are
 * logged as warnings.
 */
package com.ralrerix.web.app.transforms;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.utils.HTMLHelper;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.RWBean;
import com.ralrerix.web.beans.Transformable;
import com.ralrerix.web.beans.WebBeanException;
import com.ralrerix.web.beans.WebEvent;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.rw.RWDefinition;
import com.ralrerix.web.objects.rw.RWLayoutSectionDef;
import com.ralrerix.web.tags.CellTag;
import com.ralrerix.web.tags.ImageTag;
import com.ralrerix.web.tags.RowTag;
import com.ralrerix.web.tags.TableTag;
import com.ralrerix.web.tags.Tag;

/**
 * This transform renders the rw multi-layout tab strip
 */
public class RWLayoutTabStripTransform extends AbstractAppTransform
{
  private static final String CLASS_NAME = "com.ralrerix.web.app.transforms.RWLayoutTabStripTransform";

  /**
   * Set in initializeTransform and null until then, so rendering before initialization would fail
   * with a NullPointerException.
   */
  private RWBean _rwBean = null;

  /**
   * Initializes the transform
   */
  public void initializeTransform(Transformable bean)
  {
    super.initializeTransform(bean);
    _rwBean = (RWBean)bean;
  }

  /**
   * Implements the transform
   */
  public void transformForRequestSuccessful(MarkupOutput output)
  {
    try
    {
      RWDefinition rwDef = _rwBean.getRWInstance().getDefinition();
      if (rwDef != null)
      {
        boolean show = false;
        // The property defaults to "0". Only the value "-1" forces the strip, and any other value
        // leaves the decision to the layout count.
        String cfg = RWTransformHelper.getRWPropertyValue(_rwBean, "RWDocumentProperties", "ShowTabsForSingleLayout", "0");
        show = cfg.equalsIgnoreCase("-1");

        // For example, two layouts always show the strip, while one layout shows it only when cfg
        // is "-1".
        if (show || rwDef.getLayoutCount() > 1)
        {
          Tag tabArea = getTagsFactory().newDivTag();
          tabArea.setCssClass("mstrDocTabSet");
          TableTag arrowTb = (TableTag) tabArea.addChild("table");
          arrowTb.setCssClass("mstrDocTabSetTable");
          RowTag arrowTr = arrowTb.addRow();
          ImageTag button = null;
          CellTag arrowTd = null;
          // display chevron buttons.
          if (isFeatureAvailable("dhtml"))
          {
            // The widths of 1%, 98% and 1% split the row between the back button, the tab area and
            // the next button, which is added after the tabs.
            arrowTd = arrowTr.addCell();
            arrowTd.setAttribute("width", "1%");
            arrowTd.setId(getBoneId() + "_backBtn");
            arrowTd.setCssClass("mstrDocTabSetBtnTd");
            ImageTag img = (ImageTag)arrowTd.addChild("img");
            img.setSrc(_imgBlank);
            img.setCssClass("mstrDocTabSetBtnBack");
          }
          CellTag tabTd = arrowTr.addCell();
          tabTd.setAttribute("width", "98%");
          tabTd.setCssClass("mstrDocTabSetTd");

          Tag maskDiv = tabTd.addChild("div");
          maskDiv.setCssClass("mstrDocTabSetMask");
          maskDiv.setAttribute("sty","body");

          Tag container = maskDiv.addChild("div");
          container.setId(getBoneId() + "_container");
          container.setCssClass("mstrDocTabSetContainer");

          int layoutCount = rwDef.getLayoutCount();
          // Zero layouts can reach this point only when the property forced the strip. A single
          // current tab is then built from the content node, labelled with its Title format value,
          // or with descriptor 3437 plus " 1" when that title is empty.
          if (layoutCount == 0) 
          {
            String title = rwDef.getContentNode().getFormat().getValue("FormattingView", "Title", getDescriptor(3437) + " 1");
            if(StringUtils.isEmpty(title))
            {
              title = getDescriptor(3437) + " 1";
            }            
            String layoutKey = rwDef.getContentNode().getKey();
            Tag tabItem = createTabHTML("tbSingleLayout", layoutKey, true, title);
            container.addChild(tabItem);
          } 
          else 
          {
            // Tab ids follow layout order: "tbLayout0", "tbLayout1", and so on.
            for (int i = 0; i < layoutCount; i++) 
            {
              RWLayoutSectionDef layoutDef = rwDef.getLayout(i);
              container.addChild(addTab(i, layoutDef));
            }
          }

          // display chevron buttons.
          if (isFeatureAvailable("dhtml"))
          {
            if (isFeatureAvailable("documents-design-mode") && isFeatureAvailable("rw-editable-view-mode-eplus"))
            {
              // The add-tab button is appended after the layout tabs inside the same container,
              // and only when both design mode and the editable view feature are available.
              container.addChild(getAddNewTab());
            }
            arrowTd = arrowTr.addCell();
            arrowTd.setAttribute("width", "1%");
            arrowTd.setId(getBoneId() + "_nextBtn");
            arrowTd.setCssClass("mstrDocTabSetBtnTd");
            button = (ImageTag)arrowTd.addChild("img");
            button.setSrc(_imgBlank);
            button.setCssClass("mstrDocTabSetBtnNext");
          }
          // The markup is written before the bone registration, so the registration output follows
          // the strip in the page.
          tabArea.render(output);
          
          if(isDhtml())
          {
            if (isFeatureAvailable("rw-editable-view-mode-eplus"))
            {
              getClientSideHelper().addScriptDependency("mstrTabStripMask");
              getClientSideHelper().addScriptDependency("mstrTabStripMapperImpl");
            }
            getClientSideHelper().addScriptDependency("mstrTabStripImpl.js", "mstrTabStripImplScript");     
            renderRegisterBone(output);
          }
        }
      }
    }
    catch(WebObjectsException wbe)
    {
      Log.logger.logp(Level.WARNING, CLASS_NAME, "transformForRequestSuccessful", "Error retrieving document layouts", wbe);
    }
    catch(WebBeanException wbe)
    {
      Log.logger.logp(Level.WARNING, CLASS_NAME, "transformForRequestSuccessful", "Error retrieving document layouts", wbe);
    }
  }

  private Tag addTab(int index, RWLayoutSectionDef lDef)
  {
    // Labels count from 1, so the third layout (index 2) is given descriptor 3437 plus " 3" as its
    // default name.
    String name = RWTransformHelper.getLayoutName(lDef, getDescriptor(3437) + " " + (index + 1));
    // The name is HTML-encoded here because createTabHTML adds it as raw text.
    name = HTMLHelper.encode(name);
    Tag tabItem = createTabHTML("tbLayout" + index, lDef.getKey(), lDef.isCurrent(), name);
    return tabItem;
  }
  
  /**
   * Creates the tab HTML
   */
  private Tag createTabHTML(String tabId, String layoutKey, boolean current, String tabText)
  {
    if (Log.logger.isLoggable(Level.FINE))
    {
      Log.logger.entering(CLASS_NAME, "createTabHTML", new Object[]{tabId, layoutKey, Boolean.valueOf(current), tabText});
    }

    Tag tbButton = getTagsFactory().newSpanTag();
    tbButton.setId(tabId);
    tbButton.setAttribute("sty", "btn");
    tbButton.setAttribute("cmdid", "activeTab");
    tbButton.setAttribute("cmdvl", layoutKey);

    // Only the current layout's tab gets the extra "current" class.
    if (current)
    {
      tbButton.setCssClass("mstrDocTabSetTab current");
    }
    else
    {
      tbButton.setCssClass("mstrDocTabSetTab");
    }
    // In DHTML, or for the current tab, the label is plain text and the cmdid and cmdvl attributes
    // carry the layout switch. Otherwise the label goes inside an anchor for web event 2048093,
    // with the layout key as argument 2048007. If that event is null, the span is returned with no
    // label at all.
    if (isFeatureAvailable("dhtml") || current)
    {
      tbButton.addTextChild(tabText);
    }
    else 
    {
      Tag anchor = null;
      WebEvent event = null;
      event = _bean.getWebEvent(2048093);
      
      if (event != null)
      {
        event.setArgumentValue(2048007, layoutKey);
        anchor = generateAnchor(event);
        anchor.addTextChild(tabText);
        tbButton.addChild(anchor);
      }
    }

    if (Log.logger.isLoggable(Level.FINE))
    {
      Log.logger.exiting(CLASS_NAME, "createTabHTML", tbButton);
    }
    return tbButton;
  }

  /**
   * Builds the add-tab span with cmdid "addTab" and a transparent image but no cmdvl, since it
   * refers to no existing layout.
   */
  private Tag getAddNewTab()
  {
    if (Log.logger.isLoggable(Level.FINE))
    {
      Log.logger.entering(CLASS_NAME, "getAddNewTab");
    }
    Tag tbButton = getTagsFactory().newSpanTag();
    tbButton.setId("tbLayoutNew");
    tbButton.setAttribute("sty", "btn");
    tbButton.setAttribute("cmdid", "addTab");
    tbButton.setCssClass("mstrDocTabSetTab");

    Tag img = tbButton.addChild("img");
    img.setAttribute("src", getResourcesFolder("Image") + "1ptrans.gif");
    if (Log.logger.isLoggable(Level.FINE))
    {
      Log.logger.exiting(CLASS_NAME, "getAddNewTab", tbButton);
    }
    return tbButton;

  }

  /**
   * Gets the description of the transform
   */
  public String getDescription()
  {
    return "This transform renders the rw multi-layout tab strip";
  }

  /**
   * Gets the supported transformable class
   */
  public Class getSupportedBeanType()
  {
    return RWBean.class;
  }
}
