/*
 * Renders the advanced properties tab of a report as fieldsets for mobile, schedules, join and
 * security options, each seeded from the report instance's property sets. renderContentsBody
 * caches the target ReportBean in _rb before the layout is rendered, so the section methods that
 * read _rb depend on that call running first. Inputs carry cmdid attributes and onclick or
 * onchange handlers that call the tab's client script object; renderJavascriptLinks and
 * initializeJavaScriptAttributes register that script. An inner renderer works out the schedule
 * radio choice and which project schedules are still unassigned.
 */
package com.ralrerix.web.app.transforms;

import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.beans.AppContext;
import com.ralrerix.web.app.beans.TabBean;
import com.ralrerix.web.app.utils.HTMLHelper;
import com.ralrerix.web.beans.AssociatedSchedulesBean;
import com.ralrerix.web.beans.AssociatedSchedulesBeanImpl;
import com.ralrerix.web.beans.BeanContext;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.ReportBean;
import com.ralrerix.web.beans.WebBeanException;
import com.ralrerix.web.objects.WebAssociatedSchedules;
import com.ralrerix.web.objects.WebObjectInfo;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebProperty;
import com.ralrerix.web.objects.WebPropertyGroup;
import com.ralrerix.web.objects.WebPropertySet;
import com.ralrerix.web.tags.InputTag;
import com.ralrerix.web.tags.Tag;
import com.ralrerix.web.transform.LayoutTransform;

import java.util.ArrayList;

