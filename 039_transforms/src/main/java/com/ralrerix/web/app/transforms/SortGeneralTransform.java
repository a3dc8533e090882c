package com.ralrerix.web.app.transforms;

import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.serialization.FlatStateTokenizer;
import com.ralrerix.web.app.beans.SortDefinition;
import com.ralrerix.web.app.beans.SortEditorBean;
import com.ralrerix.web.app.beans.ViewBeanParserBean;
import com.ralrerix.web.app.utils.HTMLHelper;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.RWBean;
import com.ralrerix.web.beans.ReportBean;
import com.ralrerix.web.beans.Transformable;
import com.ralrerix.web.beans.WebBeanException;
import com.ralrerix.web.beans.WebEvent;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.tags.Tag;
import com.ralrerix.web.tags.TagsFactory;
import com.ralrerix.web.transform.FormalParameter;
import com.ralrerix.web.transform.FormalParameterAnnotation;
import com.ralrerix.web.transform.LayoutTransform;

import java.util.ArrayList;

public class SortGeneralTransform extends AbstractAppTransform implements LayoutTransform {
	
	private static final String CLASS_NAME = SortGeneralTransform.class .getName();
	
	/* Formal Parameters */
	public static final String FP_RENDER_FORM = "renderForm";
	public FormalParameter renderForm = null;

	/* Local variables */
	private SortEditorBean _sortEditorBean = null;

	/* Keep track of the order of the hierarchy (template and axis number) */
	private int[] _sortHierarchyOrderArray = { -1, -1, -1, -1 };

	/**
	 * Constructor
	 */
	public SortGeneralTransform() {
		renderForm = addFormalParameter(FP_RENDER_FORM, 4, Boolean.FALSE, "Indicates whether the editor will create its own form.");
		setAnnotation(renderForm, FormalParameterAnnotation.USABLE);
	}

	/**
	 * Initialize the transform
	 */
	@Override
	public void initializeTransform(Transformable bean) {
		super.initializeTransform(bean);
		// The cast fails for any bean that is not a sort editor bean, matching
		// getSupportedBeanType.
		_sortEditorBean = (SortEditorBean) bean;
	}

