/*
 * Renders the HTML sort editor, plus the group-by choices for some document targets. In DHTML mode
 * it fills a wrapping div with group-by and sort-by tables, unless a layout renders instead, and
 * then writes a hidden count of group-by units. Each sort-by row's dropdown and its
 * ascending/descending radio pair share the _sortHierarchyOrder counter. renderTemplateUnits
 * advances it, and the radio helpers read it, so within a row the dropdown must be rendered before
 * its radios. Group-by controls are keyed by each SortDefinition's own index instead. The tab
 * links and renderCurrentTabContent switch between the row and column styles according to the
 * bean's current tab.
 */
package com.ralrerix.web.app.transforms;

import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.serialization.FlatStateTokenizer;
import com.ralrerix.web.app.beans.SortDefinition;
import com.ralrerix.web.app.beans.SortEditorBean;
import com.ralrerix.web.app.utils.HTMLHelper;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.RWBean;
import com.ralrerix.web.beans.ReportBean;
import com.ralrerix.web.beans.Transformable;
import com.ralrerix.web.beans.WebEvent;
import com.ralrerix.web.tags.AnchorTag;
import com.ralrerix.web.tags.CellTag;
import com.ralrerix.web.tags.RowTag;
import com.ralrerix.web.tags.TableTag;
import com.ralrerix.web.tags.Tag;
import com.ralrerix.web.transform.FormalParameter;
import com.ralrerix.web.transform.FormalParameterAnnotation;
import com.ralrerix.web.transform.LayoutTransform;

import java.util.ArrayList;

/**
 * Layout transform bound to a SortEditorBean. Every render method reads _sortEditorBean, so
 * initializeTransform must run before any of them.
 */
public class SortEditorTransform extends AbstractEditorTransform implements LayoutTransform
{
    /**
     * Passed to every log call as the source class name.
     */
    private static final String CLASS_NAME = "com.ralrerix.web.app.transforms.SortEditorTransform";
    
    /**
     * Style name used by renderCurrentTabContent when the current tab is not 1; defaults to
     * "SortHTMLEditorSortRowStyle".
     */
    FormalParameter rowTabStyle;
    /**
     * Style name used by renderCurrentTabContent when the current tab is 1; defaults to
     * "SortHTMLEditorSortColStyle".
     */
    FormalParameter colTabStyle;
    /**
     * Set by initializeTransform; holds the sort units, applied sorts, web events and current tab
     * that all rendering reads.
     */
    private SortEditorBean _sortEditorBean;
	// index of the sort row whose dropdown and radio buttons are currently being rendered
	private int _sortHierarchyOrder = 0;

    public SortEditorTransform()
    {
        // The superclass constructor must run first, because scriptClass and addFormalParameter
        // come from it.
        super();
        scriptClass.setValue("mstrSortEditorImpl");
        // Each parameter is registered with its default style name and marked USABLE so it can be
        // set from outside the transform.
        rowTabStyle = addFormalParameter("rowTabStyle", 1, "SortHTMLEditorSortRowStyle", "");
        setAnnotation(rowTabStyle, FormalParameterAnnotation.USABLE);
        colTabStyle = addFormalParameter("colTabStyle", 1, "SortHTMLEditorSortColStyle", "");
        setAnnotation(colTabStyle, FormalParameterAnnotation.USABLE);
    }
    
    public void initializeTransform(Transformable transformable)
    {
        // The cast below throws ClassCastException if the transformable is not a SortEditorBean.
        super.initializeTransform(transformable);
        _sortEditorBean = (SortEditorBean) transformable;
        // The script variable is the script class plus "Script", so with the class set in the
        // constructor it is "mstrSortEditorImplScript".
        addDynamicScriptFile("sortEditor.js", getScriptClass() + "Script");
    }
    

    /**
     * This method returns the class of the bean that this transform deals
     * with.
     * 
     * @return Class The class of the bean this transform supports.
     */
    public Class getSupportedBeanType()
    {
    	final String methodName = "getSupportedBeanType";
    	Class beanType = SortEditorBean.class;
    	// The FINE check keeps the log call from running when that level is off; the same guard
    	// appears in every method below.
    	if(Log.logger.isLoggable(Level.FINE))
    		Log.logger.logp(Level.FINE, CLASS_NAME, methodName, "Property value", beanType);
        return beanType;
    }

