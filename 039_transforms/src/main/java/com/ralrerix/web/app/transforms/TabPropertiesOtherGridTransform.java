/*
 * Renders the grid tab's view-mode options as a two-row table. The first row has a checkbox for
 * each flag in exportMediaArray, and the second has a select for the default mode.
 * renderContentsBody stores the view bean and tab id in fields before it calls any render helper,
 * and the helpers read those fields, so that call has to come first. The current state comes from
 * the view media settings of the report instance, and only when the view bean's parent is a
 * ReportBean. The checkbox and select helpers each fetch those settings separately. Every control
 * carries a cmdid and an event handler that passes the control to the client-side object for this
 * tab.
 */
package com.ralrerix.web.app.transforms;

import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.beans.AppContext;
import com.ralrerix.web.app.beans.TabBean;
import com.ralrerix.web.app.utils.HTMLHelper;
import com.ralrerix.web.beans.BeanContext;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.ReportBean;
import com.ralrerix.web.beans.ViewBean;
import com.ralrerix.web.beans.WebBeanException;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebViewMediaSettings;
import com.ralrerix.web.tags.CellTag;
import com.ralrerix.web.tags.RowTag;
import com.ralrerix.web.tags.SelectTag;
import com.ralrerix.web.tags.TableTag;
import com.ralrerix.web.tags.Tag;
import com.ralrerix.web.tags.TagsFactory;
import com.ralrerix.web.transform.LayoutTransform;

public class TabPropertiesOtherGridTransform extends AbstractTabTransform implements LayoutTransform {
	
	private static final String CLASS_NAME = "com.ralrerix.web.app.transforms.TabPropertiesOtherGridTransform";
	/**
	 * Both fields stay null until renderContentsBody sets them, so calling getViewMedia or the
	 * render helpers directly before that leaves _vb null when it is dereferenced.
	 */
	private ViewBean _vb = null;
	private String _tabId = null;
	/**
	 * These strings become the cmdid attributes of the default-mode select and the available-modes
	 * checkboxes and their wrapper div.
	 */
	private static final String PROPERTY_DEFAULT_VIEW_MODE = "DefaultViewMode"; 
	private static final String PROPERTY_AVAILABLE_VIEW_MODES = "AvailableViewModes";
	// view mode flags offered in this tab
	private int[] exportMediaArray = {256, 512, 16, 64, 1024, 32};

