/*
 * Renders a selector control as a div that holds a table of its elements, with one cell per
 * element. Horizontal orientation puts every cell in one row; vertical orientation gives each
 * element its own row. renderControl drives the work: it may open a form with hidden inputs for
 * the selection event, then builds and styles the div, loads the elements lazily and caches the
 * current selection. It hands each cell to the subclass's renderElement, adds an apply button, and
 * closes the form. The selected, elements and isAllSelected fields are cached per renderer, and
 * isSelected depends on renderControl having set isAllSelected first. setBoneProperties separately
 * feeds the client-side script object.
 */
package com.ralrerix.web.app.transforms;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.utils.HTMLHelper;
import com.ralrerix.web.app.utils.JsonGenerator;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.WebEvent;
import com.ralrerix.web.objects.WebAttributeForm;
import com.ralrerix.web.objects.WebAttributeForms;
import com.ralrerix.web.objects.WebFormat;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.rw.RWActionSelector;
import com.ralrerix.web.objects.rw.RWControlDef;
import com.ralrerix.web.objects.rw.RWElementSelector;
import com.ralrerix.web.objects.rw.RWGroupByElement;
import com.ralrerix.web.objects.rw.RWGroupByElements;
import com.ralrerix.web.objects.rw.RWSelectorControl;
import com.ralrerix.web.objects.rw.RWSelectorControlObject;
import com.ralrerix.web.objects.rw.RWUnitDef;
import com.ralrerix.web.tags.CellTag;
import com.ralrerix.web.tags.RowTag;
import com.ralrerix.web.tags.TableTag;
import com.ralrerix.web.tags.Tag;
import com.ralrerix.web.tags.UnmodifiableException;

/**
 * Subclasses supply renderElement for a single cell; this class owns the table layout, the CSS
 * sizing, the selection state and the event/form plumbing around it.
 */
abstract class AbstractRWSelectorControlRenderer extends AbstractRWControlRenderer
{
	private static final String CLASS_NAME = "com.ralrerix.web.app.transforms.AbstractRWSelectorControlRenderer";
	
	/**
	 * Current selection, filled on the first getSelected call; for single select with more than
	 * one entry it is reduced to at most the "u;" element.
	 */
	private RWGroupByElements  selected;
	/**
	 * Displayed elements, filled on the first getElements call and reused afterwards.
	 */
	private RWGroupByElements  elements;
	/**
	 * Stays false until renderControl sets it, so an isSelected call made before rendering only
	 * matches explicit element IDs.
	 */
	private boolean isAllSelected;

	AbstractRWSelectorControlRenderer(RWLayoutTransform layoutTransform)
	{
		super(layoutTransform);
	}

	/**
	 * Each key is prefixed by the delimiter, targets first and then extra dependencies, so a
	 * non-empty result starts with the delimiter; e.g. targets {A,B}, extras {C} and "|" give
	 * "|A|B|C", and both arrays null give "".
	 */
	protected String getTargetKeys(String elementDelimiter)
	{
		String[] targetKeys = getTargetKeys();
		String[] extraDependencies = getExtraDependencies();
		String targetKeysArg = "";
		int i;
		for (i=0; targetKeys!= null && i<targetKeys.length; i++) {
			targetKeysArg += elementDelimiter + targetKeys[i];
		}
		for (i=0; extraDependencies!= null && i<extraDependencies.length; i++) {
			targetKeysArg += elementDelimiter + extraDependencies[i];
		}
		return targetKeysArg;
	}


	/**
	 * Type 3 builds its event from the first target's key and context only, and returns null when
	 * there are no targets; the other types send every target key joined by one delimiter char.
	 * Null is also returned when the bean has no such event.
	 */
	protected WebEvent  getElemSelectEvent()
	{
		WebEvent evt = null;
		if (ctl.getType() == 3){
			if (ctl.getTargetCount() > 0) {
				evt = transform.getRWBean().getWebEvent(2048076);

				if (evt != null) {
					evt.setArgumentValue(2048007, ctl.getTarget(0).getKey());
					evt.setArgumentValue(2048137, ctl.getTarget(0).getKeyContext());
					evt.setArgumentValue(2048178, "");
					evt.setArgumentValue(2048018, "0");	
				}
			}
		}else{
			evt = transform.getRWBean().getWebEvent(2048084);
			if (evt != null) {
				int delimiter = 30;
				
				evt.setArgumentValue(2048116, getTargetKeys(String.valueOf((char)delimiter)));
				evt.setArgumentValue(2048130, ctl.getKey());
				evt.setArgumentValue(2048137, ctlDef.getKeyContext());
				evt.setArgumentValue(2048138, "0");
				evt.setArgumentValue(2048018, "1");
			}
		}		
		return evt;
	}