public class TabPropertiesAdvancedTransform 
    extends AbstractTabTransform 
    implements LayoutTransform
{
    /**
     * Passed as the source class to every logger call, including those in the inner schedules
     * renderer.
     */
    private static final String CLASS_NAME = "com.ralrerix.web.app.transforms.TabPropertiesAdvancedTransform";
    
    private static final String PROPERTYSET_NAME_MOBILE = "Mobile";
    private static final String PROPERTY_MOBILE_VIEW = "View";
    private static final String PROPERTY_MOBILE_ALLOW_ZOOM = "EnableZoom";
    private static final String PROPERTY_MOBILE_ENABLE_BOOK_STYLE_PAGE_BY_NAVIGATION ="EnableBookStylePagebyNavigation"; 
    
        
    /* Schedules section */
    private static final String PROPERTYSET_NAME_SCHEDULE = "Schedule";
    /**
     * Schedule type codes are compared as strings against the value from
     * ReportSchedulesGUIRenderer.getScheduleType; the codes are not in display order, since "none"
     * is "1" and "selected" is "2".
     */
    private static final String PROPERTY_SCHEDULE_SCHEDULE_TYPE = "scheduleType";
    private static final String PROPERTY_SCHEDULE_SCHEDULE_LIST = "scheduleList";
    private static final String PROPERTY_SCHEDULE_SCHEDULE_TYPE_ALLOW_ALL = "0";
    private static final String PROPERTY_SCHEDULE_SCHEDULE_TYPE_ALLOW_SELECTED = "2";
    private static final String PROPERTY_SCHEDULE_SCHEDULE_TYPE_ALLOW_NONE = "1";
    
    /* Join section */
    private static final String PROPERTY_VLDB_SELECT = "VLDB Select";
    private static final String PROPERTY_CARTESIAN_JOIN = "Allow Cartesian Join";
    
    // Security section
    private static final String PROPERTY_ALLOW_HTML_EXECUTION = "AllowHtmlExecution";
		
    /**
     * Null until renderContentsBody finds a ReportBean target; renderMobileSection checks for
     * null, the other readers of this field do not.
     */
    private ReportBean _rb = null;
    
    /**
     * Renders the content of a Mobile drop down form.
     * 
     * @param html the {@link MarkupOutput} output object
     */    
    public void renderMobileSection(MarkupOutput html)
    {
    	final String methodName = "renderMobileSection";
		
        if (Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.entering(CLASS_NAME, methodName, new Object[]{html});
		}
		
		// Defaults below render the checkbox unchecked and disabled when there is no report or no
		// Mobile property set; disabled is cleared only once the Mobile set is found.
		TabBean bean = (TabBean)_bean;
		String style ="1";
		WebPropertySet ws;
		WebPropertyGroup wg;
		WebProperty wp;
		String value = "0";
		boolean disabled = true;
		
		try{        	
			if(_rb != null ){
				// The Mobile set's presence only gates the control; the checkbox value itself is
				// read through the view bean helper.
				wg = _rb.getReportInstance().getPropertySets(1);
				if( wg.hasItemByName(PROPERTYSET_NAME_MOBILE)){
					ws = (WebPropertySet)wg.getItemByName(PROPERTYSET_NAME_MOBILE);
					wp = (WebProperty)ws.getItemByName(PROPERTY_MOBILE_VIEW);
					wp.getValue();
					value = ViewBeanTransformHelper.ReadReportSettings(_rb.getViewBean(), PROPERTYSET_NAME_MOBILE, PROPERTY_MOBILE_ENABLE_BOOK_STYLE_PAGE_BY_NAVIGATION);
					disabled = false;
				}
			}
		}
		catch(WebObjectsException e){
			// On either exception the defaults stay in place, so the section still renders with a
			// disabled, unchecked box.
			Log.logger.logp(Level.SEVERE, CLASS_NAME, methodName, "error in retrieving property sets from report instance", e);
		}
		catch(WebBeanException e){
			Log.logger.logp(Level.SEVERE, CLASS_NAME, methodName, "error in retrieving report instance", e);
		}
        
		//Title
		Tag titleBox = getFieldSetTag(getDescriptor(5588));
			
		// The box is checked only when the stored value is "-1"; for example "-1" gives checked,
		// while "0" or "1" gives unchecked, and the value is also submitted as the input's value.
		Tag checkEBSP = HTMLHelper.newInputCheck(bean.getTabId() + "ob" + PROPERTY_MOBILE_ENABLE_BOOK_STYLE_PAGE_BY_NAVIGATION, 
			value, value.equals(String.valueOf("-1")), newNamespaceEncoder());
		// id and name share the form tabId + "ob" + property name, while cmdid carries the bare
		// property name that the client script uses.
		checkEBSP.setAttribute("id", bean.getTabId() + "ob" + PROPERTY_MOBILE_ENABLE_BOOK_STYLE_PAGE_BY_NAVIGATION);
		checkEBSP.setAttribute("cmdid", PROPERTY_MOBILE_ENABLE_BOOK_STYLE_PAGE_BY_NAVIGATION);
		if(disabled)
			checkEBSP.setAttribute("disabled","true");
		// The tab's script object receives the clicked input and handles the update on the client.
		checkEBSP.setAttribute("onclick", "ralrerix.bone('" + ((TabBean) _bean).getTabId()+"').updateCheck(this);");
		
		Tag enableEBSPLabel = getTagsFactory().newTag("label");
		if(disabled)
			enableEBSPLabel.setAttribute("class", "disabledLabel");
		enableEBSPLabel.addTextChild(" " + getDescriptor(8442));
		
		// The book-style checkbox and its label share the first div; zoom and make-private each
		// get their own div in the same fieldset.
		Tag contentDiv = titleBox.addChild("div");
		
		checkEBSP.render(contentDiv.getContent());
		enableEBSPLabel.render(contentDiv.getContent());
			
		renderEnableZoomOption(titleBox.addChild("div"));
		renderMakePrivateOption(titleBox.addChild("div"));
		
		//Render out.			
		titleBox.render(html);
		
        if (Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.exiting(CLASS_NAME, methodName);
		}    	
    }
    
    /**
     * Reads EnableZoom from the Mobile set fetched with getPropertySet(2, ...); any caught error
     * is logged and the option still renders with value "0".
     */
    public void renderEnableZoomOption(Tag parent){
		String value = "0";// Default if there is no Mobile propertyset or EnableZoom property
		
		try{
            WebPropertySet ws = (WebPropertySet)_rb.getReportInstance().getPropertySet(2, PROPERTYSET_NAME_MOBILE);
            if( ws != null ){
				WebProperty wp = ws.getItemByName(PROPERTY_MOBILE_ALLOW_ZOOM);
				if( wp != null ){
					value = wp.getValue();
				}
           }
		}catch (WebBeanException e){
            Log.logger.logp(Level.SEVERE, CLASS_NAME, "renderEnableZoomOption", "Error rendering Enable Zoom option", e);
		}catch(WebObjectsException e){
            Log.logger.logp(Level.SEVERE, CLASS_NAME, "renderEnableZoomOption", "Error rendering Enable Zoom option", e);
		}catch(IllegalArgumentException e){
            Log.logger.logp(Level.SEVERE, CLASS_NAME, "renderEnableZoomOption", "Error rendering Enable Zoom option", e);
		}
		
		renderSingleOption(parent.getContent(), PROPERTY_MOBILE_ALLOW_ZOOM, value, getDescriptor(8627), false);
	}
	
	/**
	 * The value comes from the server's view media settings, not from a report property: "1" when
	 * bit 0x8000 of the available modes is set. For example modes 0x8001 gives 0x8000 > 0, so "1";
	 * modes 0x0001 gives 0, so "0".
	 */
	public void renderMakePrivateOption(Tag parent){
		//reports only view server setting for particular report
		String value = "0";
		try{
			int modes = _rb.getReportInstance().getViewMediaSettings().getAvailableModes();
			boolean allowPrivate = (modes & 0x8000) > 0;
			if(allowPrivate)
				value = "1";
		}catch(WebBeanException e){
		}catch(WebObjectsException e){
		}
		renderSingleOption(parent.getContent(), "MakePrivate", value, getDescriptor(13845), false);
	}

	/**
	 * Same lookup pattern as renderEnableZoomOption, but for the EnableCopyForGridCell property of
	 * the Mobile set; the value defaults to "0" when the set or property is absent.
	 */
	public void renderEnableGridCellCopy(Tag parent){
		String methodName = "renderEnableGridCellCopy";
		String value = "0";
		try{
            WebPropertySet ws = (WebPropertySet)_rb.getReportInstance().getPropertySet(2, PROPERTYSET_NAME_MOBILE);
            if( ws != null ){
				WebProperty wp = ws.getItemByName("EnableCopyForGridCell");
				if( wp != null ){
					value = wp.getValue();
				}
            }
		}catch (WebBeanException e){
            Log.logger.logp(Level.SEVERE, CLASS_NAME, methodName, "Error rendering Enable Zoom option", e);
		}catch(WebObjectsException e){
            Log.logger.logp(Level.SEVERE, CLASS_NAME, methodName, "Error rendering Enable Zoom option", e);
		}catch(IllegalArgumentException e){
            Log.logger.logp(Level.SEVERE, CLASS_NAME, methodName, "Error rendering Enable Zoom option", e);
		}
		
		renderSingleOption(parent.getContent(), "EnableCopyForGridCell", value, getDescriptor(9822), false);
	}
	
	/**
	 * Renders the content of a Schedules drop down form.
	 * 
	 * @param html the {@link MarkupOutput} output object
	 */
	public void renderSchedulesSection(MarkupOutput html) {
		final String methodName = "renderSchedulesSection";
		
        if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, methodName, new Object[]{html});
		}
		
        // Reads the target bean directly rather than _rb, so this section does not depend on
        // renderContentsBody; for a non-report target nothing is rendered.
        if (_bean.getTargetBean() instanceof ReportBean) {
        	// call this method only if the target bean is a ReportBean
        	ReportBean rb = (ReportBean)_bean.getTargetBean();
        	
        	// A fresh schedules bean is bound to the report and its session for each render.
        	AssociatedSchedulesBean scheduleBean = new AssociatedSchedulesBeanImpl();
			scheduleBean.setTargetBean( rb);
			scheduleBean.setSessionInfo( rb.getSessionInfo());

			try {
				// Both the project-level list and the report's associations are loaded; a failure
				// is logged as a warning and rendering continues with whatever those lists hold.
				scheduleBean.getProjectLevelSchedules().populate( true);
				scheduleBean.getAssociatedSchedulesForObject().populateObject();
			} catch (WebObjectsException e) {
                Log.logger.logp(Level.WARNING, CLASS_NAME, methodName, "EXCEPTION", "Get Associated Schedules Failed");
			}

			// Returns without output when the association is newly created, which also skips the
			// FINE exit log below.
			if (scheduleBean.getAssociatedSchedulesForObject().isNewlyCreated())
				return;
			
			// With an empty prefix, the radio group is named "scheduleType" and the selected-list
			// argument "scheduleList".
			String namePrefix = "";
			ReportSchedulesGUIRenderer scheduleGUI = new ReportSchedulesGUIRenderer(getAppContext());
			scheduleGUI.setScheduleBean(scheduleBean);
			scheduleGUI.setScheduleTypeToHideCartCurtain(PROPERTY_SCHEDULE_SCHEDULE_TYPE_ALLOW_SELECTED);
			scheduleGUI.setProperty("selectedSchedulesArgName", namePrefix + PROPERTY_SCHEDULE_SCHEDULE_LIST);
			// prepareToRender runs before the schedule type and the "cartIndex" property are read
			// for the radios below.
			scheduleGUI.prepareToRender();
			// Result: "1" when the report is non-schedulable, "0" when it has no associated
			// schedules, "2" otherwise.
			String scheduleType = scheduleGUI.getScheduleType();
			
			//Title
			Tag titleBox = getFieldSetTag(getDescriptor(9020));
			Tag ul = titleBox.addChild("ul");
			Tag li1 = ul.addChild("li");
			String scheduleRadioName = namePrefix + PROPERTY_SCHEDULE_SCHEDULE_TYPE;
			String strValId = scheduleRadioName + "_all";
			// All three radios share one name, so the browser keeps one choice, and the one whose
			// code equals scheduleType starts checked.
			InputTag radio1 = HTMLHelper.newInputRadio(scheduleRadioName, PROPERTY_SCHEDULE_SCHEDULE_TYPE_ALLOW_ALL, scheduleType.equals(PROPERTY_SCHEDULE_SCHEDULE_TYPE_ALLOW_ALL), newNamespaceEncoder());
			radio1.setAttribute("id", strValId);
			// "All" and "none" call toggleCartCurtain with true; only "selected" passes false,
			// which ties the cart's curtain to that choice.
			radio1.setAttribute("onclick", "toggleCartCurtain(" + scheduleGUI.getProperty("cartIndex") + ", true)");
			Tag label1 = getTagsFactory().newTag("label");
			label1.setAttribute("for", strValId);
			label1.addTextChild(" " + getDescriptor(9021));
			li1.addChild(radio1);
			li1.addChild(label1);
			
			Tag li2 = ul.addChild("li");
			String strValId1 = scheduleRadioName + "_list";
			InputTag radio2 = HTMLHelper.newInputRadio(scheduleRadioName, PROPERTY_SCHEDULE_SCHEDULE_TYPE_ALLOW_SELECTED, scheduleType.equals(PROPERTY_SCHEDULE_SCHEDULE_TYPE_ALLOW_SELECTED), newNamespaceEncoder());
			radio2.setAttribute("id", strValId1);
			radio2.setAttribute("onclick", "toggleCartCurtain(" + scheduleGUI.getProperty("cartIndex") + ", false)");
			Tag label2 = getTagsFactory().newTag("label");
			label2.setAttribute("for", strValId1);
			label2.addTextChild(" " + getDescriptor(9022));
			li2.addChild(radio2);
			li2.addChild(label2);
	    
			// now create the list of selectable cart windows
			scheduleGUI.renderScheduleShoppingCart(ul.addChild("li").getContent());
			
			Tag li3 = ul.addChild("li");
			String strValId2 = scheduleRadioName + "_none";
			InputTag radio3 = HTMLHelper.newInputRadio(scheduleRadioName, PROPERTY_SCHEDULE_SCHEDULE_TYPE_ALLOW_NONE, scheduleType.equals(PROPERTY_SCHEDULE_SCHEDULE_TYPE_ALLOW_NONE), newNamespaceEncoder());
			radio3.setAttribute("id", strValId2);
			radio3.setAttribute("onclick", "toggleCartCurtain(" + scheduleGUI.getProperty("cartIndex") + ", true)");
			Tag label3 = getTagsFactory().newTag("label");
			label3.setAttribute("for", strValId2);
			label3.addTextChild(" " + getDescriptor(9023));
			li3.addChild(radio3);
			li3.addChild(label3);
			
			//Render out.			
	        titleBox.render(html);
        }
		
        if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, methodName);
		}
	}
	
	
	/**
	 * Renders the content of a Join drop down form.
	 * 
	 * @param html the {@link MarkupOutput} output object
	 */
	public void renderJoinSection(MarkupOutput html)
	{
	    final String methodName = "renderJoinSection";
	        // Defaults to "0" when the VLDB Select set or the Cartesian join property is missing,
	        // which selects the first option.
	        String value = "0";
		
	        if (Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.entering(CLASS_NAME, methodName, new Object[]{html});
		}
	        
	        try{
		    // Unboxed at the two checks below, which grey out the label and disable the select
		    // when the feature is unavailable.
		    Boolean vldbProperty = _rb.isFeatureAvailable("support-cartesian-join");
            // get the VLDB Select property set
            WebPropertySet ws = (WebPropertySet)_rb.getReportInstance().getPropertySet(1, PROPERTY_VLDB_SELECT);
	    
            if( ws != null && ws.hasItemByName(PROPERTY_CARTESIAN_JOIN) ){
		    WebProperty wp = (WebProperty)ws.getItemByName(PROPERTY_CARTESIAN_JOIN);
		    if( wp != null ){
			value = wp.getValue();
		    }
            }
            //Title
            Tag titleBox = getFieldSetTag(getDescriptor(9663));
            //Label
            Tag objectNameTag = getLabelTag(((TabBean)_bean).getTabId() + "obCartesianJoinType",getDescriptor(17606));
            objectNameTag.setStyle("padding-left:4px;padding-right:4px;");
            // Only the look of the label changes; the label is still added.
            if(!vldbProperty)   {    
		    objectNameTag.setAttribute("class", "disabledLabel");
	    }
            titleBox.addChild(objectNameTag);
            Tag joinTypesSelectTag = getTagsFactory().newTag("select");
            
            joinTypesSelectTag.setAttribute("size", "1");
            joinTypesSelectTag.setAttribute("name", ((TabBean)_bean).getTabId() + "obCartesianJoinType");
            joinTypesSelectTag.setAttribute("id", ((TabBean)_bean).getTabId() + "obCartesianJoinType");
            joinTypesSelectTag.setAttribute("cmdid", "cartesianJoinType");
            joinTypesSelectTag.setAttribute("onchange", "ralrerix.bone('" + ((TabBean)_bean).getTabId() + "').updateList(this);");
	    // A disabled select still shows the current value; the helper supplies the tooltip
	    // explaining why it is locked.
	    if (!vldbProperty) {
		//tooltip
                joinTypesSelectTag.setAttribute("disabled", "true");
		joinTypesSelectTag.setAttribute("style", "background-color:#cccccc");
		joinTypesSelectTag.setAttribute("title", ViewBeanTransformHelper.getCartesianJoinDisabledTooltip(_rb));
	    }
            
            // The array order is not the option order: options 0, 1 and 2 show entries 0, 2 and 1
            // in turn. For example a stored value "2" selects the third option, labelled with
            // descriptor 17605 and titled with 17609.
            String joinTypes[] = {
                    getDescriptor(17608),
                    getDescriptor(17605),
                    getDescriptor(17607)
            };
            
            Tag temptag0 = joinTypesSelectTag.addChild("option");
            temptag0.setAttribute("value", "0");
            temptag0.addTextChild(joinTypes[0]);
            // A stored value other than "0", "1" or "2" marks no option as selected.
            if (value.equals("0")) {
                temptag0.setAttribute("selected", "1");
            }
            
            Tag temptag1 = joinTypesSelectTag.addChild("option");
            temptag1.setAttribute("value", "1");
            temptag1.addTextChild(joinTypes[2]);
            if (value.equals("1")) {
                temptag1.setAttribute("selected", "1");
            }
            
            Tag temptag2 = joinTypesSelectTag.addChild("option");
            temptag2.setAttribute("value", "2");
            temptag2.setAttribute("title", getDescriptor(17609));
            temptag2.addTextChild(joinTypes[1]);
            if (value.equals("2")) {
                temptag2.setAttribute("selected", "1");
            }
            
            titleBox.addChild(joinTypesSelectTag);
            
		       
            //Render out.           
            titleBox.render(html);
		
        } catch (IllegalArgumentException | WebObjectsException | WebBeanException e) {
            Log.logger.logp(Level.SEVERE, CLASS_NAME, methodName, "Error rendering Join Section", e);
        }
	}
	
    
	/**
	 * Renders the content of a Security drop down form.
	 * 
	 * @param html the {@link MarkupOutput} output object
	 */
	public void renderSecuritySection(MarkupOutput html)
	{
	    final String methodName = "renderSecuritySection";

	        if (Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.entering(CLASS_NAME, methodName, new Object[]{html});
		}
	        
	        try{
			// The section is written only when both features are available; otherwise the method
			// outputs nothing.
			if (_rb.isFeatureAvailable("modify-allow-html-content") && _rb.isFeatureAvailable("server-can-restrict-html-content")) {
				WebPropertySet ws = (WebPropertySet)_rb.getReportInstance().getPropertySet(1, "GeneralReportProperties");
				String value = "0";
				// Missing set or property leaves "0", so the option renders unchecked.
				if( ws != null && ws.hasItemByName(PROPERTY_ALLOW_HTML_EXECUTION) ){
					WebProperty wp = (WebProperty)ws.getItemByName(PROPERTY_ALLOW_HTML_EXECUTION);
					if( wp != null ){
						value = wp.getValue();
					}
				}	
           		//Title
           		Tag titleBox = getFieldSetTag(getDescriptor(2696));
				// The second argument of getDescriptor supplies fallback text for descriptor
				// 20254.
				renderSingleOption(titleBox.getContent(), PROPERTY_ALLOW_HTML_EXECUTION, value, getDescriptor(20254, "Enable HTML and JavaScript content"), false);
           		//Render out.           
           		titleBox.render(html);
			}
	        } catch (IllegalArgumentException | WebObjectsException | WebBeanException e) {
            Log.logger.logp(Level.SEVERE, CLASS_NAME, methodName, "Error rendering Join Section", e);
        }
	}
	
	
	@Override
	public void renderContentsBody(MarkupOutput output) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "renderContentsBody", output);
        }
		
        // _rb is assigned only for a ReportBean target; otherwise it keeps its earlier value,
        // which starts as null.
        if(((TabBean)_bean).getTargetBean() instanceof ReportBean){
        	_rb = (ReportBean)((TabBean)_bean).getTargetBean();
        }
        
		// The mobile section is the fallback body, rendered only when renderLayout returns false.
		if (!renderLayout(output)) {
			renderMobileSection(output);
		}
		
        if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "renderContentsBody");
		}
	}

	@Override
	public void renderJavascriptLinks(MarkupOutput output) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "renderJavascriptLinks", output);
        }
        
		super.renderJavascriptLinks(output);
		
    		// The tab's script is emitted only when the bean context is an AppContext; other
    		// contexts get just the superclass links.
    		BeanContext bc = _bean.getBeanContext();
    		if(bc instanceof AppContext) {
    		    AppContext appContext = (AppContext) bc;
    		    HTMLHelper.generateDynamicScript(output, appContext, "mstrAdvancedPropTabImpl.js", "mstrAdvancedPropTabImplScript");
    		}
		
        if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "renderJavascriptLinks");
		}
	}
	
	@Override
	public void initializeJavaScriptAttributes() {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "initializeJavaScriptAttributes");
        }
		
		super.initializeJavaScriptAttributes();
		// Set after the superclass call so these values override its defaults; scriptClassFrame
		// names the client object whose file renderJavascriptLinks loads.
		styFrame = "tabSection";
		tyFrame = null;
		scriptClassFrame = "mstrAdvancedPropTabImpl";
		
        if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "initializeJavaScriptAttributes");
		}
	}
	
	@Override
	public void initializeCss() {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "initializeCss");
        }
		
		super.initializeCss();
		// Same override order as above; the frame class gets the CSS prefix and the body gets no
		// class.
		cssFrame = _cssPrefix +"mstrTabSection";
		cssBody = null;
		
        if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "initializeCss");
		}
	}


