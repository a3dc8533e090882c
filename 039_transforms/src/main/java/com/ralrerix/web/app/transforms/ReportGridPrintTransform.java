package com.ralrerix.web.app.transforms;

import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.ReportBean;

import java.util.Map;

/**
 * The following transform creates a print view of a grid.
 */
public class ReportGridPrintTransform extends AbstractReportGridExportTransform {

	@Override
	public void initializeProperties() {
		// The parent sets the properties first; only then is drag and drop adjusted.
		super.initializeProperties();
		// Overwrite the drag and drop enabled property.
		if (isTrue(isDragAndDropEnabled)) {
			// This can only switch drag and drop off. True stays true only when isDHTML, and false
			// is never turned on.
			isDragAndDropEnabled.setValue(isDHTML ? Boolean.TRUE : Boolean.FALSE);
		}
	}

	/**
	 * Print output renders no column resizing script and registers no bone.
	 */
	@Override
	protected void generateJavaScriptForResizeColumns(MarkupOutput mkto,
			ReportBean model) {
		// No column resizing script is rendered.
		return;
	}

	@Override
	protected void renderRegisterBone(MarkupOutput mkto) {
		return;
	}

	@Override
	protected Map getAttributesGridTable() {
		Map attributes = super.getAttributesGridTable();
		// The map from the parent is changed in place, and these attributes are added only in
		// DHTML.
		if (isDhtml()) {
			attributes.put("id", getBoneId());
			attributes.put("scriptClass", this.getGridScriptClass());
			attributes.put("sty", "tabl");
			attributes.put("styleId", this.getReportSetting(
					"Template Formatting", "SelectedAutostyleID"));
		}

		return attributes;
	}

}