	/**
	 * Types 1 and 8 start from the source name and every other type starts from null; when the
	 * parent unit and its format exist, the result comes from the format's Title value, with
	 * labelText handed in as the third argument.
	 */
	protected String getGroupLabelText()
	{
		String labelText = null;
		if (ctl.getType() == 1 || ctl.getType() == 8) {
			labelText = getSourceName(ctl);
		}
		RWUnitDef rwUnitDef = ctl.getParent();
		if(rwUnitDef == null) 
			return labelText;
		WebFormat format = rwUnitDef.getFormat();

		if(format == null) 
			return labelText;
		
		return format.getValue("FormattingView", "Title", labelText);
	}
	
	/**
	 * True only for a type 1 element selector that has a source and no current elements, is either
	 * unset in data filter mode 1 or has target type 1, and is both show-all and in-list; an
	 * exception from those two checks leaves the result false.
	 */
	protected boolean showAllForUnset()
	{
		boolean showAll = false;
		if(ctl.getType()==1 && (ctl instanceof RWElementSelector))  
		{
			RWElementSelector eSelector = (RWElementSelector)ctl;
			boolean noElements = eSelector.getCurrentElements() == null || eSelector.getCurrentElements().size() == 0;
			if(((eSelector.getDataFilterMode() == 1 && eSelector.isUnset()) || (ctl.getTargetType() == 1))  && 
					 eSelector.getSource() != null && noElements)
			{
				try{
					if (eSelector.isShowAll() && eSelector.isInList())
						showAll = true;
				}catch(WebObjectsException e){
					// ignore
				}
			}
		}
		return showAll;
	}
	
