/*
 * Renders a tab manager as an accordion. In DHTML mode each available tab becomes a span header
 * with client-side event handlers; otherwise the headers form a table of small forms, with the
 * open tab placed last. For a report target, each TabBean child's output is appended directly,
 * after the manager's display mode and tab height are passed into that child's transform.
 * renderJavascript loads the bone properties generator with object identity, the current tab name,
 * features and bean paths before delegating to the superclass. The close event bundles
 * update-model and refresh-toolbar events, and error lookup falls back to a depth-first search of
 * the child beans.
 */
package com.ralrerix.web.app.transforms;

import com.ralrerix.utils.HashList;
import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.beans.AbstractPersistableFrameElement;
import com.ralrerix.web.app.beans.AppContext;
import com.ralrerix.web.app.beans.RWFrameBean;
import com.ralrerix.web.app.beans.TabBean;
import com.ralrerix.web.app.gui.Editor;
import com.ralrerix.web.app.utils.HTMLHelper;
import com.ralrerix.web.app.utils.HelpHelper;
import com.ralrerix.web.app.utils.JsonGenerator;
import com.ralrerix.web.beans.FolderBean;
import com.ralrerix.web.beans.GenericMultipleEvents;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.ObjectBean;
import com.ralrerix.web.beans.RWBean;
import com.ralrerix.web.beans.ReportBean;
import com.ralrerix.web.beans.TransformInstance;
import com.ralrerix.web.beans.WebBean;
import com.ralrerix.web.beans.WebBeanError;
import com.ralrerix.web.beans.WebBeanException;
import com.ralrerix.web.beans.WebBeanFactory;
import com.ralrerix.web.beans.WebComponent;
import com.ralrerix.web.beans.WebEvent;
import com.ralrerix.web.tags.ImageTag;
import com.ralrerix.web.tags.InputTag;
import com.ralrerix.web.tags.Tag;
import com.ralrerix.web.tags.TagsFactory;
import com.ralrerix.web.transform.FormalParameters;

import java.util.Map;

/**
 * AccordionTabManagerTransform renders TabManagerBean in accordion style.
 * Each enabled tab is rendered separately on it's own.
 * 
 * ignoreSingleTab - if true and only one tab is available, do not render tab bar
 *
 */
