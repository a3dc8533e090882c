package com.ralrerix.web.app.transforms;

import com.ralrerix.web.app.gui.DragAndDropItem;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.ReportBean;
import com.ralrerix.web.beans.WebComponent;
import com.ralrerix.web.beans.WebEvent;
import com.ralrerix.web.objects.WebTemplateUnit;
import com.ralrerix.web.objects.WebTitle;
import com.ralrerix.web.transform.FormalParameters;

import java.util.HashMap;

/**
 * Display cell for a row title that delegates its work to a
 * {@link ReportGridCellRowTitleImpl}.
 */
@Deprecated
public class ReportGridDisplayCellRowTitle extends ReportGridDisplayCellImpl implements
		ReportGridCellRowTitle {

	/**
	 * Every override below forwards to this delegate. It is replaced on reset, so a reference
	 * taken before reset goes stale.
	 */
	ReportGridCellRowTitleImpl _newCell = new ReportGridCellRowTitleImpl();

	/**
	 * For reusing, same as generating a new one.
	 */
	@Override
	public void reset() {
		// The base state is cleared first, then a fresh delegate is created and passed to init.
		// This mirrors what the constructors do, so nothing from the previous use carries over.
		super.reset();
		_newCell = new ReportGridCellRowTitleImpl();
		init(_newCell);
	}

	/**
	 * @param context
	 * @param webTitle
	 */
	@Override
	public void init(TransformContext context, WebTitle webTitle) {
		_newCell.init(context, webTitle);
	}

	/**
	 * @param context
	 * @param webTemplateUnit
	 */
	@Override
	public void init(TransformContext context, WebTemplateUnit webTemplateUnit) {
		_newCell.init(context, webTemplateUnit);
	}

	/**
	 * Cell type, title, template unit, sort state, events and key all come from the delegate. Each
	 * reflects how the delegate was last initialized.
	 */
	@Override
	public int getCellType() {
		return _newCell.getCellType();
	}

	/**
	 * Initialize a new display cell.
	 */
	public ReportGridDisplayCellRowTitle() {
		// Field initializers run before this body, so the delegate already exists when it is
		// handed to init.
		this.init(_newCell);
	}

	/**
	 * @param mockFormalParameters
	 */
	public ReportGridDisplayCellRowTitle(FormalParameters mockFormalParameters) {
		// In every constructor the delegate is initialized with its inputs before it is handed to
		// init.
		_newCell.init(mockFormalParameters);
		this.init(_newCell);
	}

	/**
	 * @param component
	 * @param webTemplateUnit
	 * @param fp
	 */
	public ReportGridDisplayCellRowTitle(ReportBean component,
			WebTemplateUnit webTemplateUnit, HashMap fp) {
		_newCell.init(component, webTemplateUnit, fp);
		this.init(_newCell);
	}

	/**
	 * @param component
	 * @param webTitle
	 * @param fp
	 */
	public ReportGridDisplayCellRowTitle(ReportBean component, WebTitle webTitle,
			HashMap fp) {
		_newCell.init(component, webTitle, fp);
		this.init(_newCell);
	}

	/**
	 * @param component
	 * @param webTitle
	 * @param fp
	 */
	@Override
	public void init(WebComponent component, WebTitle webTitle, HashMap fp) {
		_newCell.init(component, webTitle, fp);
	}

	/**
	 * @param component
	 * @param webTemplateUnit
	 * @param fp
	 */
	@Override
	public void init(WebComponent component, WebTemplateUnit webTemplateUnit,
			HashMap fp) {
		_newCell.init(component, webTemplateUnit, fp);
	}

	/**
	 * Writes nothing; row title content is produced by generateContent through the delegate.
	 */
	public void generateRowTitleContent(MarkupOutput mkto) {
	}

	@Override
	public WebTitle getWebTitle() {
		return _newCell.getWebTitle();
	}

	@Override
	public WebTemplateUnit getWebTemplateUnit() {
		return _newCell.getWebTemplateUnit();
	}

	/**
	 * Adds pivot cursor images.
	 * 
	 * @param mkto
	 */
	@Override
	protected void generatePivotButtons(MarkupOutput mkto) {
		_newCell.generatePivotButtons(mkto);
	}

	/**
	 * Adds sort button image.
	 * 
	 * @param mkto
	 *            MarkupOutput stream to write markup to
	 */
	@Override
	protected void generateSortButton(MarkupOutput mkto) {
		_newCell.generateSortButton(mkto);
	}

	/**
	 * This method generates the content inside the cell
	 * 
	 * @param mkto
	 *            MarkupOutput stream to write markup to
	 */
	@Override
	protected void generateContent(MarkupOutput mkto) {
		_newCell.generateContent(mkto);
	}

	/**
	 * This method generates the context menu for the cell.
	 * 
	 * @param mkto
	 */
	@Override
	protected void generateContextMenu(MarkupOutput mkto) {
		_newCell.generateContextMenu(mkto);
	}

	/**
	 * This method initializes the Drag and Drop Items and Sources for Row
	 * Title/Column Header for Design View.
	 * 
	 * @param cell
	 *            DragAndDropItem
	 */
	@Override
	protected void initDNDForDesignMode(DragAndDropItem cell) {
		_newCell.initDNDForDesignMode(cell);
	}

	/**
	 * This method initializes the Drag and Drop Items and Sources for Row
	 * Title/Column Header for Execute View.
	 * 
	 * @param cell
	 *            DragAndDropItem
	 */
	@Override
	protected void initDNDForExecuteMode(DragAndDropItem cell) {
		_newCell.initDNDForExecuteMode(cell);
	}

	/**
	 * This method generate the tooltip in the case that this cell is a header
	 * 
	 * @param mkto
	 */
	@Override
	protected void generateTooltip(MarkupOutput mkto) {
		_newCell.generateTooltip(mkto);
	}

	/**
	 * Returns true if this column header is sorted ascending or descending
	 * 
	 * @return boolean
	 */
	@Override
	public boolean isSorted() {
		return _newCell.isSorted();
	}

	/**
	 * Returns true if this is a sort ascending event.
	 * 
	 * @return boolean
	 */
	@Override
	public boolean isSortAscending() {
		return _newCell.isSortAscending();
	}

	/**
	 * The position argument is passed through unchanged to the delegate.
	 */
	@Override
	public WebEvent getSortEvent(int where) {
		return _newCell.getSortEvent(where);
	}

	@Override
	public WebEvent getFilterOnEvent() {
		return _newCell.getFilterOnEvent();
	}

	@Override
	public WebEvent getOpenFormatEditorEvent() {
		return _newCell.getOpenFormatEditorEvent();
	}

	@Override
	public WebEvent getSetFormatEditorTargetEvent() {
		return _newCell.getSetFormatEditorTargetEvent();
	}

	@Override
	public WebEvent getRenameEvent() {
		return _newCell.getRenameEvent();
	}

	@Override
	public WebEvent getDerivedElementsEvent() {
		return _newCell.getDerivedElementsEvent();
	}

	@Override
	public int getKey() {
		// Comes from the delegate, so it changes after reset or init.
		return _newCell.getKey();
	}

	@Override
	public WebEvent getAddShortcutMetricEvent(int where) {
		return _newCell.getAddShortcutMetricEvent(where);
	}

	@Override
	public boolean canAddShortcutMetric(int where) {
		return _newCell.canAddShortcutMetric(where);
	}

}