    /**
     * This method returns the description of what this transform does.
     * 
     * @return String The string describing what this transform does.
     */
    public String getDescription()
    {
    	final String methodName = "getDescription";
        String description = "This transform used by the sort editor bean, will allow the user to specify the sort orders for reports and report writer documents.";
        if(Log.logger.isLoggable(Level.FINE))
        	Log.logger.logp(Level.FINE, CLASS_NAME, methodName, "Property value", description);
        return description;        
    }
    
    /**
     * This function will return whether or not the grid is selected for
     * report writer documents.
     * 
     * @return boolean true if grid is selected, false otherwise
     */
    public boolean getIsGridSelected()
    {    	
    	final String methodName = "getIsGridSelected";
        // Any ReportBean target counts as grid selected. An RWBean counts only in execution mode 1
        // with a non-empty active view key; an RWBean in mode 2, for example, gives false. Any
        // other target, including null, gives false.
        boolean bGridSelected =
            (_sortEditorBean.getTargetBean() instanceof ReportBean)
                || ((_sortEditorBean.getTargetBean() instanceof RWBean)
                    && (((RWBean) _sortEditorBean.getTargetBean()).getExecutionMode() == 1)
                    && (_sortEditorBean.getActiveViewKey() != null) && (_sortEditorBean.getActiveViewKey().length() > 0));
        if(Log.logger.isLoggable(Level.FINE))
        	Log.logger.logp(Level.FINE, CLASS_NAME, methodName, "Property value", String.valueOf(bGridSelected));        
        return bGridSelected;
    }
    
    public boolean getHasGroupByUnits(){
    	
    	final String methodName = "getHasGroupByUnits";
    	// True when the bean returns at least one unit for argument 2, the same list
    	// renderGroupByInfo turns into rows.
    	boolean hasGroupByUnits = _sortEditorBean.getSortByUnits(2).size() > 0;
    	if(Log.logger.isLoggable(Level.FINE))
    		Log.logger.logp(Level.FINE, CLASS_NAME, methodName, "Property value", String.valueOf(hasGroupByUnits));
    	return hasGroupByUnits;
    	
    }
        
    public void renderEditorContents(MarkupOutput output)
    {
    	final String methodName = "renderEditorContents";
        if(Log.logger.isLoggable(Level.FINE))
        	Log.logger.entering(CLASS_NAME, methodName, output);
        // Outside DHTML the layout is the only content, and the default tables are never built.
        if (!isDhtml()) {
        	renderLayout(output);
        } else {
            Tag divTagAroundContents = getDivTagAroundContents();
            MarkupOutput outputContent = null;
            // Starting at -1 makes the first renderTemplateUnits call raise the counter to 0,
            // which matches index 0 of the applied-sorts list. Only the DHTML branch resets it.
            _sortHierarchyOrder = -1;
            outputContent = divTagAroundContents.getContent();
            // renderLayout reports whether a layout produced the content; false means the default
            // tables below are built.
            boolean layoutRendered = renderLayout(outputContent);
            // no layout available, so build the default contents
            if(!layoutRendered) {
              // Group-by comes before sort-by in the default content. Each method decides for
              // itself whether to emit anything.
              renderGroupByInfo(outputContent);
              renderSortByInfo(outputContent);
              divTagAroundContents.addChild("br");
              
            }
            // The div is written only after all its children are added, so everything built above
            // lands inside it.
            divTagAroundContents.render(output);
        } 
        // Hidden inputs are written in both modes, after the editor body.
        renderHiddenInputs(output);
        if(Log.logger.isLoggable(Level.FINE))
        	Log.logger.exiting(CLASS_NAME, methodName);
    }
        