public class AccordionTabManagerTransform
	extends TabManagerTransform 
{
	/**
	 * Source class name for entry and exit logging in most methods; some log calls repeat the
	 * literal string instead.
	 */
	private static final String CLASS_NAME = "com.ralrerix.web.app.transforms.AccordionTabManagerTransform";
	
	/**
	 * The transform is hidden when the superclass says so or when getVisibleChildren(true) returns
	 * no children.
	 */
	protected boolean shouldDisplay()
	{
		if(!super.shouldDisplay())
			return false;
		return _tabManagerBean.getVisibleChildren(true).size()>0;
	}
	
	/**
	 * For a report target this walks all children, not only visible ones, and skips entries that
	 * are not TabBean. It appends each tab's generated output in list order. Any other target
	 * falls back to the superclass rendering.
	 */
	public void renderChildrenTabBody(MarkupOutput out) 
	{
		if (Log.logger.isLoggable(com.ralrerix.utils.log.Level.FINE))
		{
			Log.logger.entering("com.ralrerix.web.app.transforms.AccordionTabManagerTransform", "renderChildrenTabBody",out);
		}
		if ( _tabManagerBean.getTargetBean() instanceof ReportBean)
		{
			HashList tabs = _tabManagerBean.getAllChildren();
			TabBean tb;
			for(int i = 0; i<tabs.size(); i++)
			{
				if(!(tabs.get(i) instanceof TabBean))
					continue;
				tb = (TabBean) tabs.get(i);
				//set editor's height
				try
				{
					// The display mode is pushed only when renderSubBlock() is true and the tab's
					// transform is an AbstractAppTransform. tabHeight is copied only if the
					// transform declares that formal parameter. Any failure here, for example a
					// null transform instance, is logged as a warning, and the tab is still
					// rendered at the append below.
					TransformInstance transformInstance = tb.getTransformInstance();
					FormalParameters formalParmsFormat = transformInstance.getTransform().getFormalParams();
					if ((transformInstance.getTransform() instanceof AbstractAppTransform) && renderSubBlock())
			        {
						((AbstractAppTransform)transformInstance.getTransform()).setDisplayMode(getDisplayMode());
					}
					if (formalParmsFormat.containsFormalParameter("tabHeight"))
					{
						formalParmsFormat.getFormalParameter("tabHeight").setValue((String)tabHeight.getValue());
					}
				}
				catch(Exception ex)
				{
					Log.logger.logp(Level.WARNING, "com.ralrerix.web.app.transforms.AccordionTabManagerTransform", "renderChildrenTabBody", "Error setting editor's heigth: " + ex.getMessage());
				}
				
				out.append(tb.generateOutput());
			}
		}
		else
		{
			super.renderChildrenTabBody(out);
		}
		if (Log.logger.isLoggable(com.ralrerix.utils.log.Level.FINE))
		{
			Log.logger.exiting("com.ralrerix.web.app.transforms.AccordionTabManagerTransform", "renderChildrenTabBody");
		}
	}
	
	/**
	 * True only for a ReportBean whose report data has request type 2. A WebBeanException from
	 * getReportData propagates to the caller, where renderJavascript catches it.
	 */
	private boolean isDynamicReport(WebComponent tab) throws WebBeanException 
	{
		return tab instanceof ReportBean && 
				((ReportBean)tab).getReportData().getRequestType() == 2;
	}

	/**
	 * Overriding this method to append properties related to Bone/Controller to the json object generated 
	 * for the Bone.
	 */
	protected void renderJavascript(MarkupOutput out) 
	{ 
		// Any WebBeanException in this block skips all later properties and the
		// super.renderJavascript call; only a SEVERE log entry is left.
		try 
		{	
			WebComponent tab = (WebComponent)_bean.getTargetBean();
			
        	int xmlStatus = _bean.getTargetBean().getXMLStatus();
			// Object ID and type are published only when the XML status is 3 and the target is an
			// ObjectBean that isIsDynamicReport rejects.
			if(xmlStatus == 3 && tab != null && tab instanceof ObjectBean&& !isDynamicReport(tab))
			{
				
				getClientSideHelper().getBonePropertiesGenerator().setProperty("objectID", ((ObjectBean)tab).getObjectID());
	            getClientSideHelper().getBonePropertiesGenerator().setProperty("objectType", ((ObjectBean)tab).getObjectType());
	            
			}
			// This can be null when no available tab is both open and current (see
			// getCurrentTabName).
			getClientSideHelper().getBonePropertiesGenerator().setProperty("currentTabName", getCurrentTabName());
			getClientSideHelper().getBonePropertiesGenerator().setProperty("useDynamicTitle", true);
			getClientSideHelper().getBonePropertiesGenerator().setProperty("adjustContainer", needToAdjustContainer());
			// The two client script classes are registered for every XML status except 2.
			if (xmlStatus != 2)
			{
				addDynamicScriptClass("mstrFormatImpl");
				addDynamicScriptClass("mstrAccordionTabManagerImpl");
			}
			if(isReport())
			{
				// Features are sent as a nested JSON object that currently holds only the
				// web-pivot availability flag.
				JsonGenerator generator = new JsonGenerator();
				generator.setProperty("web-pivot",_bean.isFeatureAvailable("web-pivot"));
				getClientSideHelper().getBonePropertiesGenerator().setProperty("features",generator);
				if(isDhtml()){
					Tag initJs = getTagsFactory().newScriptTag();
					// The bean paths for the listed view IDs go into ralrerix.obBeanPaths;
					// the typeof guard avoids a script error when the client library is not
					// loaded.
					initJs.addTextChild("if(typeof(ralrerix) != \"undefined\"){ralrerix.obBeanPaths = "+getBeanPaths(new int[]{51001, 51003, 51002, 6004, 4019, 6018, 4096039, 4096038, 4060, 4081, 6014})+";}");
					initJs.render(out);
				}
			}
			super.renderJavascript(out);			
		} 
		catch (WebBeanException e) 
		{
			Log.logger.logp(Level.SEVERE, "com.ralrerix.web.app.transforms.AccordionTabManagerTransform", "renderJavascript", "Can't retrieve ObjectID and Type", e);
		}
	}
	/**
	 * In non-DHTML mode the tab set is forced to render statically and visibly; in DHTML mode its
	 * style is left untouched.
	 */
	protected void setTabSetStyle(Tag tabSet) 
	{
		if(!isDhtml())
			tabSet.setStyle("display:block;visibility:visible;position:static");
	}
	/**
	 * Header rendering works on the visible children. When there are zero or one of them and
	 * ignoreSingleTab is true, nothing is written.
	 */
	public void renderTabManagerControlBarBody(MarkupOutput out) 
	{
		if(Log.logger.isLoggable(com.ralrerix.utils.log.Level.FINE))
		{
			Log.logger.entering(CLASS_NAME,"renderTabManagerControlBarBody",out);
		}
		
		HashList tabs = _tabManagerBean.getVisibleChildren(true);
		
		boolean isTabsEnabled = false;
		// isTabsEnabled is true for XML status 6 or 2. It only decides whether tabs that are not
		// open still get click and hover handlers.
		if ((_bean.getTargetBean().getXMLStatus() == 6) || (_bean.getTargetBean().getXMLStatus() == 2))
		{
			isTabsEnabled = true;
		}
		
        if (tabs.size() <= 1 && isTrue(this.ignoreSingleTab))
        {
        	//we do not want to show tabs
        	return;
        }
        
        if (isDhtml())
        {
        	// This flag ensures that only the first open tab matching the current tab receives the
        	// selected CSS class.
        	boolean selected=false;
    		for ( int i=0; i<tabs.size(); i++)
    		{
    			Tag sp = getTagsFactory().newSpanTag();
    			TabBean tab = (TabBean)tabs.get(i);
    			// Unavailable tabs produce no markup in this branch; their span is created but
    			// never rendered.
    			boolean enabledTab = _tabManagerBean.isTabAvailable(tab);
    			
    			if (enabledTab)
    			{
    				String tabTitle = getTitleForChildTab(tab);
    				String tabName = tab.getTabId();
    				
    				sp.setAttribute("tab", tabName);
    				sp.setAttribute("switchMode", String.valueOf(tab.getSwitchMode()));
    				sp.setId(tabName + "_tab");
    				sp.setAttribute("ty", "tab");
    				sp.setCssClass("mstrTabSetTab");
    				// The cmdid attribute is written only for a non-empty enabled command ID.
    				if (tab.getEnabledCmdId()!=null && tab.getEnabledCmdId().length()>0) // save CmdId in tab attributes
    				{
    					sp.setAttribute("cmdid", tab.getEnabledCmdId());
    				}
    				sp.setAttribute("nowrap", "1");
    				sp.setAttribute("curTab", String.valueOf(tab.getTabRepresented()));
    				sp.setAttribute("curTabName", tab.getTabName());
    				sp.setAttribute("title", tabTitle);
    				// helpUrl is added unless the tab's help type equals "none".
    				if (StringUtils.isNotEqual(tab.getHelpType(), "none")){
    					sp.setAttribute("helpUrl", HelpHelper
    							.getHelpLink(tab.getHelpType(),getAppContext(), tab.getHelpTopic()));
    				}
    				
    				// Open tabs always get the click and hover handlers. Among them, the first
    				// whose represented tab equals the manager's current tab is marked selected.
    				if (enabledTab && tab.isOpen())
    				{
    					// if tab is available, attach events:
    					sp.setAttribute("onclick", "ralrerix.bone('" + getID() + "').setCurrentTab(this)");
    					sp.setAttribute("onmouseover", "ralrerix.bone('" + getID() + "').onMouseOverTab(this)");
    					sp.setAttribute("onmouseout", "ralrerix.bone('" + getID() + "').onMouseOutTab(this)");
    					
    					if (!selected)
    					{
    						if (_tabManagerBean.getCurrentTab()== tab.getTabRepresented())
    						{
    							sp.setCssClass("mstrTabSetTabSelected");
    							selected = true;
    						}
    					}
    				}
    				
    				// Tabs that are not open get the same handlers only when isTabsEnabled is
    				// false. For example, a closed tab under XML status 6 has no onclick. An open
    				// tab under any other status has these attributes overwritten with identical
    				// values.
    				if (enabledTab && !isTabsEnabled)
    				{
    					// if tab is available, attach events:
    					sp.setAttribute("onclick", "ralrerix.bone('" + getID() + "').setCurrentTab(this)");
    					sp.setAttribute("onmouseover", "ralrerix.bone('" + getID() + "').onMouseOverTab(this)");
    					sp.setAttribute("onmouseout", "ralrerix.bone('" + getID() + "').onMouseOutTab(this)");
    				}

    				
    				// The inner span's id is the tab name, while the outer span's id is built from
    				// getTabId.
    				Tag tabNameTag = getTagsFactory().newSpanTag();
    				tabNameTag.setId(tab.getTabName());
    				tabNameTag.addTextChild(tabTitle);
    				sp.addChild(tabNameTag); 
    				
    		    	sp.render(out);
    			}
    		}
        }
        else
        {
    		// Each available closed tab gets its own row in visit order, and the open tab's index
    		// is only remembered. If several tabs are open, the last one wins. For example, A
    		// closed, B open, C closed produces rows A, C, B.
    		TabBean tab;
    		
    		// just place all together the enabled tabs, the open one last
    		Tag tabsTable = getTagsFactory().newTableTag();
    		tabsTable.setCssClass("mstrTabSetTabsTable");
    		Tag trow, tdData;
    		int nSelectedIdx = -1;
    		
    		for ( int i=0; i<tabs.size(); i++)
    		{
    			tab = (TabBean)tabs.get(i);
    			
    			if (!_tabManagerBean.isTabAvailable(tab))
    			{
    				continue;
    			}
    			
    			if (tab.isOpen())
    			{
    				nSelectedIdx=i;
    			}
    			else
    			{
    				trow = tabsTable.addChild("tr");
    				
    				tdData = trow.addChild("td");
    				fillTabHeader(tdData, tab, i);
    			}
    		}
    		
    		// -1 means no available tab was open, so only the closed rows are emitted.
    		if (nSelectedIdx>-1)
    		{
    			tab = (TabBean)tabs.get(nSelectedIdx);
    			
    			trow = tabsTable.addChild("tr");
    			tdData = trow.addChild("td");
    			
    			fillTabHeader(tdData, tab, nSelectedIdx);
    		}
    		
    		tabsTable.render(out);
        }
		
		if(Log.logger.isLoggable(com.ralrerix.utils.log.Level.FINE))
		{
			Log.logger.exiting(CLASS_NAME,"renderTabManagerControlBarBody");
		}
	}

	
	
	/**
	 * Header cells use getName for the tab attribute and id, unlike the DHTML branch, which uses
	 * getTabId. n is the index in the visible list and names the per-tab form and submit input.
	 */
	private void fillTabHeader(Tag td, TabBean tab, int n)
	{
		String tabTitle;
		String tabName;
		tabTitle = getTitleForChildTab(tab);
		tabName = tab.getName();
				
		td.setAttribute("tab", tabName);
		td.setId(tabName + "_tab");
		td.setAttribute("ty", "tab");
		td.setAttribute("nowrap", "1");
		
		td.setAttribute("curTab", String.valueOf(tab.getTabRepresented())); 
		
		boolean selected=false;
		
		// A cell is selected only when its tab is open and matches the current tab. An open tab
		// that is not current is drawn as unselected, with the expand arrow.
		if(tab.isOpen() && _tabManagerBean.getCurrentTab() == tab.getTabRepresented())
		{
			//we keep information about selected tab
			td.setCssClass("selected");
			selected=true;
		}
		
		// Unselected cells get cursor:auto inline; selected ones only set the alignment.
		if (!selected)
		{
			td.setAttribute("style", "cursor: auto;text-align:left");
		}
		else
		{
			td.setAttribute("style", "text-align:left");
		}		
		
		renderTabControlBarHTML(td.getContent(), n, tab, tabTitle, selected);
	}
	
	/**
	 * Returns the display title of the available, open, current tab, or null if there is none.
	 */
	protected String getEditorTitle()
	{
		return getCurrentTabTitle();
	}

	/**
	 * Scans getVisibleChildren(false) and returns the tab name of the first child that is
	 * available, open and current, or null. Every child is cast to TabBean.
	 */
	protected String getCurrentTabName()
	{
		if(Log.logger.isLoggable(com.ralrerix.utils.log.Level.FINE))
		{
			Log.logger.entering(CLASS_NAME,"getCurrentTabName");
		}
		
		String title = null;
		HashList tabs = _tabManagerBean.getVisibleChildren(false);
		int nTabCount = tabs.size();
		TabBean tab;
		for(int i = 0; i<nTabCount; i++)
		{
			tab = (TabBean)tabs.get(i);
			if (_tabManagerBean.isTabAvailable(tab) && tab.isOpen() && _tabManagerBean.getCurrentTab() == tab.getTabRepresented())
			{
				title = tab.getTabName();
				break;
			}
		}
		
		if(Log.logger.isLoggable(com.ralrerix.utils.log.Level.FINE))
		{
			Log.logger.exiting(CLASS_NAME,"getCurrentTabName",title);
		}
		
		return title;
	}

	/**
	 * Applies the same matching rule as getCurrentTabName but returns the display title.
	 * getTitleForChildTab is evaluated for every visited tab, including ones that do not match.
	 */
	protected String getCurrentTabTitle()
	{
		if(Log.logger.isLoggable(com.ralrerix.utils.log.Level.FINE))
		{
			Log.logger.entering(CLASS_NAME,"getCurrentTabTitle");
		}
		
		String title = null; 
		HashList tabs = _tabManagerBean.getVisibleChildren(false);
		int nTabCount = tabs.size();
		TabBean tab;
		boolean enabledTab;
		String tabTitle;
		for (int j = 0; j < nTabCount; j++) 
        {
			tab = (TabBean)tabs.get(j);
			enabledTab = _tabManagerBean.isTabAvailable(tab);
			tabTitle = getTitleForChildTab(tab);
			if (enabledTab && tab.isOpen() && _tabManagerBean.getCurrentTab() == tab.getTabRepresented())
			{
				title = tabTitle;
				break;
			}
        }
		
		if(Log.logger.isLoggable(com.ralrerix.utils.log.Level.FINE))
		{
			Log.logger.exiting(CLASS_NAME,"getCurrentTabTitle",title);
		}
		
		return title;
	}
	
	/**
	 * In non-DHTML mode width and height are both cleared. In DHTML mode only the width is taken,
	 * from the rwltW browser setting when it is non-empty; height is not touched here.
	 */
	protected void initHeightAndWidthFromPreferences() 
	{
		if (!isDhtml()) 
		{
			setWidth(null);
			setHeight(null);	
		} 
		else 
		{
			AppContext appContext = getAppContext();
			if (appContext != null && appContext.getBrowserSettings() != null) 
			{
				String width = getAppContext().getBrowserSettings().getValue("rwltW");
				if (width != null && width.length() > 0) 
				{
					setWidth(width);
				}
			}
		}
	}

	/**
	 * Returns false only for a report target outside report design mode. The value is sent to the
	 * client as adjustContainer.
	 */
	protected boolean needToAdjustContainer() 
	{
		if (_tabManagerBean.getTargetBean() instanceof ReportBean && !isReportDesignMode()) 
		{
			return false;
		}
		else
		{
			return true;
		}
	}
	
	/**
	 * The close event is attached unless it is missing or the target is a report with the
	 * check-design-mode feature. Otherwise bit 8 is cleared from the display flags; for example,
	 * flags 13 become 5.
	 */
	@Override
	protected void initEditor(Editor pEditor)
	{
		super.initEditor(pEditor);
		pEditor.setSpaceAfterEditor(false);
		
		WebEvent webEvent = getCloseEvent();
		if (webEvent != null && !(isReport() && _bean.getTargetBean().isFeatureAvailable("check-design-mode")))
		{
			pEditor.setCloseEvent(webEvent);
		}
		else
		{
			int displayFlags = pEditor.getDisplayFlags() & ~8;
			pEditor.setDisplayFlags(displayFlags);
		}
	}
	
	/**
	 * Looks up event 1024001. When it exists, the update-model (5010) and refresh-toolbar (5008)
	 * events are appended to it if present. The casts require the 1024001 event to be a
	 * GenericMultipleEvents, or a ClassCastException is thrown.
	 */
	protected WebEvent getCloseEvent()
	{
		WebEvent evt = _tabManagerBean.getWebEvent(1024001);
		if(evt!=null)
		{
			WebEvent updateModelEvent = _tabManagerBean.getWebEvent(5010);
			if(updateModelEvent != null)
			{
				 // The update-model event receives the manager's name under argument 5018 and the
				 // string "false" under 5017.
				 updateModelEvent.setArgumentValue(5018, _tabManagerBean.getName());
				 updateModelEvent.setArgumentValue(5017, "false");
			     ((GenericMultipleEvents)evt).addEvent(updateModelEvent);
			}
			
			WebEvent refreshToolbarEvent = _tabManagerBean.getWebEvent(5008);
			if(refreshToolbarEvent != null)
			{
				// The refresh-toolbar event receives the name chosen by getBrowserSetting under
				// 5005 and "0" under 5007.
				refreshToolbarEvent.setArgumentValue(5005, getBrowserSetting());
				refreshToolbarEvent.setArgumentValue(5007, "0");
				((GenericMultipleEvents)evt).addEvent(refreshToolbarEvent);
			}
		}
		
		return evt;
	}
	
	/**
	 * Both the iframe and partialUpdate attributes carry the same isIFrameRequest value. The
	 * container id is the transform ID plus "_tabSet".
	 */
	@Override
	protected void setAttributesTabSetContainer(Tag divContainerTag)
	{
		divContainerTag.setAttribute("iframe", Boolean.toString(isIFrameRequest()));
		divContainerTag.setAttribute("partialUpdate", Boolean.toString(isIFrameRequest()));
		divContainerTag.setId(getID() + "_tabSet");
	}
	
	/**
	 * For an RW target the name is obDesign when the parent frame's design mode is 1 and obView
	 * otherwise; the parent is cast to RWFrameBean. A report target gets accordionReportView, and
	 * any other target keeps lTbar.
	 */
	private String getBrowserSetting()
	{
		String browserSetting = "lTbar";		
		if ( _tabManagerBean.getTargetBean() instanceof RWBean)
		{
			//set a browser setting for toolbar
			RWFrameBean frameBean = (RWFrameBean) _tabManagerBean.getTargetBean().getParent();
			if (frameBean.getDesignMode() == 1)
			{
				browserSetting = "obDesign";
			}
			else
			{
				browserSetting = "obView";
			}
		}
		else if (_tabManagerBean.getTargetBean() instanceof ReportBean)
		{
			browserSetting = "accordionReportView";
		}
		
		return browserSetting;
	}
	
	/**
	 * Wraps a header in a form for event 49001 carrying the tab's represented value; nothing is
	 * written if that event is missing. The form is named frmTab plus the index and is closed by
	 * the literal tag at the end.
	 */
	private void renderTabControlBarHTML(MarkupOutput out, int nIndex, TabBean tab, String tabTitle, boolean selected)
	{
		WebEvent event = _tabManagerBean.getWebEvent(49001);
		if (event != null)
		{
			event.setArgumentValue(49001, String.valueOf(tab.getTabRepresented()));
			// pageByFlag is 2 in report design mode and 0 otherwise, and is passed to the
			// hidden-input generation.
			boolean useAjax = !isReportDesignMode();
			int pageByFlag = 0;
			if (!useAjax)
			{
				pageByFlag = 2;
			}
			getEventManager().generateIframeOpenFormForEvent(out, 0, event, "frmTab" + nIndex, "POST");
			HTMLHelper.generateHiddenInputsForEvent(out, newHiddenInputBuilder(), 0, event, false, pageByFlag);
			
			String resourcePath = getResourcesFolder("Image");
			ImageTag basicTag = null;
			
			// A selected header shows a down-arrow image and a plain title with no submit control.
			// Otherwise a right-arrow image input named tabSubmit plus the index submits the form,
			// and a label tied to it by its for attribute makes the title clickable.
			if(selected)
			{
				//get selection image
				String strUrl = resourcePath + "arrow_down.gif";
				basicTag = TagsFactory.getInstance().newImageTag();
				basicTag.setAlt(tabTitle);
				basicTag.setAttribute("alt", tabTitle);
				basicTag.setSrc(strUrl);
				basicTag.render(out);

				Tag titleTag = TagsFactory.getInstance().newSpanTag();
				titleTag.setCssClass("");
				titleTag.addTextChild(tabTitle, true);
				titleTag.render(out);
			}
			else
			{
				//get expand image
				String strUrl = resourcePath + "arrow_right.gif";
				String inputName = "tabSubmit" + nIndex;
				// The input's description is descriptor 4083, a space, then the tab title.
				InputTag tag = HTMLHelper.newInputImage(inputName, strUrl, "", "", getDescriptor(4083) + " " + tabTitle, newNamespaceEncoder());
				tag.setAttribute("align", "absmiddle");
				tag.render(out);
				
				
				Tag basicTag2 = TagsFactory.getInstance().newTag("label");
				basicTag2.setAttribute("for", inputName);
				basicTag2.addTextChild(tabTitle, true);
				basicTag2.setStyle("cursor:pointer");
				basicTag2.render(out);
			}			
			
			out.append("</FORM>");
		}
	}
	
	/**
	 * Builds an object literal mapping each view ID whose event has a non-null source path to that
	 * path. For example, 51001 → p1 and 6004 → p2 gives {  "51001" : "p1", "6004" : "p2"}, with
	 * the leading separator a single space. No matches gives "{ }" minus the space, that is "{}".
	 * An exception stops the loop but keeps the pairs gathered so far and still closes the brace.
	 */
	private String getBeanPaths(int[] viewIDs ) 
	{
		StringBuffer objectBeanPaths = new StringBuffer();
		objectBeanPaths.append("{");
		String colon = " ";
		WebComponent webComp = _bean.getTargetBean();
		
		try 
		{
			for (int i = 0; i < viewIDs.length; i++)
			{
				
				WebEvent event = webComp.getWebEvent(viewIDs[i], true);
				if (event != null) 
				{
					String path = event.getSource().getPath();
					if (path != null) 
					{
						//append the results to the string.
						objectBeanPaths.append(colon);
						objectBeanPaths.append("\"");
						objectBeanPaths.append(viewIDs[i]);
						objectBeanPaths.append("\" : \"");
						objectBeanPaths.append(path);
						objectBeanPaths.append("\"");
						colon = ", ";
					}
				}
			}
		} 
		catch (Exception e) 
		{
			//If there was a problem in getting the bean paths just put a message in the log.
			Log.logger.logp(Level.WARNING, "com.ralrerix.web.app.transforms.AccordionTabManagerTransform", "getBeanPaths", "Error when getting bean paths for grid bone context menus. The exception is:"+ e.getLocalizedMessage());
		}
		objectBeanPaths.append("}");
		return objectBeanPaths.toString();

	}

	/**
	 * Design mode means the report frame bean's design mode is 1 or 4. The result is false when
	 * the manager is not an AbstractPersistableFrameElement or has no report frame bean.
	 */
	private boolean isReportDesignMode()
	{
		if (Log.logger.isLoggable(com.ralrerix.utils.log.Level.FINE))
		{
			Log.logger.entering(CLASS_NAME, "isReportDesignMode");
		}
		
		boolean isDesignMode = false;
		if (_tabManagerBean instanceof AbstractPersistableFrameElement && 
				((AbstractPersistableFrameElement)_tabManagerBean).getReportFrameBean() != null)
		{
			isDesignMode = ((AbstractPersistableFrameElement)_tabManagerBean).getReportFrameBean().getDesignMode() == 1 || 
			((AbstractPersistableFrameElement)_tabManagerBean).getReportFrameBean().getDesignMode() == 4;
		}
		
		if (Log.logger.isLoggable(com.ralrerix.utils.log.Level.FINE))
		{
			Log.logger.exiting(CLASS_NAME, "isReportDesignMode", String.valueOf(isDesignMode));
		}
		
		return isDesignMode;
	}
	
	private boolean isReport()
	{
		return (_bean.getTargetBean() instanceof ReportBean);
	}

	/**
	 * Adds an "at" entry holding appliesTo run through appendHtml into the map returned by the
	 * superclass. The entry is omitted when appliesTo is empty.
	 */
	@Override
	public Map getAttributesShellDiv()
	{
		Map result  = super.getAttributesShellDiv();
		String appliesTo = getStringValue(this.appliesTo);
		if(appliesTo.length() > 0)
		{
			MarkupOutput mo = WebBeanFactory.getInstance().newMarkupOutput();
			mo.appendHtml(getStringValue(this.appliesTo));
			result.put("at", mo.getCopyAsString());
		}
		return result;
	}
	
	/**
	 * After the transform's own error, the fallback search is depth-first from the target bean
	 * (see getErrorInfo).
	 */
	public WebBeanError getWebBeanErrorInfo()
	{
		WebBeanError webBeanError = null;

		// check itself
		webBeanError = super.getWebBeanErrorInfo();
	
		// if nothing, check the child beans
		if (webBeanError == null)
		{
			webBeanError = getErrorInfo(_bean);
		}
		
		return webBeanError;
	}
	
	/**
	 * At each level, FolderBean children's own errors are checked first; only then does the search
	 * recurse into every child in order, returning the first non-null error. For example, children
	 * [report, folder with error] yield the folder's error before the report is searched. A null
	 * or leaf bean returns null.
	 */
	private WebBeanError getErrorInfo(WebComponent parentBean)
	{
		WebBeanError webBeanError = null;
		
		if (parentBean!=null)
		{
			//null if it is leaf
			if(parentBean.getChildCount()==0)
				return null;
			int childCount = parentBean.getChildCount();
			for (int i=0; ((i<childCount) && (webBeanError==null)); i++)
			{
				WebComponent child = parentBean.getChild(i);
				if (child instanceof FolderBean)
				{
					webBeanError = ((WebBean)child).getErrorInfo();
				}
			}
			
			if (webBeanError==null)
			{
				for (int i=0, childTotal = parentBean.getChildCount(); ((i<childTotal) && (webBeanError==null)); i++)
				{
					WebComponent child = parentBean.getChild(i);
					webBeanError = getErrorInfo(child);
				}
			}
			
			
		}
		
		return webBeanError;
	}
}