	/**
	 * Returns the classes supported by this transform.
	 * @return the classes supported by this transform.
	 */
	@Override
	public Class getSupportedBeanType() {
		final String methodName = "getSupportedBeanType";
		Class ret = SortEditorBean.class;
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASS_NAME, methodName, "Property value", ret);
		}
		return ret;
	}
	

	/**
	 * * Get the description of the transform * @return String with the
	 * description of the transform
	 */
	public String getDescription() {
		final String methodName = "getDescription";
		String ret = "This transform used by the sort editor bean, will allow the user to specify the sort orders for reports and report writer documents.";
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASS_NAME, methodName, "Property value", ret);
		}
		return ret;
	}

	/**
	 * Determines whether the active view is grid for reports and report writer
	 * documents.
	 * @return boolean that specifies wether the active view is grid or not.
	 */

	public boolean getIsGridSelected() {
		final String methodName = "getIsGridSelected";
		boolean ret = false;
		// Reports always count as grid; a document counts only in execution mode 1 with a
		// non-empty active view key.
		if (_sortEditorBean.getTargetBean() instanceof ReportBean) {
			ret = true;
		} else if (((_sortEditorBean.getTargetBean() instanceof RWBean) && (((RWBean) _sortEditorBean.getTargetBean()).getExecutionMode() == 1))
				&& (_sortEditorBean.getActiveViewKey() != null) && (_sortEditorBean.getActiveViewKey().length() > 0)) {
			ret = true;
		}

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASS_NAME, methodName, "Property value", String.valueOf(ret));
		}
		return ret;
	}

	/*
	 * Renders the hidden fields necessary to process sorts
	 */
	public void renderHiddenInputs(MarkupOutput markupOutput) {
		final String methodName = "renderHiddenInputs";

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, methodName, markupOutput);
		}

		/* Render when we are processing a sort */
		Tag hiddenInput = HTMLHelper.newInputHidden("evt", String.valueOf(17003), newNamespaceEncoder());
		hiddenInput.render(markupOutput);

		/* Render the source */
		hiddenInput = HTMLHelper.newInputHidden("src", _sortEditorBean.getPath(), newNamespaceEncoder());
		hiddenInput.render(markupOutput);

		/* Render the subtotal position (before/after) if the active view is grid */
		if (getIsGridSelected()) {
			if (_sortEditorBean.getTargetBean() instanceof ReportBean) {
				hiddenInput = HTMLHelper.newInputHidden(getSortProcessEvent().getArgumentName(24003), String.valueOf(ReportTransformHelper.getSortsubtotalPostion((ReportBean) _sortEditorBean.getTargetBean())), newNamespaceEncoder());
				hiddenInput.render(markupOutput);
			} else {
				hiddenInput = HTMLHelper.newInputHidden(getSortProcessEvent().getArgumentName(24003), String.valueOf(ViewBeanTransformHelper.getSortsubtotalPostion(_sortEditorBean.getViewBean())), newNamespaceEncoder());
				hiddenInput.render(markupOutput);
			}
		}

		// Documents in mode 2, or mode 1 without an active view key, are the complement of the
		// grid case for documents; they also send the count of axis 2 units, and only when there
		// is at least one.
		if ((_sortEditorBean.getTargetBean() instanceof RWBean) && (((RWBean) _sortEditorBean.getTargetBean()).getExecutionMode() == 2
				|| (((RWBean) _sortEditorBean.getTargetBean()).getExecutionMode() == 1 && (_sortEditorBean.getActiveViewKey() == null || _sortEditorBean.getActiveViewKey().length() == 0)))) {

			ArrayList attributes = _sortEditorBean.getSortByUnits(2);
			if (attributes.size() > 0) {
				/* Render the number of row sort units */
				hiddenInput = HTMLHelper.newInputHidden(getSortProcessEvent().getArgumentName(24006), String.valueOf(attributes.size()), newNamespaceEncoder());
				hiddenInput.render(markupOutput);
			}

		}

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, methodName);
		}
	}

	/**
	 * Renders the sort units
	 * 
	 * @param markupOutput
	 *            The output
	 */
	public void renderTemplateUnits(MarkupOutput markupOutput) {
		final String methodName = "renderTemplateUnits";
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, methodName, markupOutput);
		}

		/* Increment the order of the array */
		_sortHierarchyOrderArray[1]++;

		ArrayList templateUnits = _sortEditorBean.getSortByUnits(1);
		ArrayList templateAppliedSorts = _sortEditorBean.getAppliedSortsByAxis(1, 1);

		Tag selectTemplateUnit = getTagsFactory().newTag("select");
		selectTemplateUnit.setCssClass("mstrSortUnit");
		if (getSortProcessEvent() != null) {
			selectTemplateUnit.setId(getSortProcessEvent().getArgumentName(24001) + "_" + String.valueOf(_sortHierarchyOrderArray[1]));
		}

		Tag emptyOption = getTagsFactory().newTag("option");
		emptyOption.setAttribute("value", "");
		selectTemplateUnit.addChild(emptyOption);

		for (int i = 0; i < templateUnits.size(); i++) {
			SortDefinition sortDefinition = (SortDefinition) templateUnits.get(i);
			Tag unitOption = getTagsFactory().newTag("option");
			unitOption.setAttribute("value", sortDefinition.getValue());
			if (isSortApplied(sortDefinition, templateAppliedSorts, 1)) {
				unitOption.setAttribute("selected", "1");
			}
			unitOption.getContent().appendHtml(sortDefinition.getDisplay());
			selectTemplateUnit.addChild(unitOption);
		}
		selectTemplateUnit.render(markupOutput);
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, methodName);
		}
	}

	/**
	 * @wcAttributes name="renderAscendingRadioButtonByAxis"
	 *               transformName="SortGeneralTransform" Renders a radio button
	 *               for ascending
	 */
	@Deprecated
	public void renderAscendingRadioButtonByAxis(MarkupOutput markupOutput, int axisNumber) {
		final String methodName = "renderAscendingRadioButtonByAxis";
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, methodName, markupOutput);
		}

		/* Get the appliedSorts for the current axis */
		ArrayList appliedSorts = _sortEditorBean.getAppliedSortsByAxis(1, axisNumber);

		// The radio name shares the counter suffix of the select rendered just before it, so the
		// ascending and descending buttons form one group per sort position; calling this before
		// any select for the axis gives the suffix -1.
		Tag radio = HTMLHelper.newInputRadio(
				getSortProcessEvent().getArgumentName(24002) + "_"
						+ String.valueOf(_sortHierarchyOrderArray[axisNumber]), String.valueOf(1), isSortAscending(appliedSorts, axisNumber),
						newNamespaceEncoder());
		radio.render(markupOutput);

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, methodName);
		}

	}
	
	/**
	 * @wcAttributes name="renderAscendingRadioButtonByAxis"
	 *               transformName="SortGeneralTransform" Renders a radio button
	 *               for ascending
	 */
	public void renderAscendingRadioButtonByAxis(MarkupOutput markupOutput, int axisNumber, String label) {

		/* Get the appliedSorts for the current axis */
		ArrayList appliedSorts = _sortEditorBean.getAppliedSortsByAxis(1, axisNumber);

		// Name groups the ascending and descending buttons of one sort position; the id adds the
		// value and axis so each button gets a distinct id the label can target, for example
		// "name1_1" and "name0_1".
		String name = getSortProcessEvent().getArgumentName(24002) + "_" + String.valueOf(_sortHierarchyOrderArray[axisNumber]);
		String value = String.valueOf(1);
		String id = name + value + '_' + axisNumber;
		Tag radio = HTMLHelper.newInputRadio(id, name, value, isSortAscending(appliedSorts, axisNumber), newNamespaceEncoder());
		radio.render(markupOutput);

		Tag labelTag = TagsFactory.getInstance().newTag("label");
		labelTag.setAttribute("for", id);
		labelTag.addTextChild(getDescriptor(label));

		labelTag.render(markupOutput);

	}

	@Deprecated
	/**
	 * @wcAttributes name="renderDescendingRadioButtonByAxis"
	 *               transformName="SortGeneralTransform" Renders a radio
	 *               button for descending
	 */
	public void renderDescendingRadioButtonByAxis(MarkupOutput markupOutput, int axisNumber) {
		final String methodName = "renderDescendingRadioButtonByAxis";
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, methodName, markupOutput);
		}

		/* Get the appliedSorts for the current axis */
		ArrayList appliedSorts = _sortEditorBean.getAppliedSortsByAxis(1, axisNumber);

		// Checked whenever the applied sort is not ascending, so exactly one of the pair is
		// checked, with ascending winning when no sort is recorded.
		Tag radio = HTMLHelper.newInputRadio(
				getSortProcessEvent().getArgumentName(24002) + "_"
						+ String.valueOf(_sortHierarchyOrderArray[axisNumber]), String.valueOf(0), !isSortAscending(appliedSorts, axisNumber),
						newNamespaceEncoder());
		radio.render(markupOutput);

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, methodName);
		}
	}
	
	/**
	 * @wcAttributes name="renderDescendingRadioButtonByAxis"
	 *               transformName="SortGeneralTransform" Renders a radio
	 *               button for descending
	 */
	public void renderDescendingRadioButtonByAxis(MarkupOutput markupOutput, int axisNumber, String label) {

		/* Get the appliedSorts for the current axis */
		ArrayList appliedSorts = _sortEditorBean.getAppliedSortsByAxis(1, axisNumber);

		// Value 0 marks descending, matching isSortAscending, which treats only "1" as ascending.
		String name = getSortProcessEvent().getArgumentName(24002) + "_" + String.valueOf(_sortHierarchyOrderArray[axisNumber]);
		String value = String.valueOf(0);
		String id = name + value + '_' + axisNumber;
		Tag radio = HTMLHelper.newInputRadio(id, name, value, !isSortAscending(appliedSorts, axisNumber), newNamespaceEncoder());
		radio.render(markupOutput);

		Tag labelTag = TagsFactory.getInstance().newTag("label");
		labelTag.setAttribute("for", id);
		labelTag.addTextChild(getDescriptor(label));

		labelTag.render(markupOutput);
	}
	
	/**
	 * Render respect parent check box.
	 * @param markupOutput
	 *            the markup output where to append html code.
	 * @param axisNumber
	 *            the index of axis.
	 * @param displayString
	 *            the display string of the check box.
	 */
	public void renderRespectParent(MarkupOutput markupOutput, int axisNumber, String displayString) {
		// Defaults to checked when reading the sort fails; the error is logged and rendering
		// continues.
		boolean state = true;
		try {
			state = _sortEditorBean.getSorts(axisNumber).getRespectParent();
		} catch (WebObjectsException woe) {
			Log.logger.logp(Level.SEVERE, CLASS_NAME, "getViewBeanByInstanceForRW", "(" + woe.getErrorCode() + ") Error while obtaining the view bean: " + woe.getMessage());
		} catch (WebBeanException wbe) {
			Log.logger.logp(Level.SEVERE, CLASS_NAME, "getViewBeanByInstanceForRW", "(" + wbe.getErrorCode() + ") Error while obtaining the view bean: " + wbe.getMessage());
		}

		String name = getSortProcessEvent().getArgumentName(24009);
		Tag checkBox = HTMLHelper.newInputCheck(name, "1", state, newNamespaceEncoder());
		checkBox.render(markupOutput);
		
		Tag labelTag = TagsFactory.getInstance().newTag("label");
		labelTag.setAttribute("for", name);		
		labelTag.addTextChild(getDescriptor(displayString));
		labelTag.render(markupOutput);
	}
	
	/**
	 * Render the layout
	 * @param markupOutput Markup output instance
	 */
	@Override
	public void transformForRequestSuccessful(MarkupOutput markupOutput) {
		final String methodName = "transformForRequestSuccessful";
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, methodName, new Object[] { markupOutput } );
		}
		Tag hiddenActiveViewID = null;
		if(_bean instanceof ViewBeanParserBean) {
			String activeviewKey = ((ViewBeanParserBean)_bean).getActiveViewKey();
			if(activeviewKey !=null && activeviewKey.length()>0){
				hiddenActiveViewID = HTMLHelper.newInputHidden("activeViewID", activeviewKey, newNamespaceEncoder());
			}
		}
		// When the transform builds its own form, the active view field, layout and hidden inputs
		// all go inside it; otherwise they go straight to the output in the same order.
		if (isTrue(renderForm)){
			Tag form = getEventManager().generateForm(_bean,isTrue(iframeEnabled));
			form.setId(getID() + "_form");
			if (hiddenActiveViewID != null) {
				form.getContent().append(hiddenActiveViewID.getContent());
			}
			renderLayout(form.getContent());
			renderHiddenInputs(form.getContent());
			form.render(markupOutput);
		} else {
			if (hiddenActiveViewID != null) {
				hiddenActiveViewID.render(markupOutput);
			}
			renderLayout(markupOutput);
			renderHiddenInputs(markupOutput);
		}

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, methodName );
		}

	}

	/**
	 * Renders the sort column units
	 * 
	 * @param markupOutput
	 *            The output
	 */
	public void renderColSortingUnits(MarkupOutput markupOutput) {
		/* Increment the order of the array */
		_sortHierarchyOrderArray[2]++;

		ArrayList attributes = _sortEditorBean.getSortByUnitsByAxis(1, 2);
		ArrayList appliedSorts = _sortEditorBean.getAppliedSortsByAxis(1, 2);

		Tag selectColSortUnits = getTagsFactory().newTag("select");
		selectColSortUnits.setCssClass("mstrSortUnit");
		if (getSortProcessEvent() != null) {
			selectColSortUnits.setId(getSortProcessEvent().getArgumentName(24001) + "_" + String.valueOf(_sortHierarchyOrderArray[2]));
		}

		Tag emptyOption = getTagsFactory().newTag("option");
		emptyOption.setAttribute("value", "");
		selectColSortUnits.addChild(emptyOption);

		for (int i = 0; i < attributes.size(); i++) {
			SortDefinition sortDefinition = (SortDefinition) attributes.get(i);
			Tag colOption = getTagsFactory().newTag("option");
			colOption.setAttribute("value", sortDefinition.getValue());
			if (isSortApplied(sortDefinition, appliedSorts, 2)) {
				colOption.setAttribute("selected", "1");
			}
			colOption.getContent().appendHtml(sortDefinition.getDisplay());
			selectColSortUnits.addChild(colOption);
		}
		selectColSortUnits.render(markupOutput);
	}

	/**
	 * Returns the sort field Web Event
	 * 
	 * @return The sort field Web Event
	 */
	protected WebEvent getSortProcessEvent() {
		final String methodName = "getSortProcessEvent";
		WebEvent foundEvent = _sortEditorBean.getWebEvent(24001);
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASS_NAME, methodName, "Property value", foundEvent);
		}
		return foundEvent;
	}

	/**
	 * Determines whether the sort is applied.
	 * @param sortDefinition
	 *            The sort definition
	 * @param appliedSorts
	 *            The applied sorts
	 * @param axis
	 *            The axis
	 * @return The sort is applied flag
	 */
	private boolean isSortApplied(SortDefinition sortDefinition, ArrayList appliedSorts, int axis) {
		final String methodName = "isSortApplied";
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, methodName, new Object[] { sortDefinition, appliedSorts } );
		}

		boolean isSortApplied = false;
		// Guards the counter: a negative index (before any units were rendered) or one beyond the
		// list yields false rather than an exception, since size is never below 0.
		if (appliedSorts != null && appliedSorts.size() > _sortHierarchyOrderArray[axis]) {

			/* Get the value and sort type */
			String valueAndSortType = (String) appliedSorts.get(_sortHierarchyOrderArray[axis]);
			if (valueAndSortType != null && valueAndSortType.length() > 0) {
				FlatStateTokenizer flatStateTokenizer = new FlatStateTokenizer(valueAndSortType);
				if (flatStateTokenizer.hasMoreTokens()) {
					// The first token of the entry is the unit value; comparison ignores case.
					isSortApplied = flatStateTokenizer.nextStr().equalsIgnoreCase(sortDefinition.getValue());
				}
			}
		}
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, methodName );
		}
		return isSortApplied;
	}

	/**
	 * Determines whether the sort is ascending or not
	 * 
	 * @param appliedSorts
	 *            The applied sorts
	 * @param axis
	 *            The axis
	 * @return true if the sort is ascending false otherwise
	 */
	private boolean isSortAscending(ArrayList appliedSorts, int axis) {
		final String methodName = "isSortAscending";
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, methodName, appliedSorts);
		}

		/* Default to be true */
		boolean isSortAscending = true;
		if (appliedSorts != null && appliedSorts.size() > _sortHierarchyOrderArray[axis]) {
			String valueAndSortType = (String) appliedSorts.get(_sortHierarchyOrderArray[axis]);
			if (valueAndSortType != null && valueAndSortType.length() > 0) {
				FlatStateTokenizer flatStateTokenizer = new FlatStateTokenizer(valueAndSortType);
				/* skip the value, we want to get the sort type */
				if (flatStateTokenizer.hasMoreTokens()) {
					// The first token is the unit value; only the second token carries the
					// direction, "1" meaning ascending.
					flatStateTokenizer.nextStr();
				}
				if (flatStateTokenizer.hasMoreTokens()) {
					isSortAscending = flatStateTokenizer.nextStr().equalsIgnoreCase("1");
				}
			}
		}
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, methodName );
		}
		return isSortAscending;
	}

	/**
	 * Renders sort number
	 * 
	 * @param markupOutput
	 *            The markup output
	 * @param sortNumber
	 *            The sort number
	 */
	public void renderSortNumber(MarkupOutput markupOutput, Integer sortNumber) {
		markupOutput.append(String.valueOf(sortNumber));
	}

	/**
	 * 
	 * @return The number of sortable keys
	 */
	public ArrayList<Integer> numberOfSortKeys() {
		// Throws if the "maxSort" preference is missing or not a number. Keys start at 2, so a
		// maximum of 1 or less gives an empty list; for example 4 gives [2, 3, 4].
		int totalSorts = Integer.parseInt(getAppContext().getPreferences().getValue("maxSort"));
		
		ArrayList<Integer> sortKeys = new ArrayList<Integer>();
		for (int i = 2; i <= totalSorts; i++) {
			sortKeys.add(i);
		}
		return sortKeys;
	}

}