    public void renderSortByInfo(MarkupOutput output)
    {
    	final String methodName = "renderSortByInfo";        
        if(Log.logger.isLoggable(Level.FINE))
        	Log.logger.entering(CLASS_NAME, methodName, output);        
        Tag fieldSetTag = null; //fieldset is only built when no grid is selected, the dropdowns are always built
        
        // The same table serves both cases. When no grid is selected it is nested in the
        // fieldset's div; otherwise it is rendered bare below.
        TableTag table = getTagsFactory().newTableTag();
        table.setCssClass(_cssPrefix + "sort");        
        Tag colgroup = table.addChild("colgroup");
        // Four columns per row: label, unit dropdown, and two direction columns that share the
        // sortOrder class.
        colgroup.addChild("col").setCssClass(_cssPrefix + "sortLabel");
        colgroup.addChild("col").setCssClass(_cssPrefix + "sortKey");
        colgroup.addChild("col").setCssClass(_cssPrefix + "sortOrder");
        colgroup.addChild("col").setCssClass(_cssPrefix + "sortOrder");
        
        //the fieldset wraps around the "Sort By" table
        if(!getIsGridSelected()) {
            fieldSetTag = getTagsFactory().newTag("fieldSet");
            fieldSetTag.setCssClass(_cssPrefix + "sortFields");

            Tag legend = getTagsFactory().newTag("legend");
            legend.addTextChild(getDescriptor(3237));
            fieldSetTag.addChild(legend);

            Tag div = getTagsFactory().newDivTag();
            fieldSetTag.addChild(div);
            //add the table to fieldset container div tag
            div.addChild(table);
        }
        
        // One row is built for each allowed sort, whether or not a sort is applied at that
        // position. Each row advances _sortHierarchyOrder through renderTemplateUnits.
        for (int i = 0; i < _sortEditorBean.getMaxSortAllowed(); i++) {
            RowTag row = table.addRow();

            //label
            CellTag numberCell = row.addCell();
            // The label reads "1. " followed by descriptor 2744 on the first row, and "2. ", "3. "
            // and so on followed by descriptor 2745 on later rows.
            numberCell.getContent().append(String.valueOf(i + 1));
            numberCell.getContent().append(". ");
            if (i == 0)
            	numberCell.getContent().append(getDescriptor(2744));
            else
            	numberCell.getContent().append(getDescriptor(2745));
           
            //drop down with available units on the template as sort criteria
            CellTag sortUnitsCell = row.addCell();
            // Must run before the radio buttons, because it advances the counter that they use for
            // their names and checked state.
            renderTemplateUnits(sortUnitsCell.getContent());
           
            //sort direction radio elements
            CellTag ascendingCell = row.addCell();
            // The descriptor text is added after the radio, so the label follows the button in the
            // cell.
            renderAscendingRadioButton(ascendingCell.getContent());
            ascendingCell.addTextChild(getDescriptor(2162));

            CellTag descendingCell = row.addCell();   
            renderDescendingRadioButton(descendingCell.getContent());
            descendingCell.addTextChild(getDescriptor(2163));
        }
        
        // The grid check is made again here. With unchanged bean state, fieldSetTag is non-null
        // exactly when this branch is taken.
        if(!getIsGridSelected()) {
            if(fieldSetTag != null) {
                fieldSetTag.render(output);
            }
        } else {
            // With a grid selected there is no fieldset or legend, only the table.
            table.render(output);
        }
        
        if(Log.logger.isLoggable(Level.FINE))
        	Log.logger.exiting(CLASS_NAME, methodName);
    }
    
    /**
     * Writes the hidden count of group-by units under the same target condition as
     * renderGroupByInfo. With three units, for example, the value is "3"; with none, nothing is
     * written.
     */
    public void renderHiddenInputs(MarkupOutput output){
    	final String methodName = "renderHiddenInputs";
    	if(Log.logger.isLoggable(Level.FINE))
    		Log.logger.entering(CLASS_NAME, methodName, output);        
    	//render hidden counter for Group By dropdowns
        if(_sortEditorBean.getTargetBean() instanceof RWBean 
                && ((((RWBean) _sortEditorBean.getTargetBean()).getExecutionMode() == 2) 
                        || ((RWBean) _sortEditorBean.getTargetBean()).getExecutionMode() == 1 
                        && (_sortEditorBean.getActiveViewKey() == null || _sortEditorBean.getActiveViewKey().length() == 0))){
        	// Reads the same list as renderGroupByInfo, so the count equals the number of group-by
        	// rows rendered.
        	ArrayList groupByUnits = _sortEditorBean.getSortByUnits(2);
        	if (groupByUnits.size() > 0){
        		Tag hiddenNumOfGroupingsTag = HTMLHelper
        				.newInputHidden(getSortProcessEvent().getArgumentName(
        						24006), String
        						.valueOf(groupByUnits.size()), newNamespaceEncoder());
        		hiddenNumOfGroupingsTag.render(output);
        		
        	}        	
        }        
        if(Log.logger.isLoggable(Level.FINE))
            Log.logger.exiting(CLASS_NAME, methodName);
    }
    