	@Override
	protected void renderControl(MarkupOutput output)
	{	
		// The same condition is tested again after the div is rendered to emit "</form>", so the
		// open and close tags stay paired; here shouldRenderSingleForms just repeats
		// isInteractiveHtmlMode.
		if (isInteractiveHtmlMode() && shouldRenderSingleForms()) {
			WebEvent evt = getElemSelectEvent();
			transform.getEventManager().generateOpenFormForEvent(output, 0,evt);
			HTMLHelper.generateHiddenInputsForEvent(output, getAppContext().getContainerServices().newHiddenInputParameterBuilder(), 0,evt,isDhtml());
		}
		
		Tag ctlDiv = getCtlDiv();
		
		// The accessible label is moved off-screen, not hidden, and its "for" uses the argument
		// name of a freshly built select event.
		if(transform.is508())
		{
			Tag label = this.getTagsFactory().newTag("label");
			label.setAttribute("for", getElementIDArg(getElemSelectEvent()));
			label.setAttribute("id", getBoneId()+ "-group");
			label.setAttribute("style", "position: absolute; left: -999px");
			String labelText = getGroupLabelText();
			label.addTextChild(labelText);
			ctlDiv.addChild(label);
		}
		
		// styles for the DIV
		setCtlStyle(ctlDiv);

		// With no elements no table is built, but the div, mask image and form wrapper are still
		// emitted.
		RWGroupByElements displayedElements = getElements();

		if (displayedElements.size() > 0) {
			TableTag table = getTagsFactory().newTableTag();
			if(transform.is508())
				table.setAttribute("role","presentation");
			RowTag row = null;
			// Horizontal layout uses a single row for all cells, and percentage columns are
			// defined only when widthMode is 0.
			if (orientation == 1) {
				// Create and init <colgroup> element for fixed width.
				if (widthMode == 0)
					initColumns(displayedElements, table);

				row = table.addRow();
				row.setAttribute("valign","center");
			}

			// Both values must be set before the loop, because subclasses call isSelected from
			// renderElement and it reads isAllSelected.
			selected = getSelected();
			isAllSelected = ctlDef.isMultiSelect() && selected != null && selected.contains("u;");
			
			int length = displayedElements.size();
			// Evaluated once, since it depends only on the control and not on the element.
			boolean showAllForUnset = showAllForUnset();
			
			for (int i = 0; i < length; i++) {
				RWGroupByElement element = displayedElements.get(i);
								
				if (orientation == 0) {
					row = table.addRow();
					row.setAttribute("valign","center");				
				}

				CellTag cell = row.addCell();
				cell.setAttribute("align", "left");
				cell.setAttribute("sn", "itemList");
				if(transform.is508())
					cell.setAttribute("role","presentation");
				
				if( isDesignMode)
					cell.setAttribute("valign","top");

				setCellStyle(cell, i);

				// prevents unwanted line break in the middle of element
				cell.setAttribute("nowrap", "true");

				String id = element.getID();

				// When the unset show-all case applies, multi-select marks every element, while
				// single-select marks only the "u;" element.
				boolean showAll = false;
				if(showAllForUnset){
					if(ctlDef.isMultiSelect() || "u;".equals(id)){
						showAll = true;
					}
				}
				
				renderElement(element,ctlDef,cell,showAll);
			}
		
			// The apply button takes an extra cell: a new row in vertical layout, the end of the
			// same row in horizontal layout, which is why initColumns counts one more column.
			if (isInteractiveHtmlMode() && shouldRenderSingleForms()) {
				if (orientation == 0) {
					row = table.addRow();
				}
				CellTag cell = row.addCell();
				cell.setAttribute("align", "left");
				cell.setAttribute("sn", "itemList");
				renderApplyIcon(cell.getContent());
			}

			setTableStyle(table);

			// Table height is the control height in pixels minus the font height in pixels; e.g.
			// 100 px and a 12 px font give "width:100%;height:88.0px;".
			if(transform.is508())
			{
				try {
					double ds = Double.parseDouble(ctlFormat.getValue(
						"FormattingFont", "Size"));
					float fontHeight = (float)HTMLHelper.convertPtsToPixels( ds,dpiConversion,zoomFactor);
					String heightText = HTMLHelper.convertInchesToPixel(ctlFormat.getValue(
						"FormattingSize", "Height"), dpiConversion, locale, zoomFactor);
					float textHeightF = Float.parseFloat(heightText);
					textHeightF = textHeightF - fontHeight;
					StringBuffer strbuf = new StringBuffer();
					strbuf.append("width:100%;height:");
					strbuf.append(textHeightF);
					strbuf.append("px;");
					table.setStyle(strbuf.toString());
				} catch (WebObjectsException e) {
				}
			}

			ctlDiv.addChild(table);
		}
		
		addMaskImage(ctlDiv);
		
		ctlDiv.render(output);

		if (isInteractiveHtmlMode() && shouldRenderSingleForms()) {
			output.append("</form>");
		}

	}
	/**
	 * Returns true exactly when the mode is interactive HTML; an override changes the form
	 * wrapping, the apply cell and initColumns' extra column together.
	 */
	protected boolean shouldRenderSingleForms(){
		boolean shouldRenderSingleForms = false;
		if (isInteractiveHtmlMode()) {
			shouldRenderSingleForms = true;
		}
		return shouldRenderSingleForms;
	}
	/**
	 * Builds an outer div, a button-bar div and a submit input. In 508 mode with ctlStyle 0 the
	 * outer div is placed absolutely, its top set to the font size in pixels and its left to the
	 * control width in pixels; otherwise it is positioned relatively.
	 */
	protected void renderApplyIcon(MarkupOutput output) {
		Tag tag = getTagsFactory().newDivTag();
		Tag boxTag = getTagsFactory().newDivTag();
		Tag applyIconTag = getTagsFactory().newInputSubmitTag();
		tag.addChild(boxTag);
		boxTag.addChild(applyIconTag);
		tag.setAttribute("class","mstrMsgBox-controlSubmitButton");
		if(transform.is508() && ctlStyle == 0)
		{

			try {
				float controlWidht = Float.parseFloat(HTMLHelper
					.convertInchesToPixel(ctlFormat.getValue(
							"FormattingSize",
							"Width"), dpiConversion, locale,zoomFactor));

				float pointSize = (float) HTMLHelper.convertPtsToPixels(Double
						.parseDouble(ctlFormat.getValue(
								"FormattingFont",
								"Size")), dpiConversion,zoomFactor);
				StringBuffer strBuf = new StringBuffer();

				strBuf.append("visibility:visible;position:absolute;");
				strBuf.append("top:");
				strBuf.append(pointSize);
				strBuf.append("px;left:"); //$NON-NLS-1$
				strBuf.append(controlWidht);
				strBuf.append("px;"); //$NON-NLS-1$
				
				tag.setAttribute("style", strBuf.toString());
				
			} catch (WebObjectsException e1) {
			}
			
		}else{
			tag.setAttribute("style", "visibility:visible;position:relative");
		}
		boxTag.setAttribute("class", "mstrDialogButtonBar");
		applyIconTag.setAttribute("class", "mstrButton mstrApplyIcon508Selector");
		applyIconTag.setId("ok");
		// The 508 button carries the text "apply" for screen readers but draws it with zero size
		// and a transparent colour.
		if(transform.is508())
		{
			applyIconTag.setAttribute("value", "apply");
			applyIconTag.setStyle("font-size:0px; color:transparent;");
		}else{
			applyIconTag.setAttribute("value", "");
		}	
		tag.render(output);
	}
	protected final boolean isSelected(RWGroupByElement element)
	{
		return isSelected(element.getID());
	}
	/**
	 * For element selectors, isAllSelected counts only while the selector is in-list; otherwise
	 * the ID must be in the current selection. If the in-list check fails, a warning is logged and
	 * the general rule below is used instead.
	 */
	protected boolean isSelected(String elementID)
	{
		if(ctl instanceof RWElementSelector){
			try {
				return ((RWElementSelector)ctl).isInList() && isAllSelected || getSelected().contains(elementID);
			} catch (WebObjectsException e) {
				Log.logger.logp(Level.WARNING, CLASS_NAME, "isSelected", e.getMessage());
			}
		}
		return isAllSelected || getSelected().contains(elementID);		
			
	}

