/*
 * Renders the server-side markup for a grid visualization's properties editor. It validates the
 * template, builds select boxes for the color theme and the default action form, and renders the
 * columns table. The column layout is stored as XML in a visualization property. When that
 * property is empty, a default layout is built from the row units and the template metrics.
 * Otherwise ColumnGroup parses the XML into Columns and ColumnItems, and cleanUp appends any
 * template forms or metrics the XML lacks. isValidGrid must run before renderValidationError,
 * because the error message is kept in an instance field between the two calls.
 */
package com.ralrerix.web.app.transforms;

import com.ralrerix.utils.HashList;
import com.ralrerix.utils.MSTRCheckedException;
import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.xml.DOMSupport;
import com.ralrerix.utils.xml.XMLSupportRuntimeException;
import com.ralrerix.web.app.WebAppRuntimeException;
import com.ralrerix.web.app.utils.HTMLHelper;
import com.ralrerix.web.app.utils.JsonGenerator;
import com.ralrerix.web.app.utils.OptionsHelper;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.objects.SimpleList;
import com.ralrerix.web.objects.WebAttributeForm;
import com.ralrerix.web.objects.WebAttributeForms;
import com.ralrerix.web.objects.WebObjectInfo;
import com.ralrerix.web.objects.WebTemplate;
import com.ralrerix.web.objects.WebTemplateAttribute;
import com.ralrerix.web.objects.WebTemplateConsolidation;
import com.ralrerix.web.objects.WebTemplateCustomGroup;
import com.ralrerix.web.objects.WebTemplateMetric;
import com.ralrerix.web.objects.WebTemplateMetrics;
import com.ralrerix.web.objects.WebTemplateUnit;
import com.ralrerix.web.tags.AnchorTag;
import com.ralrerix.web.tags.CellTag;
import com.ralrerix.web.tags.ImageTag;
import com.ralrerix.web.tags.InputTag;
import com.ralrerix.web.tags.RowTag;
import com.ralrerix.web.tags.TableTag;
import com.ralrerix.web.tags.Tag;

