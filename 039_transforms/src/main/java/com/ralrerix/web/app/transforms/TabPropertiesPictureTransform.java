/*
 * Renders the image tab. Unless renderLayout already wrote the body, it writes a two-row table
 * with a labelled text input for the source, and below that an empty div whose id is the bean name
 * plus "_preview". A change to the input is passed to updateText on the client-side object for
 * this tab. renderJavascriptLinks adds a dynamic script only when an AppContext is available, and
 * the initialize methods set the frame CSS class and the frame script class after the superclass
 * defaults.
 */
package com.ralrerix.web.app.transforms;

import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.beans.AppContext;
import com.ralrerix.web.app.beans.TabBean;
import com.ralrerix.web.app.utils.HTMLHelper;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.tags.CellTag;
import com.ralrerix.web.tags.RowTag;
import com.ralrerix.web.tags.TableTag;
import com.ralrerix.web.tags.Tag;
import com.ralrerix.web.transform.LayoutTransform;

public class TabPropertiesPictureTransform extends AbstractTabTransform implements LayoutTransform {
	private static final String CLASS_NAME = "com.ralrerix.web.app.transforms.TabPropertiesPictureTransform";

	public TabPropertiesPictureTransform() {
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
		// The source section is written only when renderLayout returns false, so a configured
		// layout replaces it.
		if ( !renderLayout(out) ) {
			renderSourceSection(out);
		}
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME,
				"renderContentsBody");
		}
	}

	/**
	 * renderSourceSection
	 * @param out MarkupOutput
	 */
	public void renderSourceSection(MarkupOutput out) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME,
				"renderSourceSection",new Object[] {out});
		}
		TableTag sectionTable = getTagsFactory().newTableTag();
		sectionTable.setCssClass("color");
		RowTag sectionTableRow = getTagsFactory().newRowTag();
		sectionTable.addChild(sectionTableRow);

		CellTag cTxt = getTagsFactory().newCellTag();
		sectionTableRow.addChild(cTxt);
		Tag tText = getTagsFactory().newTag("label");
		tText.setAttribute("for", "imgsrc");
		// The tab id prefix keeps these ids distinct when several tabs share a page.
		tText.setAttribute("id", ((TabBean)_bean).getTabId() + "obSource_label");
		tText.addTextChild(getDescriptor(3689));
		cTxt.addChild(tText);

		CellTag cCtrl = getTagsFactory().newCellTag();
		sectionTableRow.addChild(cCtrl);
		// HTMLHelper builds the input using the encoder from newNamespaceEncoder, and its id,
		// cmdid and change handler are set on the returned tag afterwards.
		Tag tInput = HTMLHelper.newInputText("", "", "25", "", newNamespaceEncoder());
		tInput.setAttribute("id", ((TabBean)_bean).getTabId() + "obSource");
		tInput.setAttribute("cmdid", "Source");
		tInput.setAttribute("onchange", "ralrerix.bone('"+ ((TabBean)_bean).getTabId() + "').updateText(this);");
		tInput.setAttribute("NONZERO", "-1");
		tInput.setAttribute("FLDID", "3877");
		cCtrl.addChild(tInput);

		// This empty third cell gives the first row three cells, matching the empty, div and empty
		// cells of the second row so the columns line up.
		sectionTableRow.addCell();
		
		RowTag elementRow = sectionTable.addRow();
		
		// empty cell
		elementRow.addCell();
		
		CellTag cRowDiv = elementRow.addCell();
		// The div is created as a child of the middle cell. Its id comes from the bean name, not
		// the tab id, and it is left without content.
		Tag contentDiv = cRowDiv.addChild("div");
		contentDiv.setId(_bean.getName()+"_preview");
		contentDiv.setCssClass("image-preview");
		
		elementRow.addCell();	

		// Nothing in the table reaches out until this call, so both rows must be complete before
		// it.
		sectionTable.render(out);
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME,
				"renderSourceSection");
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
		// The script is looked up through getAppContext and skipped when that returns null, so
		// only the superclass links remain.
		AppContext ctx = getAppContext();
		if ( ctx != null )
			HTMLHelper.generateDynamicScript(out, ctx, "pictureProp.js", "mstrPicturePropTabImplScript");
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
		return "This transform renders the content of the Image Tab.";
	}

	/* (non-Javadoc)
	 * @see com.ralrerix.web.beans.BeanTransform#initializeCss()
	 */
	public void initializeCss() {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME,
				"initializeCss");
		}
		// The superclass runs first, so these assignments replace whatever it set for cssFrame and
		// cssBody.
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
		scriptClassFrame = "mstrPicturePropTabImpl";
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME,
				"initializeJavaScriptAttributes");
		}
	}
}
