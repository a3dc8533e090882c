/*
 * Renders an attribute-form cart whose selected side is a table rather than a select list.
 * renderCart lays out an optional search panel, the available list with add and remove buttons,
 * the selected table, and the up and down buttons, reading each choice from cart properties.
 * initializeCart turns the up and down buttons on and the other two features off. In
 * renderSelected each attribute form gets a row with a label, a position input and a view
 * checkbox. The outputMode property switches the table between row click handlers and per-row
 * radio buttons.
 */
package com.ralrerix.web.app.gui;

import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.utils.HTMLHelper;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.tags.CellTag;
import com.ralrerix.web.tags.InputTag;
import com.ralrerix.web.tags.RowTag;
import com.ralrerix.web.tags.TableTag;
import com.ralrerix.web.tags.Tag;

import java.util.Enumeration;

public class CartAttFormsImpl extends CartImpl {
	private static final String CLASS_NAME = "com.ralrerix.web.app.gui.CartAttFormsImpl";

	/**
	 * Runs the base initialization first, then sets three properties. upAndDownAvailable adds the
	 * up and down button cell in renderCart. disableIDFromSelectedBox controls whether ID forms
	 * are marked or disabled in renderSelected.
	 */
	public void initializeCart() {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "initializeCart");
		}
		super.initializeCart();
		setProperty("upAndDownAvailable", Boolean.TRUE);
		setProperty("disableIDFromSelectedBox", Boolean.FALSE);
		setProperty("incrementalFetchAvailable", Boolean.FALSE);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ralrerix.web.app.gui.Cart#renderSelected(com.ralrerix.web.beans.MarkupOutput,
	 * com.ralrerix.web.app.gui.CartElements)
	 */
	public void renderSelected(MarkupOutput mo, CartElements selected) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "renderSelected", new Object[] { mo, selected });
		}

		// getProperty results are cast or converted directly, so each of these properties must
		// hold the matching type. A missing value fails here with an exception before any markup
		// is built.
		String cssPrefix = getProperty("cssPrefix").toString();
		Enumeration selectedE = null;
		Object val = null;
		String op;
		boolean elementFound = false;
		boolean outputMode = ((Boolean) getProperty("outputMode")).booleanValue();
		boolean disableIdFromSelectedBox = ((Boolean) getProperty("disableIDFromSelectedBox")).booleanValue();
		String selectedSize = ((Integer) getProperty("selectedSize")).toString();

		TableTag tbl = getTagsFactory().newTableTag();
		tbl.setCellSpacing("0");
		tbl.setId("attFormTable");
		tbl.setCssClass(cssPrefix + "attForms");

		CellTag currentCell = null;

		// The first and last header columns are always written, and the middle one only when not
		// in output mode. This matches the two or three cells each data row gets below.
		Tag thead = tbl.addChild("thead");
		Tag headerRow = thead.addChild("tr");
		Tag cellTag = headerRow.addChild("th");
		cellTag.addTextChild(getDescriptor(945));
		if ( !outputMode  ) {
			cellTag.setAttribute("scope", "col");
		}
		
		if( !outputMode ) {
			cellTag = headerRow.addChild("th");
			cellTag.addTextChild(getDescriptor(514));
			cellTag.setAttribute("scope", "col");
		}
		
		cellTag = headerRow.addChild("th");
		cellTag.addTextChild(getDescriptor(2895));
		if ( !outputMode  ) {
			cellTag.setAttribute("scope", "col");
		}		
		Tag tableBody = tbl.addChild("tbody");

		if (selected != null) {
			selectedE = selected.elements();
			int index = 0;
			while (selectedE.hasMoreElements()) {
				// Every non-null element must be a CartElementWebAttributeForm, or this cast
				// throws.
				CartElementWebAttributeForm el = (CartElementWebAttributeForm) selectedE.nextElement();
				// Null entries are skipped without a row, and index is not advanced for them, so
				// positions stay consecutive.
				if (el != null) {
					elementFound = true;

					RowTag row = getTagsFactory().newRowTag();
					tableBody.addChild(row);
					
					currentCell = row.addCell();
					if( !outputMode ) {
						currentCell.setAttribute("scope", "row");
					}
					// In output mode the row carries its 0-based index as id and a click handler.
					// A row for an ID form also gets IsIDForm="1", but only when
					// disableIDFromSelectedBox is true.
					if (outputMode) {
						row.setAttribute("onclick", "setAsSelected(this)");
						row.setId(String.valueOf(index));
						if (disableIdFromSelectedBox) {
							if (el.getAttributeForm().isIDForm()) {
								row.setAttribute("IsIDForm", "1");
							}
						}
					}
					
					
					Tag label = currentCell.addChild("label");
					label.addTextChild(el.getDisplayName());
					if (outputMode) {
						// The label's for value is the form ID plus _view, which is the same name
						// given to the view checkbox below.
						label.setAttribute("for", el.getAttributeForm().getID()+"_view");
					}

					if (!outputMode) {
						currentCell = row.addCell();
						if( !outputMode ) {
							currentCell.setAttribute("scope", "row");
						}

						// The radio value is the 1-based position. For example, the third non-null
						// element gets row id "2" in output mode and radio value "3" here.
						InputTag input = HTMLHelper.newInputRadio("attFormPosition", String.valueOf(index + 1), false, newNamespaceEncoder());
						if (disableIdFromSelectedBox) {
							if (el.getAttributeForm().isIDForm()) {
								input.setAttribute("disabled", "1");
							}
						}
						input.setAttribute("title", el.getDisplayName());
						input.render(currentCell.getContent());

					}

					// This hidden input goes into currentCell, which is the radio cell in
					// non-output mode and the label cell in output mode. It is named by the form
					// ID and carries the same 1-based position.
					InputTag hiddenInput = HTMLHelper.newInputHidden(el.getAttributeForm().getID(), String.valueOf(index + 1), newNamespaceEncoder());
					hiddenInput.render(currentCell.getContent());

					currentCell = row.addCell();
					if( !outputMode ) {
						currentCell.setAttribute("scope", "row");
					}					

					// The checkbox starts checked when el.isOnView() is true.
					InputTag checkBox = (InputTag) currentCell.addChild(HTMLHelper.newInputCheck(el.getAttributeForm().getID() + "_view", "1",
							el.isOnView(), newNamespaceEncoder()));
					if (outputMode) {
						checkBox.setAttribute("onclick", "checkLastForm(this)");
					} else {
						checkBox.setAttribute("title", el.getDisplayName());
					}

					// The hidden input shares the checkbox name and has value 0, so under HTML
					// form rules the name is still submitted when the box is unchecked.
					hiddenInput = HTMLHelper.newInputHidden(el.getAttributeForm().getID() + "_view", "0", newNamespaceEncoder());
					currentCell.addChild(hiddenInput);
					++index;

				}
			}
		}
		// Taken when selected is null or held only null elements. A single message row replaces
		// the data rows.
		if (selectedE == null || !elementFound) {
			op = "";
			String emptyDisplayName;
			// useDefault chooses which of the two descriptors becomes the message text.
			if (((Boolean) getProperty("useDefault")).booleanValue()) {
				emptyDisplayName = getDescriptor(267);
			} else {
				emptyDisplayName = getDescriptor(512);
			}

			RowTag row = getTagsFactory().newRowTag();
			tableBody.addChild(row);
			CellTag cell = row.addCell();
			cell.addTextChild(emptyDisplayName);
			cell = row.addCell();
			cell.addTextChild("&nbsp;");
			
			// pad the table with empty rows up to the selected size
			for (int i = 0; i < Integer.parseInt(selectedSize) - 1; i++) {
				RowTag row1 = getTagsFactory().newRowTag();
				tableBody.addChild(row1);

				currentCell = row1.addCell();

				currentCell.addTextChild("&nbsp;");

				currentCell = row1.addCell();

				currentCell.addTextChild("&nbsp;");
			}
		}

		

		// The blank row is appended after either the data rows or the empty-state rows.
		if (((Boolean) getProperty("addBlankOption")).booleanValue()) {
			RowTag row = getTagsFactory().newRowTag();
			tableBody.addChild(row);
			CellTag cell = row.addCell();
			cell.addTextChild("&nbsp;");
			cell = row.addCell();
			cell.addTextChild("&nbsp;");
		}
		tbl.render(mo);
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "renderSelected");
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ralrerix.web.app.gui.Cart#renderAvailable(com.ralrerix.web.beans.MarkupOutput,
	 * com.ralrerix.web.app.gui.CartElements)
	 */
	public void renderAvailable(MarkupOutput mo, CartElements available) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "renderAvailable", new Object[] { mo, available });
		}
		Enumeration availableE = null;
		CartElementWebAttributeForm el = null;
		String op;
		String val;
		String emptyDisplayName;
		boolean elementFound = false;
		// The select is built from availableArgumentName and availableSize, but its style comes
		// from the selectedStyle property.
		String[] dblClickArgs = (String[]) getProperty("addDblClickArgumentList");
		Tag selectTag = getSelectTag((String) getProperty("availableArgumentName"), ((Integer) getProperty("availableSize")).toString(),
				(String) getProperty("selectedStyle"), dblClickArgs);

		if (available != null && !available.isEmpty()) {
			availableE = available.elements();
			while (availableE.hasMoreElements()) {
				el = (CartElementWebAttributeForm) availableE.nextElement();
				if (el != null) {
					elementFound = true;
					// Each option uses the form ID as value and the display name as text, and
					// starts selected when el.isSelected() is true.
					HTMLHelper.generateOPTION(selectTag.getContent(), 1, el.getAttributeForm().getID(), el.getDisplayName(), el.isSelected(), "", false);
				}
			}
		}
		// When no option was written, a single placeholder with value -none- is added, its
		// descriptor text wrapped in dashes.
		if (availableE == null || el == null || !elementFound) {
			op = "";
			emptyDisplayName = "--- " + getDescriptor(512) + " ---";
			val = "-none-";
			HTMLHelper.generateOPTION(selectTag.getContent(), 1, val, emptyDisplayName, false, op, false);
		}
		// The blank option has value -blank- and a run of non-breaking spaces as its text.
		if (((Boolean) getProperty("addBlankOption")).booleanValue()) {
			val = "-blank-";
			emptyDisplayName = "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;";
			op = "";
			HTMLHelper.generateOPTION(selectTag.getContent(), 1, val, emptyDisplayName, false, op, false);

		}
		selectTag.render(mo);
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "renderAvailable");
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ralrerix.web.app.gui.Cart#renderCart(com.ralrerix.web.beans.MarkupOutput, com.ralrerix.web.app.gui.CartElements,
	 * com.ralrerix.web.app.gui.CartElements)
	 */
	public void renderCart(MarkupOutput mo, CartElements available, CartElements selected) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "renderCart", new Object[] { mo, available, selected });
		}
		TableTag dbl;
		RowTag row;
		CellTag currentCell;
		String cssPrefix = getProperty("cssPrefix").toString();

		Tag selectfilter = getTagsFactory().newDivTag();
		// With the available side switched off, the wrapper gets the selectedOnly class and only
		// the selected column, plus any up and down buttons, is rendered.
		if (!((Boolean) getProperty("availableItemsAvailable")).booleanValue()) {
			selectfilter.setCssClass("selectedOnly");
		}
		// The search panel appears only when both the available side and search are enabled.
		if (((Boolean) getProperty("availableItemsAvailable")).booleanValue() && ((Boolean) getProperty("searchAvailable")).booleanValue()) {

			Tag cartDiv = getTagsFactory().newDivTag();
			selectfilter.addChild(cartDiv);
			cartDiv.setCssClass(cssPrefix + "cart");

			Tag availableDiv = cartDiv.addChild("div");
			availableDiv.setCssClass(cssPrefix + "available");
			Tag mstrBrowser = availableDiv.addChild("div");
			mstrBrowser.setCssClass(cssPrefix + "mstrBrowser");
			Tag search = mstrBrowser.addChild("div");
			search.setCssClass(cssPrefix + "search");
			renderSearch(search.getContent());
		}
		dbl = getTagsFactory().newTableTag();
		dbl.setCssClass(cssPrefix + "mstrCart");
		dbl.setAttribute("cellspacing", "0");
		selectfilter.addChild(dbl);
		row = dbl.addRow();
		// The available column and the add and remove buttons are emitted together, under the same
		// flag as the search panel.
		if (((Boolean) getProperty("availableItemsAvailable")).booleanValue()) {
			currentCell = row.addCell();
			currentCell.setCssClass(cssPrefix + "mstrCartAvailable");
			Tag listHeader = currentCell.addChild("div");
			listHeader.setCssClass(cssPrefix + "listHeader");
			renderLabel(listHeader.getContent(), (String) getProperty("availableLabel"));
			renderIncrementalFetch(listHeader.getContent());
			Tag list = currentCell.addChild("div");
			list.setCssClass(cssPrefix + "list");
			renderAvailable(list.getContent(), available);
			currentCell = row.addCell();
			currentCell.setCssClass(cssPrefix + "mstrCartButtons");
			renderAdd(currentCell.getContent());
			renderRemove(currentCell.getContent());
		}
		// The selected column is always rendered and delegates the table to renderSelected.
		currentCell = row.addCell();
		currentCell.setCssClass(cssPrefix + "mstrCartSelected");
		Tag list = currentCell.addChild("div");
		list.setCssClass(cssPrefix + "listHeader");
		renderLabel(list.getContent(), (String) getProperty("selectedLabel"));

		list = currentCell.addChild("div");
		list.setCssClass(cssPrefix + "list");
		renderSelected(list.getContent(), selected);

		// Reads the flag that initializeCart sets to true.
		if (((Boolean) getProperty("upAndDownAvailable")).booleanValue()) {
			currentCell = row.addCell();
			currentCell.setCssClass(cssPrefix + "mstrCartButtons");
			renderUp(currentCell.getContent());
			renderDown(currentCell.getContent());
		}
		selectfilter.render(mo);
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "renderCart");
		}
	}

	/**
	 * These four overrides supply the remove, add, up and down button titles from descriptors.
	 */
	protected String getRemoveTitle() {
		return getDescriptor(4496);
	}

	protected String getAddTitle() {
		return getDescriptor(4495);
	}

	protected String getUpTitle() {
		return getDescriptor(4493);
	}

	protected String getDownTitle() {
		return getDescriptor(4494);
	}

}