    /**
     * Builds one sort-by dropdown for the current row. It first increments _sortHierarchyOrder,
     * then marks as selected each unit whose value matches the key of the applied sort at that row
     * index.
     */
    public void renderTemplateUnits(MarkupOutput output)
    {
        final String methodName = "renderTemplateUnits";
        if(Log.logger.isLoggable(Level.FINE))
            Log.logger.entering(CLASS_NAME, methodName, output);
        // The increment happens before any lookup, so the row index is already advanced when
        // isSortApplied reads it.
        _sortHierarchyOrder++;
        ArrayList sortByUnits = _sortEditorBean.getSortByUnits(1);
        ArrayList appliedSorts = _sortEditorBean.getAppliedSorts(1);
        
        Tag sortUnitsSelect = getTagsFactory().newTag("select");
        sortUnitsSelect.setCssClass("mstrSortUnit");
        if(getSortProcessEvent() != null)
        	sortUnitsSelect.setId(getSortProcessEvent().getArgumentName(24001)+"_"+String.valueOf(_sortHierarchyOrder));

        // The empty-valued first option lets a row have no sort; it is the one shown when no unit
        // matches.
        Tag selectEmptyValue = getTagsFactory().newTag("option");
        selectEmptyValue.setAttribute("value", "");
        sortUnitsSelect.addChild(selectEmptyValue);
        for (int i = 0; i < sortByUnits.size(); i++) {
            SortDefinition sortDefinition = (SortDefinition) sortByUnits.get(i);
            Tag option = getTagsFactory().newTag("option");
            option.setAttribute("value", sortDefinition.getValue());
            // isSortApplied compares only against the applied sort at this row's index, so at most
            // the units matching that one key are marked.
            if (isSortApplied(sortDefinition, appliedSorts)) {
                option.setAttribute("selected", "1");
            }              
            // The display text goes in through appendHtml, unlike the plain append used for the
            // row labels.
            option.getContent().appendHtml(sortDefinition.getDisplay());
            sortUnitsSelect.addChild(option);
        }
        sortUnitsSelect.render(output);
        if(Log.logger.isLoggable(Level.FINE))
            Log.logger.exiting(CLASS_NAME, methodName);        
    }
    
    /**
     * Renders the ascending radio for the current row. It reads _sortHierarchyOrder without
     * changing it, so it must follow renderTemplateUnits for that row.
     */
    public void renderAscendingRadioButton(MarkupOutput output)
    {
    	final String methodName = "renderAscendingRadioButton";        
        if(Log.logger.isLoggable(Level.FINE))
        	Log.logger.entering(CLASS_NAME, methodName, output);
        
        ArrayList appliedSorts = _sortEditorBean.getAppliedSorts(1);
        Tag un = null;
    	// Both direction radios share the name argument 24002 plus "_" plus the row index, so they
    	// form one group per row. Value "1" marks ascending, and it is checked when
    	// isSortAscending is true.
    	un = HTMLHelper.newInputRadio(getSortProcessEvent().getArgumentName(24002)+"_"+String.valueOf(_sortHierarchyOrder), String.valueOf(1), isSortAscending(appliedSorts), newNamespaceEncoder());
        
        un.render(output);
        if(Log.logger.isLoggable(Level.FINE))
            Log.logger.exiting(CLASS_NAME, methodName);    	
    }
    
    
    public void renderDescendingRadioButton(MarkupOutput output)
    {
    	final String methodName = "renderDescendingRadioButton";
        if(Log.logger.isLoggable(Level.FINE))
            Log.logger.entering(CLASS_NAME, methodName, output);
        
        ArrayList appliedSorts = _sortEditorBean.getAppliedSorts(1);
        // Value "0" marks descending and is checked exactly when the ascending radio is not, so
        // one of the pair is always checked.
        Tag un = HTMLHelper.newInputRadio(getSortProcessEvent().getArgumentName(24002)+"_"+String.valueOf(_sortHierarchyOrder), String.valueOf(0), !isSortAscending(appliedSorts), newNamespaceEncoder());
        
        un.render(output);
        if(Log.logger.isLoggable(Level.FINE))
            Log.logger.exiting(CLASS_NAME, methodName);        
    }
        