import java.util.ArrayList;
import java.util.Iterator;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class IPhoneGridVisualizationPropertiesTransform extends VisualizationPropertiesTransform
{
	/**
	 * Used as the logging source and as the source passed to displayError.
	 */
	private static final String CLASS_NAME = "com.ralrerix.web.app.transforms.IPhoneGridVisualizationPropertiesTransform";

	/**
	 * Set only when isValidGrid fails and never cleared, so renderValidationError shows the
	 * message from the most recent failure.
	 */
	private String _errorMessage;

	/**
	 * Row attribute names read by the client script. Each holds a form index, metric index or
	 * attribute depth, or -1 when it does not apply.
	 */
	private static final String ATTRIBUTE_NAME_FORM_INDEX = "fix";
	
	private static final String ATTRIBUTE_NAME_METRIC_INDEX = "mix";
	
	private static final String ATTRIBUTE_NAME_ATTR_DEPTH = "ad";

	/**
	 * Id of the rendered columns table, also handed to the client bone as "tableName" so the
	 * script can locate it.
	 */
	public static final String COLS_TABLE_NAME = "IPhoneColsTable";
	
	@Override
	protected void setBoneProperties(JsonGenerator json)
	{
	    // Adds the table id before the base class contributes its own bone properties.
	    json.setProperty("tableName", COLS_TABLE_NAME);
		super.setBoneProperties(json);
	}
	
	@Override
	protected String getScriptClass()
	{
		return "mstrIPhoneGridVisPropsEditorImpl";
	}
	
	/**
	* Checks if current template is valid for the iPhone Report templates.
	* The validation message is kept for renderValidationError.
	* 
	* @return true if the template passed the validation
	*/
	public boolean isValidGrid()
	{
		// validateTemplate reports a rejected template by throwing a checked exception that
		// carries the message to display.
		try {
			IPhoneReportInteractiveGridXMLTransform.validateTemplate(getWebTemplate(), _editorBean.getViewBean(), getAppContext());
		} catch (MSTRCheckedException e) {
			_errorMessage = e.getMessage();
			return false;
		}
		
		return true;
	}
	
	private boolean isGrouping()
	{
		if (hasMoreThanOneAttribute())
		{
			// The "gr" property counts only when its value is exactly "1".
			return StringUtils.isEqual("1", getVisPropValue("gr"));			
		} 
		return false; // only one level of attributes => the 'Group' option is irrelevant
	}

	public void renderValidationError(MarkupOutput out)
	{
		// Nothing is written when validation has not failed.
		if(StringUtils.isNotEmpty(_errorMessage))
    	{
    	    this.displayError(out, CLASS_NAME, "renderValidationError", null, getDescriptor(96), _errorMessage);
    	}
    }
	
	public void renderGroupByDescriptor(MarkupOutput mo)
	{
		String groupByName = "";
		WebTemplate wt = getWebTemplate();
		// Uses the name of the first row unit. With no rows, the label is still written, followed
		// by an empty name.
		if (wt.getRows().size() > 0) {
			groupByName = wt.getRows().get(0).getName();
		}

		mo.append(getDescriptor(8317) + " " + HTMLHelper.encode(groupByName));
	}

	public void renderColorThemeSelectBox(MarkupOutput out, String visPropName)
	{
		HashList options = new HashList();
		// An empty stored value falls back to "1", which preselects that option.
		String value = getVisPropValue(visPropName);
		if (StringUtils.isEmpty(value)) {
			value = "1";
		}
		options.add("0", getDescriptor(2293));
		options.add("1", getDescriptor(2266));
		options.add("3", getDescriptor(5585));
        // The option with value "2" is offered only when isRW() is true, and it is listed after
        // "3".
        if (isRW())
            options.add("2", getDescriptor(3530));
        
        renderSelectBox(out, visPropName, options, null, value);
	}
	
	
	/**
	 * Renders the columns table: one header row per column followed by the rows
	 * of its items, a row for adding a new column, and a hidden template table
	 * used for newly added columns.
	 */
	public void renderGroupsTable(MarkupOutput mo, String visPropName)
	{
		WebTemplate wt = this.getWebTemplate();
		
		if(wt == null){
			throw new WebAppRuntimeException("Web Template not found");
		}
		String value = getVisPropValue(visPropName);
		
		ColumnGroup ccolumnGroup = null;
		TableTag tb = (TableTag)getTagsFactory().newTableTag();
		tb.setAttribute("id", COLS_TABLE_NAME);
		tb.setAttribute("class", "iphone-table");
		Tag colgr = tb.addChild("colgroup");
		colgr.addChild("col").setStyle("width:130px");
		colgr.addChild("col").setStyle("width:85px");
		colgr.addChild("col").setStyle("width:85px");
		colgr.addChild("col").setStyle("width:27px");
		
		// The first non-metric row unit must be an attribute, because its ID decides which items
		// are flagged as the first attribute.
		ArrayList<Object> firstLevelAttribute = getAllNonMetricOnRows(wt);
		String firstAttId = ((WebTemplateAttribute)firstLevelAttribute.get(0)).getAttributeInfo().getID();
		
		// Builds a default layout: one column of width "50" holding every form of every row
		// attribute, in row and form order, plus one item per custom group. Consolidations are not
		// added in this branch.
		if (StringUtils.isEmpty(value)) { //not yet initialized, so one column by default
			ccolumnGroup = new ColumnGroup(firstAttId);
			Column c = ccolumnGroup.addNewColumn(true, "50"); 
			for (int rCount = 0; rCount < firstLevelAttribute.size(); rCount++) {
				if (firstLevelAttribute.get(rCount) instanceof WebTemplateAttribute) {
					populateColumnFromAttribute(c, (WebTemplateAttribute)firstLevelAttribute.get(rCount));
				} else if (firstLevelAttribute.get(rCount) instanceof WebTemplateCustomGroup) {
					populateColumnFromCG(c, (WebTemplateCustomGroup)firstLevelAttribute.get(rCount));
				} 
			}
			
			//Add metrics to the right hand side of the attributes column
			if(wt.hasMetrics() && wt.getColumns().containsMetrics())
			{
				Column cMetric = ccolumnGroup.addNewColumn(true, "50");
				WebTemplateMetrics wSet = wt.getTemplateMetrics();
				for (int i = 0; i < wSet.size(); i++) {
					cMetric.addNewColItem(wSet.get(i));
				}
				
			}
				
		} else {
			// Parses the saved XML, resolving names and indexes in grouping mode if needed.
			// cleanUp then adds template objects missing from it. If the XML holds no columns,
			// cleanUp builds an attribute column and, when metrics are on the columns axis, a
			// metric column.
			ccolumnGroup = new ColumnGroup(value, isGrouping(), firstAttId, getWebTemplate()); 
			ccolumnGroup.cleanUp(getWebTemplate());
		}
		
		if (ccolumnGroup != null)
		{
			// Columns are numbered from 1. renderColumnRow uses the number to block dropping onto
			// column 1 and to omit the remove button for columns 1 and 2.
			int columnIndex = 1;
			for (Iterator<Column> iter = ccolumnGroup.getColumns().iterator(); iter.hasNext();) {
				Column col = (Column)iter.next();
				renderColumnRow(tb, columnIndex++, col);
				for (Iterator<ColumnItem> iter2 = col.getColumnItems().iterator(); iter2.hasNext();) {
					ColumnItem colItem = (ColumnItem)iter2.next();
					renderElemRow(tb, colItem);
				}
			}
		}
		// The add-column row must come after every column row so it stays last in the table.
		renderAddColumnRow(tb);
		tb.render(mo);
	
		//add a template for the custom column
		TableTag mockTb = (TableTag)getTagsFactory().newTableTag();
		mockTb.setStyle("display:none");
		renderColumnRow(mockTb, "##");
		mockTb.render(mo);
	}
	
	public void renderDefaultActionFormPulldown(MarkupOutput mo, String name)
	{
		HashList hl = new HashList();
		HashList aHash = new HashList();
		//add attributes
		WebTemplate wt = getWebTemplate();
		// Rows are walked from last to first, so options appear from the innermost row unit
		// outward.
		int size = wt.getRows().size();
		if (size > 0) {			
			for (int i = size - 1; i >= 0; i--) {
				WebTemplateUnit targetUnit = (WebTemplateUnit)wt.getRows().get(i);
				//only attribute units are processed
				if(targetUnit.getUnitType() != 1) {
					continue;
				}
				WebTemplateAttribute attr = (WebTemplateAttribute)targetUnit.getTarget();
				WebAttributeForms forms = attr.getForms();

				for (int j = 0; j < forms.size(); j++) {
					WebAttributeForm form = forms.get(j);
					// Only forms whose transaction flags have bit 0 clear are offered.
					int flags = attr.getTransactableUnit(form.getID()).getTransactionFlags();
					if ((flags & 1) == 0) {
						// The option key is "attributeId:formId:n", where n is "0" only for the
						// attribute at row index 0. For example, form F of attribute A in the
						// first row gives "A:F:0".
						hl.add(attr.getAttributeInfo().getID() + ":" + form.getID() + ":" + (i == 0 ? "0" : "1"), HTMLHelper.encode(attr.getAttributeInfo().getDisplayName() + " - " + form.getDisplayName()));
					}
				}
			}
		}
		aHash.add("style", "width:180px");
		this.renderSelectBox(mo, name, hl, aHash);		
	}
	
	/**
	 * Adds one item per form of the attribute, in the attribute's form order. A null attribute
	 * adds nothing.
	 */
	private void populateColumnFromAttribute(Column c, WebTemplateAttribute target)
	{
		if (target != null) {
			WebAttributeForms forms = target.getForms();
			for (int i = 0; i < forms.size(); i++) {
				c.addNewColItem(forms.get(i), target); // add a form
			}
		}
	}
	
	
	/**
	 * A custom group becomes a single item whose ID doubles as its attribute ID. Its depth, form
	 * index and metric index are all -1.
	 */
	private void populateColumnFromCG(Column c, WebTemplateCustomGroup target)
	{
		if (target != null) {
			c.addNewColItem(target.getCustomGroupInfo().getDisplayName(), 
					target.getCustomGroupInfo().getID(), 
					target.getCustomGroupInfo().getID(), 
					String.valueOf(target.getCustomGroupInfo().getType()), 
					false, -1, -1, -1);
		}
	}
	
    
    /**
     * @return the attributes, custom groups and consolidations on the rows, or null if there are no rows
     */
    public ArrayList<Object> getAllNonMetricOnRows(WebTemplate wt)
    {
		// Keeps row order. The result can be an empty list when the rows hold only other unit
		// types.
		int size = wt.getRows().size();
		if (size > 0) {
			ArrayList<Object> listOfTargets = new ArrayList<Object>();
			// keep only attribute, custom group and consolidation units
			for (int i = 0; i < size; i++) {
				WebTemplateUnit unit = (WebTemplateUnit) wt.getRows().get(i);
				if (unit.getUnitType() == 1 || unit.getUnitType() == 4 || unit.getUnitType() == 5) {
					listOfTargets.add(unit.getTarget());
				}
			}
			return listOfTargets;
		}
    	return null;
    }
	
	/**
	 * Returns the template position of a type "4" item found among the template metrics, or -1 for
	 * any other type or an unknown ID.
	 */
	private int getMetricIndex(String objId, String type)
	{
		if (String.valueOf(4).equals(type)) {
			WebTemplateMetric wtm = getWebTemplateMetric(objId);
			if (wtm != null) {
				return wtm.getPosition();
			}
		}
		
		return -1;
	}

	
	/**
	 * For a type "21" item, returns the position of the row attribute whose ID equals
	 * parentAttributeId, or -1 when none matches.
	 */
	private int getAttributeDepth(String objId, String type, String parentAttributeId, boolean inGroupingMode)
	{
		if (String.valueOf(21).equals(type)) 
		{
			if(StringUtils.isNotEmpty(parentAttributeId))  // ignore elements of evidently wrong types
			{
				WebTemplateAttribute wTempAtt = getWebTemplateAttribute(objId, parentAttributeId, inGroupingMode);
				if ( wTempAtt != null) {
					return wTempAtt.getPosition();
				}
			}
		} 
		
		return -1;
	}
	
	/**
	 * Returns the index of the form within its row attribute's form list, or -1 when the type,
	 * attribute or form does not match.
	 */
	private int getAttributeFormIndex(String objId, String type, String parentAttributeId, boolean inGroupingMode)
	{
		if (String.valueOf(21).equals(type)) 
		{
			if(StringUtils.isNotEmpty(parentAttributeId))  // ignore elements of evidently wrong types
			{
				WebTemplateAttribute wTempAtt = getWebTemplateAttribute(objId, parentAttributeId, inGroupingMode);
				if ( wTempAtt != null) {
					WebAttributeForm wForm = getWebAttributeForm(objId, wTempAtt);
					if (wForm != null)
					{
						return wTempAtt.getForms().indexOf(wForm);
					}
				}
			}
		} 
		
		return -1;
	}
	
	private WebTemplateMetric getWebTemplateMetric(String objId)
	{
		// Metrics are looked up only when they are on the columns axis. Otherwise every metric
		// resolves to null.
		if (getWebTemplate().getColumns().containsMetrics()) {
			WebTemplateMetrics wSet = getWebTemplate().getTemplateMetrics();
			WebTemplateMetric metric = wSet.getItemById(objId); 
			
			if( metric != null)
			{
				return metric;
			}
		}
		return null;
	}
	
	private WebTemplateAttribute getWebTemplateAttribute(String objId, String parentAttributeId, boolean inGroupingMode)
	{
		WebTemplate wTemp = getWebTemplate();
		ArrayList<Object> firstLevelAttObjects = getAllNonMetricOnRows(wTemp);
		
		// In grouping mode the first non-metric row unit is skipped. Items belonging to the
		// grouping attribute then resolve to no attribute, so their depth and form index become
		// -1.
		int startingAttributeIndex = 0;
		if(inGroupingMode)
		{
			startingAttributeIndex = 1; 
		}
		
		for (int i = startingAttributeIndex; i < firstLevelAttObjects.size(); i++) {
			WebTemplateAttribute wTempAtt = (WebTemplateAttribute) firstLevelAttObjects.get(i);
			if (parentAttributeId.equals(wTempAtt.getAttributeInfo().getID())) {
				return wTempAtt; 
			}
		}

		return null;
	}
	
	private WebAttributeForm getWebAttributeForm(String objId, WebTemplateAttribute wTempAtt)
	{
		// Linear search of the attribute's forms by form ID. Returns null when no form matches.
		for (int i = 0; i < wTempAtt.getForms().size(); i++) {
			if (objId.equals(wTempAtt.getForms().get(i).getID())) {
				return wTempAtt.getForms().get(i);
			}
		}
		 
		return null;
	}

	private void renderElemRow(TableTag tb, ColumnItem colItem) {
		renderElemRow(tb, colItem.getAttFormName(), colItem.getId(), colItem.getAttributeID(), colItem.getType(), colItem.isFirstAttr(), colItem.getAttrDepth(), colItem.getFormIndex(), colItem.getMetricIndex());
	}
	
	
	private void renderElemRow(TableTag tb, String attFormName, String id, String attributeID, 
								String type, boolean isFirstAttr, int attrDepth, int formIndex, int metricIndex)
	{
		// Each item row carries its id, type (tp), first-attribute flag (fa), optional attribute
		// id (aid) and the three index attributes for the client script.
		RowTag rt = tb.addRow();
		rt.setAttribute("id", id);
		rt.setAttribute("style", "cursor: move;");
		rt.setCssClass("whiteRow");
		rt.setAttribute("tp", type);
		// "fa" is "1" only when the item belongs to the first attribute and the template has more
		// than one row unit.
		rt.setAttribute("fa", (isFirstAttr && hasMoreThanOneAttribute() ?  "1" : "0"));
		if(StringUtils.isNotEmpty(attributeID))
		{
			rt.setAttribute("aid", attributeID);
		}
		rt.setAttribute(ATTRIBUTE_NAME_ATTR_DEPTH, attrDepth+"");
		rt.setAttribute(ATTRIBUTE_NAME_FORM_INDEX, formIndex+"");
		rt.setAttribute(ATTRIBUTE_NAME_METRIC_INDEX, metricIndex+"");
		CellTag ct = rt.addCell();
		
		//fill cell with icon and name
		ImageTag it = (ImageTag)getTagsFactory().newImageTag();
		it.setAttribute("border", "0");
		it.setAttribute("align", "absmiddle");
		// The icon is chosen by type: "21", "1" and "47" each have their own image, and every
		// other type gets the metric icon.
		if(String.valueOf(21).equals(type)){
			it.setAttribute("src", "../images/attributeli.png");
		}else if(String.valueOf(1).equals(type)){
			it.setAttribute("src", "../images/customGroup.png");
		}else if(String.valueOf(47).equals(type)){
			it.setAttribute("src", "../images/consolidation.png");
		}else{
			it.setAttribute("src", "../images/metricli.png");
		}		
		ct.addChild(it);
		// Spans all four columns declared in the table's colgroup.
		ct.setColSpan("4");
		ct.addTextChild("&nbsp;" + attFormName);		
	}
	
	private void renderColumnRow(TableTag tb, String columnIndex) {
		// A template column row has its show-title box checked and an empty width.
		renderColumnRow(tb, columnIndex, true, "");
	}
	
	private void renderColumnRow(TableTag tb, int columnIndex, Column c) {
		// Formats the stored width with the active session's locale through OptionsHelper before
		// showing it in the width field.
		String locale = String.valueOf(getAppContext().getAppSessionManager().getActiveSession().getLocaleID());
		String localizedWidth = OptionsHelper.localizeDouble(c.getWidth(), locale);
		
		renderColumnRow(tb, String.valueOf(columnIndex), c.isShowTitle(), localizedWidth);
	}
	
	private void renderColumnRow(TableTag tb, String columnIndex, boolean showInside, String width)
	{
		// Header rows can never be dragged. The row id is "colRow" followed by the index, for
		// example "colRow3" for the third column.
		RowTag rt = tb.addRow();
		rt.setAttribute("nodrag", "true");
		if ("1".equals(columnIndex)) {
			rt.setAttribute("nodrop", "true");
		}
		rt.setAttribute("iscol", "true");
		rt.setAttribute("colindex", columnIndex);
		rt.setAttribute("id", "colRow" + columnIndex);

		//column name
		Tag th1 = rt.addChild("th");
		th1.setAttribute("align", "left");
		th1.addTextChild(getDescriptor(6052) + " " + columnIndex);

		//write input
		Tag th2 = rt.addChild("th");
		th2.setAttribute("align", "left");
		InputTag it = getTagsFactory().newInputTextTag();
		it.setAttribute("size", "4");
		it.setAttribute("maxlength", "4");
		it.setAttribute("class", "iphoneWidthField");
		it.setAttribute("id", "iphoneWidthField");
		it.setValue(width);
		th2.addChild(it);

		//is Inside
		Tag th3 = rt.addChild("th");
		th3.setAttribute("align", "left");
		InputTag chkIs = getTagsFactory().newInputCheckTag();
		// The checkbox named "sh" carries the column's show-title flag.
		chkIs.setAttribute("name", "sh");
		chkIs.setChecked(showInside);
		th3.setAttribute("align", "center");
		th3.addChild(chkIs);

		//write remove
		if(!"1".equals(columnIndex) && !"2".equals(columnIndex))
		{
			Tag th6 = rt.addChild("th");
			th6.setAttribute("align", "right");
			th6.addChild(getRemoveInputTag(columnIndex));
		}
	}
	
	private void renderAddColumnRow(TableTag tb){

		//add column
		RowTag rt = tb.addRow();
		// The add row is marked to be ignored, and it can neither be dragged nor receive drops.
		rt.setAttribute("nodrag", "true");
		rt.setAttribute("nodrop", "true");
		rt.setAttribute("ignore", "true");
		rt.setCssClass("whiteRow");
		CellTag ct = rt.addCell();
		ct.setColSpan("4");
		AnchorTag at = (AnchorTag)getTagsFactory().newAnchorTag();
		// addColumn receives the id of the hidden "##" template row.
		at.setAttribute("onclick", "ralrerix.bone('"+ getBoneId() + "').addColumn('colRow##')");
		at.addTextChild(getDescriptor(7555));		
		ct.addChild(at);
	}
	
	@Override
	protected String getVisPropValue(String visPropName)
	{
        String val = super.getVisPropValue(visPropName);
        // Defaults apply only when the base class returns an empty value. Any other property name
        // passes its value through unchanged.
        if (StringUtils.isEmpty(val))
        {
            if ("hc".equals(visPropName))
            {
                val = "000000"; // header text color, black
            }
            else if ("hbbc".equals(visPropName))
            {
				val = "C0C0C0";
            }
            else if ("gc".equals(visPropName))
            {
                val = "C0C0C0"; // header grid color, gray
            }
            else if ("dc".equals(visPropName))
            {
                val = "000000"; // details text color, black
            }
            else if ("dbbc".equals(visPropName))
            {
                val = "C0C0C0"; // details background color, silver
            }
            else if ("bc".equals(visPropName))
            {
                val = "969696"; // border color, gray
            }
            else if ("sc".equals(visPropName))
            {
                val = "000000"; // shading color, black
            }
            else if ("tbc".equals(visPropName))
            {
				val = "FF9900";
            }
        }
        return val;
	}

	private InputTag getRemoveInputTag(String columnIndex)
	{
		// Renders as a 1x1 transparent image whose visible delete icon comes from the CSS classes.
		InputTag it = getTagsFactory().newInputImageTag();
		it.setAttribute("width", "1");
		it.setAttribute("type", "image");
		it.setAttribute("height", "1");
		it.setAttribute("border", "0");
		it.setAttribute("align", "absmiddle");
		it.setAttribute("src", "../images/1ptrans.gif");
		it.setAttribute("class", "mstrIcon-ls mstrIconDelete");
		// Climbs from the input through its th to the tr, so the whole column header row is
		// removed.
		it.setAttribute("onclick", "ralrerix.bone('" + getBoneId() + "').removeRow(this.parentNode.parentNode);");
		it.setAttribute("id", "Remove" + columnIndex);
		return it;
		
	}
	

	public boolean hasMoreThanOneAttribute()
	{
        // Counts every row unit, whatever its type.
        return getWebTemplate().getRows().size() > 1;
	}
	
	/**
	 * Inner class, so it can call the outer transform's lookup helpers. It holds the ordered
	 * columns and the first attribute's ID used to flag items.
	 */
	class ColumnGroup
	{
		private ArrayList<Column> columns = new ArrayList<Column>();
		private String _firstAttId = "";
		
		ColumnGroup(String firstAttId)
		{
			_firstAttId = firstAttId;
		}

		/**
		 * Can be used to populate the new metrics or atributes 
		 * added to the template since the visualization was saved
		 * by the Visual Designer
		 * 
		 * @param wt - current web temlate
		 */
		public void cleanUp(WebTemplate wt)
		{
			cleanUp(wt, false);
		}

		/**
		 * 
		 * @param wt - current web temlate
		 * @param anAttributeWasAdded - when set, forms of the first attribute are not added
		 */
		public void cleanUp(WebTemplate wt, boolean anAttributeWasAdded)
		{
			// clean up empty columns
			for (int i=columns.size() - 1; i >= 0; i--) {
				if (columns.get(i).getColumnItems().size() == 0) {
					columns.remove(i);
				}
			}
			
			// Each form of each row attribute is searched across all type "21" columns by both
			// form ID and attribute ID. Forms not found are treated as new.
			ArrayList<Object> firstLevelAttObjs = getAllNonMetricOnRows(wt);
			
			Column lastAttributeColumn = null; 
			
			for (int i = 0; i < firstLevelAttObjs.size(); i++) {
				if (firstLevelAttObjs.get(i) instanceof WebTemplateAttribute) {
					WebTemplateAttribute att = (WebTemplateAttribute)firstLevelAttObjs.get(i);
					WebAttributeForms forms = att.getForms();
					
					for (int j = 0; j < forms.size(); j++) {
						WebAttributeForm aForm = forms.get(j);
						String formId = aForm.getID();
						boolean isNewForm = true;
						
						for (Column currColumn : columns)
						{
							String type = currColumn.getType();
							if (type.equals(String.valueOf(21)))
							{
								for (ColumnItem currColItem : currColumn.getColumnItems())
								{
									if(currColItem.getId().equals(formId) && currColItem.getAttributeID().equals(att.getAttributeInfo().getID()))
									{
										isNewForm = false; // item exists
										// The break exits only the item loop. The remaining
										// columns are still scanned, which leaves the result
										// unchanged.
										break;
									}
								}
							}
						}
						if (isNewForm)
						{
							// skip the first attribute's forms when requested
							if( 
								!anAttributeWasAdded || 
								(anAttributeWasAdded && !_firstAttId.equals(att.getAttributeInfo().getID()) )
							) 
							{
								// lazy load the last columns that we will use for attribute forms
								if (lastAttributeColumn == null) {
									// Looked up once, so all new forms land in the same column. If
									// no attribute column exists, a new one is inserted at index
									// 0.
									lastAttributeColumn = getLastColumnOfType(21);
								}

								lastAttributeColumn.addNewColItem(aForm, att);
							}
						}
					}
				}
			}
			
			// add only metrics if any template metrics exist
			if (wt.hasMetrics() && wt
					.getColumns().containsMetrics())
			{
				WebTemplateMetrics metricsSet = wt.getTemplateMetrics();
				Column lastMetricColumn = null;
				for (int i = 0; i < metricsSet.size(); i++) {
					WebTemplateMetric aMetric = metricsSet.get(i);
					String metricId = aMetric.getMetric().getID();
					boolean isNewMetric = true;
					
					for (Column currColumn : columns)
					{
						String type = currColumn.getType();
						if (type.equals(String.valueOf(4)))
						{
							for (ColumnItem currColItem : currColumn.getColumnItems())
							{
								if(currColItem.getId().equals(metricId))
								{
									isNewMetric = false; // item exists
									break;
								}
							}
						}
					}
					
					if(isNewMetric)
					{
						// lazy load the last columns that we will use for columns
						if (lastMetricColumn == null) {
							lastMetricColumn = getLastColumnOfType(4);
						}
						
						lastMetricColumn.addNewColItem(aMetric);					
					}
				}
			}

		}

		private void populateColumnFromConsolidation(Column c, WebTemplateConsolidation target)
		{
			// A consolidation becomes a single item whose ID doubles as its attribute ID, like a
			// custom group.
			if (target != null) {
				c.addNewColItem(target.getConsolidationInfo().getDisplayName(), 
						target.getConsolidationInfo().getID(), 
						target.getConsolidationInfo().getID(), 
						String.valueOf(target.getConsolidationInfo().getType()), 
						false, -1, -1, -1);
			}
		}
		
		
		/**
		 * Retrieves the last created column of the requested type. 
		 * If there are no columns of this type, creates a new column of this type.
		 * This strategy allows to keep all attributes in one (or several) placeholders 
		 * and all metrics in another (or several) placeholders.
		 */
		private Column getLastColumnOfType(int type)
		{
			// Scans from the end, so the most recently added matching column wins.
			for (int i = columns.size() -1; i >= 0; i--) {
				Column c = columns.get(i);
				if (c.getType().equals(String.valueOf(type))) {
					return c;
				}
			}

			// New attribute columns are placed first and any other type is appended. Both show
			// their title and start with an empty width.
			if (type == 21) {
				return addNewColumn(true, "", 0);
			} else {
				return addNewColumn(true, "");
			}
		}
		
		ColumnGroup(String value, boolean gr, String firstAttId, WebTemplate wt)
		{ 
			// Set before parsing, so items can be flagged as belonging to the first attribute
			// while they are read.
			_firstAttId = firstAttId;
			// use the template passed as parameter instead of invoking getWebTemplate()
			if (null != wt && null == _template)
				 _template = wt; 
			DOMSupport dom = DOMSupport.newInstance();
			try {
				Document doc = dom.safeParse(value);
				// get all column groups
				NodeList colElems = dom.getDescendents(doc, "/cr");
				// Without a "cr" element, the group stays empty and parsing stops.
				if (colElems == null || colElems.item(0) == null) {
					return;
				}
				Node n = colElems.item(0); // columns
				NodeList columsList = n.getChildNodes();

				if (columsList == null || columsList.getLength() <= 0) {
					return;
				}

				for (int i = 0; i < columsList.getLength(); i++) {
					Node child = columsList.item(i);
					// Whitespace text between elements is skipped. Element names below "cr" are
					// not checked.
					if (child.getNodeType() == Node.TEXT_NODE) {
						continue;
					}
					Element columnElement = (Element) child;
					String showInsideValue = columnElement.getAttribute("st");
					String widthValue = columnElement.getAttribute("w");
					// add a new column to the column group here
					Column col = addNewColumn("1".equals(showInsideValue), widthValue);

					//get all objects for current column, if any
					NodeList colItemsList = child.getChildNodes();
					if (colItemsList == null || colItemsList.getLength() <= 0) {
						continue;
					}
					for (int j = 0; j < colItemsList.getLength(); j++) {
						Node colItemChild = colItemsList.item(j);
						if (colItemChild.getNodeType() == Node.TEXT_NODE) {
							continue;
						}
						Element colItemElement = (Element) colItemChild;
						String id = colItemElement.getAttribute("id");
						String type = colItemElement.getAttribute("tp");
						String attributeID = colItemElement.getAttribute("aid");
						// An item whose display name cannot be resolved is logged as a warning and
						// dropped. This drops objects no longer on the template from the layout.
						try {
							String attFormName = getDisplayName(id, type, attributeID, gr, wt);
							int attrDepth = IPhoneGridVisualizationPropertiesTransform.this.getAttributeDepth(id, type, attributeID, gr);
							int formIndex = IPhoneGridVisualizationPropertiesTransform.this.getAttributeFormIndex(id, type, attributeID, gr);
							int metricIndex = IPhoneGridVisualizationPropertiesTransform.this.getMetricIndex(id, type);
							col.addNewColItem(attFormName, id, attributeID, type, _firstAttId.equals(attributeID), attrDepth, formIndex, metricIndex);
						} catch (IllegalArgumentException e) {
							Log.logger.logp(Level.WARNING, CLASS_NAME, "ColumnGroup", e.getMessage());
						}
					}
				}
			} catch (XMLSupportRuntimeException e) {				
				// Malformed XML is logged. The columns parsed before the failure are kept.
				Log.logger.logp(Level.SEVERE, CLASS_NAME, "ColumnGroup", "Error while reading the Visualization Properties: " + e.getMessage());
			}
		}
	
		/**
		 * A type "4" item resolves to its metric alias. A type "21" item resolves to the
		 * attribute's display name, a space, then the form's display name, for example "Region
		 * DESC". Anything else throws IllegalArgumentException.
		 */
		private String getDisplayName(String id, String type, String attributeID, boolean gr, WebTemplate wt)
		{
			if ( String.valueOf(4).equals(type) ) {
				WebTemplateMetric metricObj = wt.getTemplateMetrics().getItemById(id);
				if( metricObj != null )	{
					String aliasName = metricObj.getAlias();
					return aliasName;
				}
			}else if (null != wt) { 	
				if (String.valueOf(21).equals(type)){
					if( StringUtils.isNotEmpty(attributeID) ) {
						SimpleList templAtributes = wt.getTemplateAttributes();
						for (int i = 0; i < templAtributes.size(); i++) {
							WebTemplateAttribute tAttr = (WebTemplateAttribute) templAtributes.item(i);
							if (attributeID.equals(tAttr.getAttributeInfo().getID()))
							{
								String attributeName = tAttr.getAttributeInfo().getDisplayName();
								for (int j = 0; j < tAttr.getForms().size(); j++) {
									WebAttributeForm form = tAttr.getForms().get(j);
									WebAttributeForm aWebForm = (WebAttributeForm)form;
									if (id.equals(aWebForm.getID()))
									{
										return attributeName + " " + form.getDisplayName();
									}
								}
							}
						}
					} 
				}
			}
			
			throw new IllegalArgumentException("Object with id: '" + id + "' not found on the template. It will be removed from the column groups.");
		}

		void setColumns(ArrayList<Column> columns)
		{
			// Replaces the list reference. Later column additions go to the list passed in.
			this.columns = columns;
		}
		
		ArrayList<Column> getColumns()
		{
			return columns;
		}

		Column addNewColumn(boolean isShowTitle, String width)
		{
			// Appends the column at the end of the list.
			Column c = new Column(isShowTitle, width, this);
			columns.add(c);
			return c;
		}
		
		Column addNewColumn(boolean isShowTitle, String width, int index)
		{
			// Inserts at the given index, shifting later columns right.
			Column c = new Column(isShowTitle, width, this);
			columns.add(index, c);
			return c;
		}
		
	}
	

	
	
	/**
	 * A column's type is null until its first item is added. cleanUp removes empty columns first
	 * and fills each column it creates straight away, so its type checks run only on columns that
	 * hold an item.
	 */
	class Column
	{
		private boolean showTitle;
		private String width;
		private String type;
		private ColumnGroup _colGroup;
		private ArrayList<ColumnItem> columnItems = new ArrayList<ColumnItem>();
		
		public Column(boolean isShowTitle, String width, ColumnGroup colGroup) 
		{
			this.width = width;
			this.showTitle = isShowTitle;
			this._colGroup = colGroup;
		}
		
		public void addNewColItem(WebTemplateMetric target)
		{
			// A metric item has no attribute ID and -1 for depth and form index. Its metric index
			// is the metric's template position.
			addNewColItem(target.getAlias(), target.getMetric().getID(), 
					null, String.valueOf(target.getMetric().getType()), 
					false, -1, -1, target.getPosition());
		}
		
		public void addNewColItem(WebAttributeForm form, WebTemplateAttribute parent)
		{
			// Returns without adding anything when the parent attribute or its info is missing.
			if(parent == null){
				return;
			}
			WebObjectInfo parentAttribute = parent.getAttributeInfo();
			if (parentAttribute == null) {
				return;
			}
			boolean firstAttr = _colGroup._firstAttId.equals(parentAttribute.getID());
			int formIndex = parent.getForms().indexOf(form);
			
			// The display name takes the form "Attribute - Form", with a dash. XML-loaded items
			// use a plain space instead.
			addNewColItem(parentAttribute.getDisplayName() + " - " + form.getDisplayName(), form.getID(),
					parentAttribute.getID(), String.valueOf(form.getType()), firstAttr, parent.getPosition(), formIndex, -1);
		}
		
		void addNewColItem(String attFormName, String id, String parentAttributeId, String type, 
							boolean isFirstAttr, int attrDepth, int formIndex, int metricIndex)
		{
			// The column's type follows the last item added, so a column holding mixed types
			// reports the most recent one.
			setType(type);
			// The display name is HTML-encoded once here; the renderer writes it as raw text after
			// "&nbsp;", so it must not be encoded again.
			columnItems.add(new ColumnItem(HTMLHelper.encode(attFormName), id, parentAttributeId, type, isFirstAttr, attrDepth, formIndex, metricIndex));
		}
			
		void setWidth(String width)
		{
			this.width = width;			
		}
		
		String getWidth()
		{
			return this.width;
		}
		
		void setShowTitle(boolean value)
		{
			showTitle = value;
		}
		
		boolean isShowTitle()
		{
			return showTitle;
		}
		
		ArrayList<ColumnItem> getColumnItems()
		{
			return columnItems;
		}	
		
		public void setType(String type) {
			this.type = type;
		}

		public String getType() {
			return type;
		}
	}
	
	/**
	 * Holds the data for one item row, with its display name already HTML-encoded. Index fields
	 * hold -1 when they do not apply.
	 */
	class ColumnItem 
	{
		private String id;
		private String type;
		private String attributeID;
		private String attFormName;
		private boolean isFirstAttribute;
		private int attrDepth;
		private int formIndex;
		private int metricIndex;
		
		ColumnItem(String attFormName, String id, String attributeID, String type, 
				boolean isFirstAttr, int attrDepth, int formIndex, int metricIndex)
		{
			this.id = id;
			this.attributeID = attributeID;
			this.type = type;
			this.isFirstAttribute = isFirstAttr;
			setAttFormName(attFormName);
			this.attrDepth = attrDepth;
			this.formIndex = formIndex;
			this.metricIndex = metricIndex;
		}
		
		void setId(String id)
		{
			this.id = id;
		}
		
		String getId()
		{
			return id;
		}
		
		
		boolean isFirstAttr()
		{
			return isFirstAttribute;
		}
		
		void setType(String type)
		{
			this.type = type;
		}
		
		String getType()
		{
			return type;
		}

		void setAttributeID(String attributeID)
		{
			this.attributeID = attributeID;
		}
		
		String getAttributeID()
		{
			return this.attributeID;
		}


		public void setAttFormName(String attFormName) {
			this.attFormName = attFormName;
		}

		public String getAttFormName() {
			return attFormName;
		}

		public int getAttrDepth() {
			return attrDepth;
		}

		public void setAttrDepth(int attrDepth) {
			this.attrDepth = attrDepth;
		}

		public int getFormIndex() {
			return formIndex;
		}

		public void setFormIndex(int formIndex) {
			this.formIndex = formIndex;
		}

		public int getMetricIndex() {
			return metricIndex;
		}

		public void setMetricIndex(int metricIndex) {
			this.metricIndex = metricIndex;
		}	
	}
	
}