	/**
	 * Each column gets the remaining width divided by the remaining columns, so rounding loss goes
	 * to the last one; e.g. 3 columns give 33%, 33% (67/2) and 34%. When itemWidthMode is not 0,
	 * bare col tags are added.
	 */
	private void initColumns(RWGroupByElements displayedElements,TableTag table) throws UnmodifiableException {

		Tag colgroup = table.addChild("colgroup");

		int remainWidth = 100;	// in percents
		int remainCols = displayedElements.size();

		// Need to create an additional column to display the <form> element on horizontal selector control
		if (isInteractiveHtmlMode() && shouldRenderSingleForms() && orientation == 1)
			++remainCols;

		int colCount = remainCols;
		for (int i = 0; i < colCount; ++i) {

			Tag col = colgroup.addChild("col");
			if (ctlDef.getItemWidthMode() == 0) {
				// Evenly distribute the remaining width among the remaining columns.
				int width = (int) (remainWidth / remainCols);
				col.setAttribute("width", String.valueOf(width) + "%");
				remainWidth -= width;
				--remainCols;
			}

		}
	}

	protected void setCellStyle(CellTag cell, int index) throws UnmodifiableException
	{
		// Only vertical rows after the first get 1pt of top padding, which separates the items
		// without padding above the first one.
		if (orientation == 0 && index > 0)
			cell.setStyle("padding-top: 1pt;");
	}


	/**
	 * Casts ctl to RWSelectorControl. A single selection is kept as is, but a single-select
	 * control holding several is replaced by a new empty collection, into which "u;" is put back
	 * only if it was selected and show-all is on.
	 */
	protected RWGroupByElements getSelected()
	{
		// init items on demand
		if (selected == null) {
			selected = ((RWSelectorControl )ctl).getCurrentElements();
			// single select: remove all other selections, keep only "All" if it is enabled
			if (!this.ctlDef.isMultiSelect() && selected.size() > 1){
				RWGroupByElement allElement = selected.get("u;");
				selected = this.selected.newInstance();
				if (allElement != null && this.ctlDef.isShowAll()){
					selected.add(allElement);
				}
			}
		}

		return selected;
	}