    /**
     * Emits a group-by fieldset only for RWBean targets in execution mode 2, or in mode 1 with no
     * active view key, and only when at least one group-by unit exists.
     */
    public void renderGroupByInfo(MarkupOutput output){
    	final String methodName = "renderGroupByInfo";
    	if(Log.logger.isLoggable(Level.FINE))
            Log.logger.entering(CLASS_NAME, methodName, output);
    	
    	//only for documents in execution mode 2, or in mode 1 without an active view
    	if(_sortEditorBean.getTargetBean() instanceof RWBean 
                && ((((RWBean) _sortEditorBean.getTargetBean()).getExecutionMode() == 2) 
                        || ((RWBean) _sortEditorBean.getTargetBean()).getExecutionMode() == 1 
                        && (_sortEditorBean.getActiveViewKey() == null || _sortEditorBean.getActiveViewKey().length() == 0))) {
    	
		    	ArrayList groupByUnits = _sortEditorBean.getSortByUnits(2);
		    	if (groupByUnits.size() > 0){
		    		Tag fieldSetTag = getTagsFactory().newTag("fieldSet");
		    		
		    		fieldSetTag.setCssClass(_cssPrefix + "sortGroups");
		    		
		    		Tag legend = getTagsFactory().newTag("legend");
		    		legend.addTextChild(getDescriptor(3236));
		    		fieldSetTag.addChild(legend);
		    			    		
		    		Tag div = getTagsFactory().newDivTag();
		    		// Only one or two units get a size class (note the differing case in
		    		// "twoGroupby"); three or more leave the div unclassed.
		    		if (groupByUnits.size() == 1) div.setCssClass(_cssPrefix + "oneGroupBy");
		    		if (groupByUnits.size() == 2) div.setCssClass(_cssPrefix + "twoGroupby");
		    		fieldSetTag.addChild(div);

		            TableTag table = getTagsFactory().newTableTag();
		            table.setCssClass(_cssPrefix + "sort");
		            Tag colgroup = table.addChild("colgroup");
		            colgroup.addChild("col").setCssClass(_cssPrefix + "sortLabel");
		            colgroup.addChild("col").setCssClass(_cssPrefix + "sortKey");
		            colgroup.addChild("col").setCssClass(_cssPrefix + "sortOrder");
		            colgroup.addChild("col").setCssClass(_cssPrefix + "sortOrder");
		    		
		    		div.addChild(table);
		    		
		    		// Each row shows the number and unit name, then a form chooser, then direction
		    		// radios keyed by the unit's own index rather than the shared counter.
		    		for (int i = 0 ; i<groupByUnits.size(); i++) {
		    			SortDefinition sortDefinition = (SortDefinition)groupByUnits.get(i);
		    			RowTag row = getTagsFactory().newRowTag();
		    			CellTag cell = getTagsFactory().newCellTag();
		    			cell.setCssClass("sortEditor-TableCell");
		    			cell.setAttribute("nowrap", "1");
		    			
		    			cell.getContent().append(String.valueOf(i+1));
		    			// Here "&nbsp;" goes in through append, while the display name uses
		    			// appendHtml.
		    			cell.getContent().append(".&nbsp;");
		    			cell.getContent().appendHtml(sortDefinition.getDisplay());
		    			cell.getContent().append("&nbsp;");
		    			row.addChild(cell);
		
		    			//render group by forms
		    			CellTag groupByFormCell = getTagsFactory().newCellTag();
		    			row.addChild(groupByFormCell);
		    			// The cell is attached to the row before being filled; renderGroupByForms
		    			// may leave it empty for unit types other than 12 and 47.
		    			renderGroupByForms(groupByFormCell.getContent(),sortDefinition);
		    			
		    			CellTag ascendingCell = getTagsFactory().newCellTag();
		    			ascendingCell.setCssClass("sortEditor-TableCell");
		    			ascendingCell.setAttribute("nowrap", "1");
		    			renderGroupByAscendingRadioButton(ascendingCell.getContent(), sortDefinition);
		    			ascendingCell.addTextChild(getDescriptor(2162));
		    			row.addChild(ascendingCell);
		    			
		    			CellTag descendingCell = getTagsFactory().newCellTag();
		    			renderGroupByDescendingRadioButton(descendingCell.getContent(), sortDefinition);
		    			descendingCell.addTextChild(getDescriptor(2163));
		    			row.addChild(descendingCell);
		    			
		    			table.addChild(row);
		    		}
		            // The fieldset already contains the div, table and rows, so rendering it
		            // writes the whole group-by block.
		            fieldSetTag.render(output);
		    	}
    	}
    	if(Log.logger.isLoggable(Level.FINE))
            Log.logger.exiting(CLASS_NAME, methodName);
    }
    
