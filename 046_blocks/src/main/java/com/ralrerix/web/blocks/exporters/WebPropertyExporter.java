/*
 * Writes a single WebProperty as a "Property" block holding its name under "n" and its value under
 * "v".
 */
package com.ralrerix.web.blocks.exporters;

import com.ralrerix.web.objects.WebProperty;

public class WebPropertyExporter extends BlockExporterBase {

	private static final String BLK_PROPERTY = "Property";
	private static final String BLP_PROPERTY_NAME = "n";
	private static final String BLP_PROPERTY_VALUE = "v";

	WebPropertyExporter() {
		super(BLK_PROPERTY);
	}

	protected void assignProperties(final ExporterContext context, final Object inputObject) throws Exception {
		WebProperty p = (WebProperty) inputObject;
		assignScalar(context, BLP_PROPERTY_NAME, p.getName());
		assignScalar(context, BLP_PROPERTY_VALUE, p.getValue());
	}
}
