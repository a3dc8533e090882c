/*
 * Exports a WebConstantPrompt by extending WebPromptExporter with the prompt's data type and its
 * answer text. The prompt Block is named "ConstantPrompt" and the answer Block
 * "ConstantPromptAnswer". Both values are written with assignScalar, which targets whichever Block
 * is current on the context's stack.
 */
package com.ralrerix.web.blocks.exporters;

import com.ralrerix.web.blocks.Block;
import com.ralrerix.web.objects.WebConstantPrompt;
import com.ralrerix.web.objects.WebPrompt;

/**
 *	This is the BlockExporter class for WebConstantPrompt objects 
 */
class WebConstantPromptExporter extends WebPromptExporter {
	private static final String BLK_CONSTANTPROMPT = "ConstantPrompt";
	private static final String BLP_CONSTANTPROPMT_DATA_TYPE = "datatp";
	
	private static final String BLK_CONSTANTPROMPTANSWER = "ConstantPromptAnswer";
	private static final String BLP_CONSTANTPROMPTANSWER_TEXT = "text";

	WebConstantPromptExporter() {
		super(BLK_CONSTANTPROMPT, BLK_CONSTANTPROMPTANSWER);
	}
	
	// ********************************************************
	// Class methods				
	// ********************************************************
	protected void assignProperties(ExporterContext context, Object sourceObject) throws Exception {
		// The parent's properties are assigned first, and the data type is then added to the same
		// current Block.
		super.assignProperties(context, sourceObject);		
		WebConstantPrompt webConstantPrompt = (WebConstantPrompt) sourceObject;
		assignScalar(context, BLP_CONSTANTPROPMT_DATA_TYPE, webConstantPrompt.getDataType());
	}

	protected void assignPromptAnswerProperties(ExporterContext context, WebPrompt webPrompt, Block targetBlock) throws Exception {
		super.assignPromptAnswerProperties(context, webPrompt, targetBlock);
		WebConstantPrompt webConstantPrompt = (WebConstantPrompt) webPrompt;
		// assignScalar does not use the targetBlock parameter; it writes into the context's
		// current Block, so the text lands in the answer Block only while that Block is the one
		// pushed.
		assignScalar(context, BLP_CONSTANTPROMPTANSWER_TEXT, webConstantPrompt.getAnswer());
	}	
} // end class WebConstantPromptExporter