    /**
     * Renders the ascending radio for one group-by unit. The name is argument 24007 plus "_" plus
     * the unit's index, so index 2, for example, gets the suffix "_2". Value "1" is checked when
     * isGroupBySortAscending is true.
     */
    public void renderGroupByAscendingRadioButton(MarkupOutput output, SortDefinition sortDefinition)
    {
    	final String methodName = "renderGroupByAscendingRadioButton";
    	if(Log.logger.isLoggable(Level.FINE))
            Log.logger.entering(CLASS_NAME, methodName, new Object[]{output, sortDefinition});
    	
    	Tag un = HTMLHelper.newInputRadio(getSortProcessEvent().getArgumentName(24007)+"_"+String.valueOf(sortDefinition.getIndex()), String.valueOf(1), isGroupBySortAscending(sortDefinition), newNamespaceEncoder());
        un.render(output);
        if(Log.logger.isLoggable(Level.FINE))
            Log.logger.exiting(CLASS_NAME, methodName);    	
    }
    
    /**
     * Same name as the matching ascending radio, with value "0", checked exactly when that one is
     * not.
     */
    public void renderGroupByDescendingRadioButton(MarkupOutput output, SortDefinition sortDefinition)
    {
    	final String methodName = "renderGroupByDescendingRadioButton";
    	if(Log.logger.isLoggable(Level.FINE))
            Log.logger.entering(CLASS_NAME, methodName, new Object[]{output, sortDefinition});
        
    	Tag un = HTMLHelper.newInputRadio(getSortProcessEvent().getArgumentName(24007)+"_"+String.valueOf(sortDefinition.getIndex()), String.valueOf(0), !isGroupBySortAscending(sortDefinition), newNamespaceEncoder());
        
        un.render(output);
        if(Log.logger.isLoggable(Level.FINE))
            Log.logger.exiting(CLASS_NAME, methodName);          
    }
    
    /**
     * Unit type 12 gets a select of the unit's forms with a change handler. Unit type 47 gets a
     * hidden input carrying its group-by ID. Any other type writes nothing.
     */
    public void renderGroupByForms(MarkupOutput output, SortDefinition sortDefinition){
    	final String methodName = "renderGroupByForms";
    	if(Log.logger.isLoggable(Level.FINE))
            Log.logger.entering(CLASS_NAME, methodName, new Object[]{output, sortDefinition});
    	
    	if(12 == sortDefinition.getUnitType()){
    	    Tag sortOptions = getTagsFactory().newTag("select");
    	    if(getSortProcessEvent() != null)
				sortOptions.setId(getSortProcessEvent().getArgumentName(24005)+"_"+String.valueOf(sortDefinition.getIndex()));

			// GroupCount holds the unit's index, the same number used in the select id.
			sortOptions.setAttribute("GroupCount", String.valueOf(sortDefinition.getIndex()));

    	    // The handler looks up this transform's client object by getID() and passes the select
    	    // element.
    	    sortOptions.setAttribute("onchange", "ralrerix.bone('" + getID() + "').onSelectOptionChange(this);");
    	    // Forms are looked up by the unit's display name, not its value.
    	    ArrayList forms = _sortEditorBean.getGroupByForms(sortDefinition.getDisplay());
    	    for (int i=0; i<forms.size(); i++) {
    	        SortDefinition sortForm = (SortDefinition)forms.get(i);	        
    	        // An option is marked selected when its sort type is non-zero. Nothing here
    	        // prevents more than one from being marked.
    	        boolean bSelectedOption = sortForm.getSortType() == 0 ? false : true;
    	        Tag option = getTagsFactory().newTag("option");        
    	        option.setAttribute("value", sortForm.getValue());        	        
    	        if(bSelectedOption)
    	        	option.setAttribute("selected", "1");
    	        
    	        // DefaultSort exposes each form's default flag as an attribute on the option.
    	        option.setAttribute("DefaultSort", String.valueOf(sortForm.getIsDefaultSort()));
    	        option.getContent().appendHtml(sortForm.getDisplay());
    	        sortOptions.addChild(option);
    	    }
    	    sortOptions.render(output);
    	} else if(47 == sortDefinition.getUnitType()){
    	
    	    // The hidden input reuses the name pattern of the type-12 select, so either type
    	    // submits under the same name for a given index.
    	    HTMLHelper.newInputHidden(getSortProcessEvent().getArgumentName(24005)+"_"+String.valueOf(sortDefinition.getIndex()), sortDefinition.getGroupByID(), newNamespaceEncoder()).render(output);
    	}
    	if(Log.logger.isLoggable(Level.FINE))
            Log.logger.exiting(CLASS_NAME, methodName);
    	
    }
        
