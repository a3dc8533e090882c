/*
 * Writes a prompt location's id, pin and type into a "PromptLocation" block, reusing the "did" and
 * "t" keys that WebObjectInfoExporter uses for an object's ID and type.
 */
package com.ralrerix.web.blocks.exporters;

import com.ralrerix.web.objects.WebPromptLocation;

class WebPromptLocationExporter extends BlockExporterBase {

	private static final String BLK_PROMPTLOCATION = "PromptLocation";
	private static final String BLP_PROMPTLOCATION_ID = "did";
	private static final String BLP_PROMPTLOCATION_PIN = "pin";
	private static final String BLP_PROMPTLOCATION_TYPE = "t";

	WebPromptLocationExporter() {
		super(BLK_PROMPTLOCATION);
	}

	protected void assignProperties(final ExporterContext context, final Object inputObject) throws Exception {
		WebPromptLocation promptLocation = (WebPromptLocation) inputObject;
		assignScalar(context, BLP_PROMPTLOCATION_ID, promptLocation.getId());
		assignScalar(context, BLP_PROMPTLOCATION_PIN, promptLocation.getPin());
		assignScalar(context, BLP_PROMPTLOCATION_TYPE, promptLocation.getType());
	}
}