	public TabPropertiesOtherGridTransform() {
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
		// The cast assumes a TabBean, which is the type that getSupportedBeanType declares.
		TabBean tabBean = (TabBean) _bean;
		_vb = tabBean.getViewBean();
		_tabId = tabBean.getTabId();
		if ( !renderLayout(out) ) {

			TableTag allTable = getTagsFactory().newTableTag();
			allTable.setCssClass("vmOptions");

			// Each helper renders into the content of a fresh cell, so the label goes in the left
			// column and the control in the right.
			RowTag allRow = allTable.addRow();
			// cell one
			renderAvailableExportModesLabel(allRow.addCell().getContent());
			// cell two
			renderAvailableExportModes(allRow.addCell().getContent());

			RowTag allRow2 = allTable.addRow();
			// Cell one
			renderDefaultRunModeLabel(allRow2.addCell().getContent());
			// Cell two
			renderDefaultRunMode(allRow2.addCell().getContent());


			allTable.render(out);
			

		}
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME,
				"renderContentsBody");
		}
	}
	
	/**
	 * renderAvailableExportModesLabel
	 * @param out MarkupOutput
	 */
	public void renderAvailableExportModesLabel(MarkupOutput out) {
		
		Tag contentDiv = getTagsFactory().newDivTag();
				
		contentDiv.addTextChild(getDescriptor(5622));
		
		contentDiv.render(out);
	}
	
	/**
	 * Maps each flag in exportMediaArray to display text: 32 and 64 get fixed text, the other four
	 * get descriptor lookups, and any other value gives "Unavailable". For example, 64 becomes
	 * "HTML".
	 */
	private String getExportModeLabel(int exportMode) {
		String mode;
		
		switch (exportMode) {
		case 16:
			mode = getDescriptor(247);
			break;
		case 32:
			mode = "PDF";
			break;
		case 64:
			mode = "HTML";
			break;
		case 256:
			mode = getDescriptor(249);
			break;
		case 512:
			mode = getDescriptor(250);
			break;
		case 1024:
			mode = getDescriptor(321);
			break;
		default:
			mode = "Unavailable";
			break;
		} 

		return mode;
	}
	
	/**
	 * Returns null when the parent is not a ReportBean, and also when either exception is caught
	 * and logged at SEVERE. Callers then fall back to masks of zero.
	 */
	private WebViewMediaSettings getViewMedia() {
		WebViewMediaSettings viewMedia = null;
		
		try	{
			ReportBean rb = _vb.getParent() instanceof ReportBean ?(ReportBean) _vb.getParent() : null;
			if ( rb != null ) {
				viewMedia = rb.getReportInstance().getViewMediaSettings();
			}
		} catch (WebObjectsException woe) {
			Log.logger.logp(Level.SEVERE, CLASS_NAME, "getViewMedia", "Could not obtain ViewMedia property: (" + woe.getErrorCode() + ")" + woe.getMessage());
			return null;
		} catch (WebBeanException wbe) {
			Log.logger.logp(Level.SEVERE, CLASS_NAME, "getViewMedia", "Could not obtain ViewMedia property: (" + wbe.getErrorCode() + ")" + wbe.getMessage());
			return null;
		}
		
		return viewMedia;
	}
	
	/**
	 * Lays out one checkbox-and-label pair per value, each pair in its own row of a single-column
	 * table.
	 */
	private void renderMediaCheckboxes(MarkupOutput out, int[] values) {
		TableTag table = getTagsFactory().newTableTag();
		
		RowTag row = table.addRow();
		CellTag cell = row.addCell();
		
		WebViewMediaSettings settings = getViewMedia();
		int availableModes = 0;
		int defaultMode = 0;
		if ( settings != null ) {
			// In the default case every box comes out checked, and default mode 1 matches none of
			// the offered flags, so no box is disabled.
			if ( settings.isDefault() ) {
				// all view modes available
				availableModes = 134217727;
				
				defaultMode = 1;
			} else {
			availableModes = settings.getAvailableModes();
			defaultMode = settings.getDefaultMode();
			}
		}

		for ( int i = 0; i < values.length; i++ ) {
			Tag cb = getTagsFactory().newInputCheckTag();
			// Ids are unique per flag, while the shared name groups all the checkboxes together.
			cb.setId(_tabId + "obViewMode" + String.valueOf(values[i]));
			cb.setAttribute("name", _tabId + "obAvailableViewModeCheck");
			// Each value is a single bit, so any nonzero AND means that mode is available. For
			// example, with availableModes 80 (64+16), the box for 64 is checked (80&64=64) and
			// the box for 256 is not (80&256=0).
			if ( (availableModes & values[i]) > 0 ) {
				cb.setAttribute("checked", "1");
			}
			// The default mode's checkbox is disabled and its label styled as disabled, so the
			// user cannot clear the mode that is chosen as the default.
			if ( defaultMode == values[i] ) {
				cb.setAttribute("disabled", "true");
			}
			cb.setAttribute("value", String.valueOf(values[i]));
			cb.setAttribute("cmdid", PROPERTY_AVAILABLE_VIEW_MODES);
			cb.setAttribute("onclick", "ralrerix.bone('"+ ((TabBean)_bean).getTabId() + "').updateCheck(this);");
			// The checkbox and then the label are rendered into the same cell, so the label
			// follows its box.
			cb.render(cell.getContent());
			Tag js = getTagsFactory().newTag("label");
			js.setId(_tabId + "obAvailableViewModeLabel");
			js.setAttribute("value", String.valueOf(values[i]));
			if ( defaultMode == values[i] )
				js.setCssClass("disabledLabel");
			else
				js.setCssClass("");
			js.addTextChild(getExportModeLabel(values[i]));
			js.setAttribute("for", _tabId + "obViewMode" + String.valueOf(values[i]));
			js.render(cell.getContent());
			if ((i  < (values.length + 1)) ) {
				row = table.addRow();
				cell = row.addCell();
			}
		}
		
		table.render(out);
	}
	
	/**
	 * renderAvailableExportModes
	 * @param out MarkupOutput
	 */
	public void renderAvailableExportModes(MarkupOutput out) {
		// The wrapper div gets its own id and cmdid for the whole group, and the checkboxes are
		// rendered into its content before the div itself is written.
		Tag parentDiv = getTagsFactory().newDivTag();
		parentDiv.setId(_tabId + "obAvailableViewModes");
		parentDiv.setAttribute("cmdid", PROPERTY_AVAILABLE_VIEW_MODES);
		
		MarkupOutput mo = parentDiv.getContent();
		renderMediaCheckboxes(mo, 
			exportMediaArray
			);

		parentDiv.render(out);
	}
	
	/**
	 * renderDefaultRunModeLabel
	 * @param out MarkupOutput
	 */
	public void renderDefaultRunModeLabel(MarkupOutput out) {
		Tag contentDiv = getTagsFactory().newDivTag();
				
		contentDiv.addTextChild(getDescriptor(5623));
		
		contentDiv.render(out);
	}
	
	/**
	 * renderDefaultRunMode
	 * @param out MarkupOutput
	 */
	public void renderDefaultRunMode(MarkupOutput out) {
		// The select starts with an option of value 1 and then adds one option per flag in
		// exportMediaArray, in array order, marking the one that equals the stored default as
		// selected.
		TagsFactory tFactory = getTagsFactory();
		
		WebViewMediaSettings settings = getViewMedia();
		int defaultMode = 0;
		if ( settings != null ) {
			defaultMode = settings.getDefaultMode();
		}

		SelectTag selectObject = tFactory.newSelectTag();
		selectObject.setId(_tabId + "obDefaultViewMode");
		selectObject.setAttribute("cmdid", PROPERTY_DEFAULT_VIEW_MODE);
		selectObject.setAttribute("onchange", "ralrerix.bone('"+ ((TabBean)_bean).getTabId() + "').updateList(this);");
		selectObject.setAttribute("size", "1");
		
		Tag option = selectObject.addOption();
		
		option.addTextChild(getDescriptor(5737));
		option.setAttribute("value",String.valueOf(1));
		// A default of 0, which is also the result when no settings are found, selects this first
		// option. For example, a default of 512 instead selects the option added for 512 in the
		// loop.
		if ( (defaultMode ==  0) || (defaultMode == 1) ) 
			option.setAttribute("selected", "1");
		
		for (int i = 0; i<exportMediaArray.length;i++) {
			option = selectObject.addOption();
			option.addTextChild(getExportModeLabel(exportMediaArray[i]));
			option.setAttribute("value",String.valueOf(exportMediaArray[i]));
			if (defaultMode == exportMediaArray[i]) 
				option.setAttribute("selected", "1");
		}
		

		selectObject.render(out);
			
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
		if ( beanContext instanceof AppContext ){
			// Any other kind of context gets only the links written by the superclass.
			HTMLHelper.generateDynamicScript(out, (AppContext) beanContext, "otherGridProp.js", "mstrOtherGridPropTabImpl");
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
		return "This transform renders the content of the Grid Other Properties Tab.";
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
		scriptClassFrame = "mstrOtherGridPropTabImpl";
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME,
				"initializeJavaScriptAttributes");
		}
	}
}