    /**
     * On tab 0 it shows plain "*ROW" with the selected style. Otherwise it wraps "*ROW" in an
     * anchor that switches to tab 0.
     */
    public void renderRowTabLink(MarkupOutput output) {
        Tag rowTabLink = getTagsFactory().newSpanTag();
        if (_sortEditorBean.getCurrentTab() == 0) {
            rowTabLink.addTextChild("*ROW");
            rowTabLink.setCssClass("mstrTabSetTabSelected");
        } else {
        	AnchorTag rowAnchor = getSwitchTabURL(0);
        	rowAnchor.getContent().append("*ROW");
        	rowTabLink.addChild(rowAnchor);
            rowTabLink.setCssClass("mstrTabSetTab");
        }
        rowTabLink.render(output);
    }
    
    /**
     * Takes web event 24002 from the bean, sets argument 24008 to the tab index, and lets the
     * event manager build the anchor for it.
     */
    private AnchorTag getSwitchTabURL(int tabIndex) {
        WebEvent switchTabEvent = _sortEditorBean.getWebEvent(24002);
        switchTabEvent.setArgumentValue(24008, String.valueOf(tabIndex));
        AnchorTag rowTabURL = getEventManager().generateAnchor(switchTabEvent);
        return rowTabURL;
    }

    /**
     * Mirror of renderRowTabLink for tab 1 and the "*COLUMN" label.
     */
    public void renderColTabLink(MarkupOutput output) {
        Tag colTabLink = getTagsFactory().newSpanTag();
        if (_sortEditorBean.getCurrentTab() == 1) {
            colTabLink.addTextChild("*COLUMN");
            colTabLink.setCssClass("mstrTabSetTabSelected");
        } else {
        	AnchorTag colAnchor = getSwitchTabURL(1);
        	colAnchor.getContent().append("*COLUMN");
        	colTabLink.addChild(colAnchor);        	
            colTabLink.setCssClass("mstrTabSetTab");
        }
        colTabLink.render(output);
    }

    /**
     * Tab 1 uses the column style. Every other tab value, not only 0, falls back to the row style.
     */
    public void renderCurrentTabContent(MarkupOutput output)
    {
        if (_sortEditorBean.getCurrentTab() == 1) {
            renderBean(output, "sortEditor", getStringValue(colTabStyle));
        } else {
            renderBean(output, "sortEditor", getStringValue(rowTabStyle));
        }
    }

    /**
     * Supplies the event whose argument names prefix every select and radio name in this editor.
     */
    protected WebEvent getSortProcessEvent(){
		final String methodName = "getSortProcessEvent";
		WebEvent sortProcessEvent =_sortEditorBean.getWebEvent(24001);
		if(Log.logger.isLoggable(Level.FINE))
        	Log.logger.logp(Level.FINE, CLASS_NAME, methodName, "Property value", sortProcessEvent);
		return sortProcessEvent;
	}
    