	/**
	 * Design mode shows placeholder elements; otherwise rwObject must be an
	 * RWSelectorControlObject, and its elements are cached on first use.
	 */
	protected RWGroupByElements getElements()
	{
		if (elements == null) {
			if (isDesignMode()) {
				elements = getDesignModeElements();
			} else {
				RWSelectorControlObject rwSelectorControlObject = (RWSelectorControlObject) rwObject;
				elements = rwSelectorControlObject.getElements();
			}
		}

		return elements;
	}

	/**
	 * Called once per displayed element with that element's cell, and with showAll set as computed
	 * in renderControl.
	 */
	protected abstract void renderElement(RWGroupByElement element,RWControlDef ctlDef, Tag tag,boolean showAll)
		throws UnmodifiableException;

	// override if caller need extra style settings
	protected void setCtlStyle(Tag ctl)
	{
		// Design mode fills the parent. Vertical layout with heightMode 0 subtracts the title bar
		// height when one is shown, e.g. 200 px minus 20 px gives "height:180.0px;"; without a
		// title bar it uses the 508 pixel height or 100%. It then sets overflow and width. Other
		// vertical cases only get height:auto, and horizontal layout sizes from widthMode and
		// heightMode.
		StringBuffer style = new StringBuffer();
		String s508Height = null;
		String s508Width = null;
	
		if(transform.is508())
		{
			try {
				s508Height = HTMLHelper.convertInchesToPixel(ctlFormat.getValue(
						"FormattingSize", "Height"),dpiConversion,
						locale,zoomFactor);
				s508Width = HTMLHelper.convertInchesToPixel(ctlFormat.getValue(
						"FormattingSize", "Width"),dpiConversion,
						locale,zoomFactor);
				
			} catch(WebObjectsException e) {
				
			}
		}

		if (isDesignMode()) {
			// make control as big as its parent, so it can be selected within
			// Designer frame.
			style.append("height:100%;");
			style.append("width:100%;");
		} else if (orientation == 0) {
			if (heightMode == 0) {

				if (showTitleBar) {
					try { 
						
						StringBuffer strBuf = new StringBuffer();
						strBuf.append("height:");
						
						strBuf.append((Float
								.parseFloat(HTMLHelper.convertInchesToPixel(ctlFormat
										.getValue("FormattingSize",
												"Height"),dpiConversion,locale,zoomFactor))
								- Float
										.parseFloat(HTMLHelper.convertInchesToPixel(ctlTitleFormat
												.getValue(
														"FormattingSize",
														"Height"),dpiConversion,locale,zoomFactor))));
						strBuf.append("px;");
						style.append(strBuf.toString());

					} catch (WebObjectsException e) {
						// ignore
					}
				} else {
					if(transform.is508() && s508Height != null)
					{
						StringBuffer strbuf = new StringBuffer();
						strbuf.append("height:");
						strbuf.append(s508Height);
						strbuf.append("px;");
						style.append(strbuf.toString());
						
					}else
					{
						style.append("height:100%;");
					}
				}
					
			// Styles 2 and 9 clip their content; every other style scrolls vertically and clips
			// horizontally.
			if (ctlStyle == 2 ||
				ctlStyle == 9)
			{
				style.append("overflow:hidden;");
			}else {
				style.append("overflow-y:auto;");
				style.append("overflow-x:hidden;");
			}
				
				if(transform.is508() && s508Width != null)
				{
					StringBuffer strbuf = new StringBuffer();
					strbuf.append("width:");
					strbuf.append(s508Width);
					strbuf.append("px;");
					style.append(strbuf.toString());
				}else if (widthMode == 0)
				{
					style.append("width:100%;");
				}
				else
				{
					style.append("width:auto;");
				}
				
			} else {
				// allow control auto-expand
				style.append("height:auto;");
			}
		} else {
			if (widthMode == 0) {
				style.append("width:100%;");
				// A horizontal control of full width scrolls sideways when overflowMode is 1
				// instead of wrapping.
				if (overflowMode == 1)
				 {
					style.append("overflow-x:auto;");
					style.append("overflow-y:hidden;");
				}

				if (heightMode == 0) {
					style.append("height:100%;");
				} else {
					style.append("height:auto;");
				}
			} else {
				// allow control expand horizontally
				style.append("width:auto;");
				if (heightMode == 0) {
					style.append("height:100%;");
				} else {
					style.append("height:auto;");
				}
			}
		}

		// 508 mode always ends with display:table, whichever branch chose the size.
		if(transform.is508())
			style.append("display:table;");

		if (style.length() > 0) {
			ctl.setStyle(style.toString());
		}
	}

