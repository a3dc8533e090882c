/*
 * Limits element output for a title unit to one date-typed attribute form. getFormTitles gathers
 * the unit's form-definition subtitles (type 21). getDateFormSubtitle keeps those whose target ID
 * matches one of the attribute's working-set forms with base data type 14 or 16. getElementsBlock
 * builds one "ElementModel" block per element of that form only when exactly one such subtitle is
 * found.
 */
package com.ralrerix.web.app.transforms;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.beans.WebBeanException;
import com.ralrerix.web.blocks.Block;
import com.ralrerix.web.blocks.BlockFactory;
import com.ralrerix.web.blocks.BlockList;
import com.ralrerix.web.objects.WebAttribute;
import com.ralrerix.web.objects.WebAttributeForm;
import com.ralrerix.web.objects.WebAttributeForms;
import com.ralrerix.web.objects.WebElement;
import com.ralrerix.web.objects.WebElementHelper;
import com.ralrerix.web.objects.WebObjectInfo;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebTitleUnit;
import com.ralrerix.webapi.IntWrapper;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

public class MojoVisualizationDateSelectionTransform extends MojoVisualizationDataTransform {

	public MojoVisualizationDateSelectionTransform() {
		super();
	}

	/**
	 * Returns an empty list when the title unit has no attribute. The attribute's full form list
	 * is fetched again for each form subtitle, and each subtitle is compared against every form by
	 * ID.
	 */
	private List<WebTitleUnit> getDateFormSubtitle(WebTitleUnit titleUnit)
			throws IllegalArgumentException, UnsupportedOperationException, WebObjectsException, WebBeanException {

		List<WebTitleUnit> dateFormTitleUnits = new ArrayList<WebTitleUnit>();

		WebAttribute attr = getAttribute(titleUnit);

		List<WebTitleUnit> formTitleUnits = getFormTitles(titleUnit);

		if (attr != null) {
			for (WebTitleUnit subTitle : formTitleUnits) {
				WebAttributeForms oForms = getViewBean().getViewInstance().getWorkingSet().getAllForms(attr);

				for (int i = 0; i < oForms.size(); ++i) {
					WebAttributeForm attrForm = oForms.get(i);

					WebObjectInfo targetForm = subTitle.getTarget();
					if (targetForm != null) {
						int subType = targetForm.getType();
						// 21: form definition
						if (subType == 21) {
							if (attrForm.getID().equals(targetForm.getID())) {
								if (attrForm.getBaseAttributeFormDataType() == 14
										|| attrForm.getBaseAttributeFormDataType() == 16) {
									dateFormTitleUnits.add(subTitle);
								}
							}
						}
					}
				}
			}
		}

		return dateFormTitleUnits;
	}

	/**
	 * Returns the unit itself if it targets a form definition (21). If it targets an attribute
	 * (12), it returns the unit's direct children that target form definitions. Otherwise the list
	 * is empty. A WebObjectsException is swallowed, and whatever was collected up to that point is
	 * returned.
	 */
	public List<WebTitleUnit> getFormTitles(WebTitleUnit wtu) {

		List<WebTitleUnit> forms = new ArrayList<WebTitleUnit>();

		if (wtu != null) {
			try {
				WebObjectInfo woi = wtu.getTarget();
				if (woi != null) {

					int subType = woi.getType();
					// 21: form definition, 12: attribute
					if (subType == 21) {
						forms.add(wtu);

					} else if (subType == 12) {
						Enumeration e = wtu.getChildEnum();
						while (e.hasMoreElements()) {
							WebTitleUnit subTitle = (WebTitleUnit) e.nextElement();
							WebObjectInfo subWOI = subTitle.getTarget();
							if (subWOI != null) {

								subType = subWOI.getType();
								if (subType == 21) {
									forms.add(subTitle);
								}
							}
						}
					}

				}

			} catch (WebObjectsException e) {
			}
		}

		return forms;
	}

	/**
	 * Returns null when there are zero or several date-form subtitles, or when any exception
	 * occurs. Returns an empty list when the single date form has no elements. The reserved and
	 * index arguments are not used here.
	 */
	@Override
	public BlockList getElementsBlock(WebTitleUnit wtu, long reserved, IntWrapper i) {

		BlockList elementBlocks = null;

		try {

			List<WebTitleUnit> dateFormTitleUnits = getDateFormSubtitle(wtu);

			// For example, an attribute showing two forms that both have a matching data type
			// gives a size of 2, so no list is built and null is returned.
			if (dateFormTitleUnits.size() == 1) {

				elementBlocks = BlockFactory.getInstance().newBlockList();

				List<WebElement> elements = dateFormTitleUnits.get(0).getWebElements();

				if (elements != null && !elements.isEmpty()) {
					for (WebElement element : elements) {
						Block elementBlock = BlockFactory.getInstance().newBlock("ElementModel");
						// Each block carries the reduced element ID as "id". The raw value goes
						// into "rv" only when it is non-empty.
						String elementID = WebElementHelper.reduceElementID(element.getElementID());
						elementBlock.getProperty("id").setValue(elementID);

						String rawValue = element.getRawValue();
						if (StringUtils.isNotEmpty(rawValue)) {
							elementBlock.getProperty("rv").setValue(rawValue);
						}

						elementBlocks.add(elementBlock);
					}
				}
			}
		} catch (Exception exception) {
			Log.logger.logp(Level.WARNING, "MojoVisualizationDateSelectionTransform", "getElementsBlock",
					exception.getLocalizedMessage(), exception);
		}

		return elementBlocks;
	}

}