    /**
     * Looks up the applied sort at the current row index and compares its first flat-state token,
     * ignoring case, with the unit's value. It gives false when the list is null or has no entry
     * at that index, for example row 1 with a one-entry list, and also when the entry is empty or
     * has no tokens.
     */
    private boolean isSortApplied(SortDefinition sortDefinition, ArrayList appliedSorts)
    {
    	final String methodName = "isSortApplied";
        if(Log.logger.isLoggable(Level.FINE))
            Log.logger.entering(CLASS_NAME, methodName, new Object[]{sortDefinition, appliedSorts});
        
        boolean bSortApplied = false;
        // The size check also keeps get from throwing while the counter is still -1 or past the
        // end of the list.
        if ((appliedSorts != null) && (appliedSorts.size() > _sortHierarchyOrder)) {
            String appliedSort = (String) appliedSorts.get(_sortHierarchyOrder);
            if ((appliedSort != null) && (appliedSort.length() > 0)) {
                FlatStateTokenizer tokenizer = new FlatStateTokenizer(appliedSort);
                bSortApplied = tokenizer.hasMoreTokens() ? tokenizer.nextStr().equalsIgnoreCase(sortDefinition.getValue()) : false;
            }
        }
        if(Log.logger.isLoggable(Level.FINE))
            Log.logger.exiting(CLASS_NAME, methodName);        
        return bSortApplied;
    }

    /**
     * The direction is the second token of the applied sort at the current row index. Ascending is
     * the default, kept when there is no entry, no second token, or a second token equal to "1".
     * Any other second token, such as "0", gives descending.
     */
    private boolean isSortAscending(ArrayList appliedSorts) 
    {
    	final String methodName = "isSortAscending";
        if(Log.logger.isLoggable(Level.FINE))
            Log.logger.entering(CLASS_NAME, methodName, appliedSorts);
        
        boolean bSortAscending = true;
        if ((appliedSorts != null) && (appliedSorts.size() > _sortHierarchyOrder)) {
            String appliedSort = (String) appliedSorts.get(_sortHierarchyOrder);
            if ((appliedSort != null) && (appliedSort.length() > 0)) {
                FlatStateTokenizer tokenizer = new FlatStateTokenizer(appliedSort);
                // skip the sort key, the next token is the direction
                if (tokenizer.hasMoreTokens())
                    tokenizer.nextStr();
                bSortAscending = (tokenizer.hasMoreTokens() ? tokenizer.nextStr().equalsIgnoreCase("1") : true);
            }
        }
        if(Log.logger.isLoggable(Level.FINE))
            Log.logger.exiting(CLASS_NAME, methodName);        
        return bSortAscending;
    }
    
    /**
     * For unit type 12, scans the unit's forms, and the last form with a non-zero sort type
     * decides: 1 means ascending, any other non-zero value descending. With none selected the
     * result stays true. For type 47 only sort type 2 means descending. Other types are ascending.
     */
    private boolean isGroupBySortAscending(SortDefinition sortDefinition){
    	final String methodName = "isGroupBySortAscending";
    	if(Log.logger.isLoggable(Level.FINE))
            Log.logger.entering(CLASS_NAME, methodName, sortDefinition);
    	
    	boolean bAscending = true;
    	if(12 == sortDefinition.getUnitType()){
    	    ArrayList sorts = _sortEditorBean.getGroupByForms(sortDefinition.getDisplay());
    	    for(int i=0; i<sorts.size(); i++){
    	        SortDefinition sort = (SortDefinition)sorts.get(i);
    	        boolean bSelectedOption = sort.getSortType() == 0 ? false : true;
    	        if(bSelectedOption){
    	            if(sort.getSortType() == 1){
    	                bAscending = true;
    	            } else {
    	                bAscending = false;
    	            }
    	        }
    	    }  
    	} else if(47 == sortDefinition.getUnitType()){
    	    bAscending = sortDefinition.getSortType() == 2 ? false : true;
    	}
    	if(Log.logger.isLoggable(Level.FINE))
            Log.logger.exiting(CLASS_NAME, methodName);    	
    	return bAscending;
    }
    
    /**
     * A null sortNumber is written as the text "null", since String.valueOf accepts any object.
     */
    public void renderSortNumber(MarkupOutput output, Integer sortNumber)
    {
        output.append(String.valueOf(sortNumber));
    }

    /**
     * Reads the maxSort preference and returns the integers from 2 to that value, so a maxSort of
     * 4 gives [2, 3, 4] and any value below 2 gives an empty list. A missing or non-numeric
     * preference makes Integer.parseInt throw NumberFormatException.
     */
    public ArrayList<Integer> numberOfSortKeys()
    {
        int maxSort = Integer.parseInt(getAppContext().getPreferences().getValue(
                "maxSort"));

        ArrayList<Integer> sortKeys = new ArrayList<Integer>();

        for (int i = 2; i <= maxSort; i++) {
            sortKeys.add(Integer.valueOf(i));
        }

        return sortKeys;
    }
}