	/**
	 * Fixed table layout is used only for a full-width horizontal control with itemWidthMode 0,
	 * matching the percentage columns written by initColumns.
	 */
	protected void setTableStyle(Tag ctl)
	{
		StringBuffer style = new StringBuffer();

		if (isDesignMode()) {
			// make the child table as big as its parent, so it can be selected within
			// Designer frame.
			style.append("width:100%;");
			style.append("height:100%;");
		} else {
			if (widthMode == 0) {
				style.append("width:100%;");
			} else {
				style.append("width:auto;");
			}

			if (heightMode == 0
					&& orientation == 1) {
				style.append("height:100%;");
			} else {
				style.append("height:auto;");
			}


			if (orientation == 1
					&& widthMode == 0
					&& ctlDef.getItemWidthMode() == 0) {
				// Use fixed layout to implement "UniformItemWidth" feature.
				style.append("table-layout:fixed;");
			}
		}
		if (style.length() > 0) {
			ctl.setStyle(style.toString());
		}
	}

	/**
	 * Builds one placeholder element per control type. Action selectors show their display text;
	 * other types show the default ID plus "-0", e.g. source name "Region" gives "Region-0". Types
	 * 4 and 5 use an empty ID and element type -1, and any unlisted type throws
	 * IllegalArgumentException.
	 */
	protected RWGroupByElements getDesignModeElements()
	{
		int elementType;
		// Fetch default value according to the source object's type.
		String defaultElementsID;		
		switch (ctl.getType()) 
		{
			case 1:
				defaultElementsID = getSourceName(ctl);
				if (StringUtils.isEmpty(defaultElementsID)) {
					defaultElementsID = transform.getDescriptor(4778);
				}
				elementType = 1;
				break;
			case 2:
				defaultElementsID = transform.getDescriptor(517);
				elementType = 2;
				break;
			case 3:
				defaultElementsID = transform.getDescriptor(4780);
				elementType = 15;
				break;
			case 4:
				defaultElementsID = "";
				elementType = -1;
				break;
			case 5:
				defaultElementsID = "";
				elementType = -1;
				break;
			case 8:
				defaultElementsID = getSourceName(ctl);
				if (StringUtils.isEmpty(defaultElementsID)) {
					defaultElementsID = transform.getDescriptor(518);
				}
				elementType = 18;
				break;

			default:
				throw new IllegalArgumentException("Unexpected control type "
						+ ctl.getType());
		}
		RWGroupByElements displayedElements = ((RWSelectorControl )ctl).createElements();
		if( isActionSelector){
			displayedElements.addElement(elementType,
					"itemList", getDisplayText());
		}else{
			displayedElements.addElement(elementType,
					"itemList", defaultElementsID + "-0");
		}
	
		return displayedElements;		
	}

	@Override
	protected String getScriptClass()
	{
		return "mstrRWControlImpl";
	}

