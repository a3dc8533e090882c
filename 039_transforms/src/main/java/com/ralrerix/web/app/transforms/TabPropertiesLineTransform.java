/*
 * Renders the body of a tab that holds a single line-orientation control. Unless renderLayout
 * already wrote the body, it writes a line break and then a one-row table that pairs a label with
 * a two-option select. A change to the select is passed to a client-side object looked up by the
 * tab id. renderJavascriptLinks adds a dynamic script only for an AppContext, and the two
 * initialize methods set the frame CSS class and the frame script class after the superclass has
 * set its defaults.
 */
package com.ralrerix.web.app.transforms;

import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.beans.AppContext;
import com.ralrerix.web.app.beans.TabBean;
import com.ralrerix.web.app.utils.HTMLHelper;
import com.ralrerix.web.beans.BeanContext;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.tags.CellTag;
import com.ralrerix.web.tags.RowTag;
import com.ralrerix.web.tags.TableTag;
import com.ralrerix.web.tags.Tag;
import com.ralrerix.web.transform.LayoutTransform;

public class TabPropertiesLineTransform extends AbstractTabTransform implements LayoutTransform {
	private static final String CLASS_NAME = "com.ralrerix.web.app.transforms.TabPropertiesLineTransform";

	public TabPropertiesLineTransform() {
		super();
	}

	/**
	 * renderContentsBody
	 * @param out MarkupOutput
	 */
	public void renderContentsBody(MarkupOutput out) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME,
				"renderContentsBody",out);
		}
		// The built-in section is written only when renderLayout returns false, so a configured
		// layout replaces this control instead of being added to it.
		if ( !renderLayout(out) ) {
			renderOrientationSection(out);
		}
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME,
			"renderContentsBody");
		}
	}

	/**
	 * renderOrientationSection
	 * @param out MarkupOutput
	 */
	public void renderOrientationSection(MarkupOutput out) {
		// The break tag is rendered straight to out before the table is built, so it always comes
		// ahead of the table in the markup.
		Tag tSpacer = getTagsFactory().newTag("br");
		tSpacer.render(out);

		TableTag sectionTable = getTagsFactory().newTableTag();
		sectionTable.setCssClass("color");
		RowTag sectionTableRow = getTagsFactory().newRowTag();
		sectionTable.addChild(sectionTableRow);

		CellTag cTxt = getTagsFactory().newCellTag();
		sectionTableRow.addChild(cTxt);
		Tag tText = getTagsFactory().newTag("label");
		tText.setAttribute("for", "lineOrientation");
		// Putting the tab id in front of the suffix gives each tab's label and select their own
		// ids when several tabs share a page.
		tText.setAttribute("id", ((TabBean)_bean).getTabId() + "obOrientation_label");
		tText.addTextChild(getDescriptor(3690));
		cTxt.addChild(tText);

		CellTag cCtrl = getTagsFactory().newCellTag();
		sectionTableRow.addChild(cCtrl);
		Tag tSelect = getTagsFactory().newTag("select");
		tSelect.setAttribute("id", ((TabBean)_bean).getTabId() + "obOrientation");
		tSelect.setAttribute("cmdid", "LineOrientation");
		// The handler passes the select element itself to updateCombo on the object that the page
		// script returns for this tab id.
		tSelect.setAttribute("onchange", "ralrerix.bone('"+ ((TabBean)_bean).getTabId() + "').updateCombo(this);");
		tSelect.setAttribute("size", "1");
		cCtrl.addChild(tSelect);

		// The option values 0 and 1 are what the select reports, and the visible text of each
		// comes from a descriptor lookup.
		Tag tOption0 = getTagsFactory().newTag("option");
		tOption0.setAttribute("value", "0");
		tOption0.addTextChild(getDescriptor(3691));
		tSelect.addChild(tOption0);

		Tag tOption1 = getTagsFactory().newTag("option");
		tOption1.setAttribute("value", "1");
		tOption1.addTextChild(getDescriptor(3692));
		tSelect.addChild(tOption1);

		// Nothing in the table reaches out until this call, so every child must be added before
		// it.
		sectionTable.render(out);
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME,
				"renderOrientationSection");
		}
	}

	/**
	 * renderJavascriptLinks
	 * @param out MarkupOutput
	 */
	public void renderJavascriptLinks(MarkupOutput out) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME,
				"renderJavascriptLinks",out);
		}
		super.renderJavascriptLinks(out);
		BeanContext beanContext = _bean.getBeanContext();
		// Any other kind of context gets only the links written by the superclass.
		if ( beanContext instanceof AppContext ){
			HTMLHelper.generateDynamicScript(out, (AppContext) beanContext, "lineProp.js", "mstrLinePropTabImplScript");
		  }
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME,
				"renderJavascriptLinks");
		}
	}

	/**
	 * @return Class
	 */
	public Class getSupportedBeanType() {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE,
				CLASS_NAME,
				"getSupportedBeanType",
				"Property value" );
		}
		return TabBean.class;
	}

	/**
	 * @return String
	 */
	public String getDescription() {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE,
				CLASS_NAME,
				"getDescription",
				"Property value" );
		}
		return "This transform renders the content of the LineProperties Tab.";
	}

	/* (non-Javadoc)
	 * @see com.ralrerix.web.beans.BeanTransform#initializeCss()
	 */
	public void initializeCss() {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME,
				"initializeCss");
		}
		// The superclass runs first, so these two assignments replace whatever it set for cssFrame
		// and cssBody.
		super.initializeCss();
		cssFrame = _cssPrefix + "mstrTabSection";
		cssBody = null;
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME,
				"initializeCss");
		}
	}

	/* (non-Javadoc)
	 * @see com.ralrerix.web.beans.BeanTransform#initializeJavaScriptAttributes()
	 */
	public void initializeJavaScriptAttributes() {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME,
				"initializeJavaScriptAttributes");
		}
		// The superclass runs first, so the frame style, type and script class set below override
		// its values.
		super.initializeJavaScriptAttributes();
		styFrame = "tabSection";
		tyFrame = null;
		scriptClassFrame = "mstrLinePropTabImpl";
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME,
				"initializeJavaScriptAttributes");
		}
	}
}