/**
 * Inner class, so it uses the outer constants and logger; it feeds the superclass's cart rendering
 * from the schedules bean set through setScheduleBean.
 */
class ReportSchedulesGUIRenderer extends SchedulesGUIRenderer {
    

    private AssociatedSchedulesBean _scheduleBean;
    private String _scheduleType;
    private ArrayList _availableSchedules;
    private ArrayList _selectedSchedules;
    /**
     * Rebuilt from getSelectedSchedulesAsString on each getAvailableSchedules call.
     */
    private String _selectedSchedulesStr = "";
            
	
	/**
	 * Creates a schedules renderer for the given application context.
	 * 
	 * @param appCon {@link com.ralrerix.web.app.beans.AppContext}
	 */
	ReportSchedulesGUIRenderer(AppContext appCon) {
		super(appCon);
	}
	
	@Override
	public ArrayList getSelectedSchedules() {
		// Without a schedules bean an empty list is returned; otherwise the associated schedules
		// object itself, which the cast requires to be an ArrayList.
		_selectedSchedules = new ArrayList();
		if (getScheduleBean() != null) {
			_selectedSchedules = (ArrayList)getScheduleBean().getAssociatedSchedulesForObject();
		}

		return _selectedSchedules;
	}
	
	@Override
	public ArrayList getAvailableSchedules() throws WebBeanException {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "getAvailableSchedules");
        }
		
		ArrayList availableSchedules = new ArrayList();
		// Selection is tested by substring: a schedule counts as selected when its ID occurs
		// anywhere in this string.
		_selectedSchedulesStr = getSelectedSchedulesAsString();
		if (getScheduleBean() != null) {
			// The field is reassigned only when a schedules bean exists; otherwise the loop uses
			// its earlier value.
			_availableSchedules = (ArrayList)getScheduleBean().getProjectLevelSchedules();
		}
		
		//walk through the list of available schedules and copy 
		// them to a new list, less the scheduled ones
		for (int i = 0; i < _availableSchedules.size(); i++) {
			WebObjectInfo schedule = (WebObjectInfo) _availableSchedules.get( i);
			// indexOf returns -1 when the ID is absent, so only unselected schedules are copied;
			// for example an ID already in the string is skipped.
			if (_selectedSchedulesStr.indexOf( schedule.getID()) <= -1) {
				availableSchedules.add( schedule);
			}
		}
		
        if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "getAvailableSchedules", availableSchedules);
		}	
		return availableSchedules;
	}
	
	@Override
	public String getScheduleType() {
		// Non-schedulable always gives "1"; otherwise an empty association list gives "0" (all)
		// and a non-empty one gives "2" (selected).
		String scheduleType = PROPERTY_SCHEDULE_SCHEDULE_TYPE_ALLOW_NONE;
		boolean nonSchedulable = getScheduleBean().getAssociatedSchedulesForObject().isNonSchedulable();
		WebAssociatedSchedules schedulesForObject = getScheduleBean().getAssociatedSchedulesForObject();
		if (!nonSchedulable) {
			scheduleType = schedulesForObject.isEmpty() ? PROPERTY_SCHEDULE_SCHEDULE_TYPE_ALLOW_ALL : PROPERTY_SCHEDULE_SCHEDULE_TYPE_ALLOW_SELECTED;
		}
		
		return scheduleType;
	}
    

}    
}