	/**
	 * Adds the selector settings the client script reads; element selectors also send attribute
	 * forms and sorts, and type 4 casts ctl to RWActionSelector for its action properties.
	 */
	@Override
	protected void setBoneProperties(JsonGenerator jsonGenerator)
	{
		super.setBoneProperties(jsonGenerator);

		jsonGenerator.setProperty("itemWidthMode", String.valueOf(ctlDef.getItemWidthMode()));
		jsonGenerator.setProperty("itemFormats",
				        	      transform.generateExtraFormats(rwObject));


		jsonGenerator.setProperty("mouseOverAction",
										ctlDef.getMouseOverAction() != 0);

		jsonGenerator.setProperty("showAll", ctlDef.isShowAll());

		jsonGenerator.setProperty("allAlias", ctlDef
				.getAllAlias());

		jsonGenerator.setProperty("sduc", ctlDef.getSduc());

		if (ctl instanceof RWElementSelector) {
			RWElementSelector rwElementSelector = (RWElementSelector) ctl;
			jsonGenerator.setProperty("formDelimiter", rwElementSelector.getControlAttributeFormsDelimiter());
			jsonGenerator.setProperty("displayFormType", rwElementSelector.getControlAttributeFormsDisplayType());

			JsonGenerator[] pgs = generateControlForms(rwElementSelector.getControlAttributeForms());
			jsonGenerator.setProperty("attrForms", pgs);		

			setBonePropertyForSorts(jsonGenerator, rwElementSelector.getSorts());
		} 
		if (ctl.getType() == 4) {
			RWActionSelector rwActionSelector = (RWActionSelector) ctl;
			RWLayoutTransform.setActionSelectorProps(jsonGenerator, rwActionSelector, ctlFormat);
		}
	}

	/**
	 * Produces one generator per attribute form, in the same order as the forms.
	 */
	private JsonGenerator[] generateControlForms(WebAttributeForms forms)
	{
		JsonGenerator[] pgs = new JsonGenerator[forms.size()];
		for (int i = 0; i < forms.size(); i++) {
			JsonGenerator pg = new JsonGenerator();
			setFormProperty(forms.get(i),pg);
			pgs[i] = pg;
		}
		return pgs;
	}

	private void setFormProperty(WebAttributeForm form, JsonGenerator pg)
	{
		// Joins ID, type and display name with "|"; e.g. ID "F1", type 2 and name "ID" give
		// "F1|2|ID".
		pg.setProperty("dssid",form.getID() + "|"
								+ form.getType() + "|"
								+ form.getDisplayName());
		pg.setProperty("n",form.getDisplayName());
	}

	/**
	 * In interactive HTML, a type 3 element ID loses its first and last characters, e.g. "[x]"
	 * becomes "x"; this needs IDs of at least two characters.
	 */
	protected String getElementID(RWGroupByElement element)
	{
		String elemID = element.getID();
		if( isInteractiveHtmlMode() &&
				ctl.getType() == 3){
			elemID = elemID.substring(1, elemID.length() - 1);
		}
		return elemID;
	}
	/**
	 * Type 3 and all other types read different argument names from the event; a null event yields
	 * null.
	 */
	protected String getElementIDArg(WebEvent evt)
	{
		String elementIDArg = null;
		if(evt != null){
			int argumentID = 0;
			if (ctl.getType() == 3) {
				argumentID = 2048117;
			}else{
				argumentID = 2048127;
			}		
			elementIDArg = evt.getArgumentName(argumentID);
		}
		return elementIDArg;
	}
	protected String getMutltiElementIDs(RWGroupByElement element)
	{
		String selectedElementIDs = "";
		if (element.getID().equals("u;")) { // "All" element
			if (!isSelected(element)) {
				selectedElementIDs += element.getID();
				RWGroupByElements displayedElements = getElements();
				for (int i = 0; i < displayedElements.size(); i++) {
					RWGroupByElement displayedElement = displayedElements.get(i);
					if (!displayedElement.getID().equals(
							"u;")) {
						selectedElementIDs += "\u001e" + displayedElement.getID();
					}
				}
			}
		} else {
			RWGroupByElements selected = getSelected();
			boolean selectionRemoved = isSelected(element);
			for (int i = 0; i < selected.size(); i++) {
				RWGroupByElement selectedElement = selected.get(i);
				if (!selectedElement.getID().equals("u;")) {
					if (!selectionRemoved
							|| !selectedElement.getID().equals(element.getID())) {
						selectedElementIDs += "\u001e"+ selectedElement.getID();
					}
				}
			}
			if (!selectionRemoved) {
				selectedElementIDs += "\u001e" + element.getID();
			}
		}
		return selectedElementIDs;
	}

}
