/*
 * Exports a WebElementsPrompt by extending WebPromptExporter with its origin attribute, filter
 * restriction, suggested answers and answered elements. Nested objects go through assignBlock and
 * assignList, which find the matching exporter in BlockExporterFactory. The nested exporters push
 * their own Block and pop it again, so the prompt Block is current again after each call. Failures
 * in these nested exports are swallowed.
 */
package com.ralrerix.web.blocks.exporters;

import com.ralrerix.web.blocks.Block;
import com.ralrerix.web.objects.WebAttribute;
import com.ralrerix.web.objects.WebAttributeForms;
import com.ralrerix.web.objects.WebElements;
import com.ralrerix.web.objects.WebElementsPrompt;
import com.ralrerix.web.objects.WebFilter;
import com.ralrerix.web.objects.WebObjectInfo;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebPrompt;

/**
 *	This is the BlockExporter class for WebElementsPrompt objects 
 */
class WebElementsPromptExporter extends WebPromptExporter {
	private static final String BLK_ELEMENTSPROMPT = "ElementsPrompt";
	private static final String BLP_ELEMENTSPROMPT_FILTER_RESTRICTION = "fres";
	private static final String BLP_ELEMENTSPROMPT_ORIGIN = "orgn";
	private static final String BLP_ELEMENTSPROMPT_SUGGESTED = "suggest";
	
	private static final String BLK_ELEMENTSPROMPTANSWER = "ElementsPromptAnswer";
	
	public WebElementsPromptExporter() {
		super(BLK_ELEMENTSPROMPT, BLK_ELEMENTSPROMPTANSWER);
	}

	// ********************************************************
	// Class methods (overridden or added)					
	// ********************************************************
	protected void assignProperties(ExporterContext context, Object sourceObject) throws Exception {
		super.assignProperties(context, sourceObject);
		WebElementsPrompt webPrompt = (WebElementsPrompt) sourceObject;
		WebFilter webFilter = webPrompt.getFilterRestriction();

		// Origin (WebAttribute)
		assignBlock(context, BLP_ELEMENTSPROMPT_ORIGIN, webPrompt.getOrigin(), WebAttribute.class);

		// For an attribute origin with a single date or timestamp browse form,
		// record that form's ID on the exported origin block
		WebObjectInfo webAttribute = webPrompt.getOrigin();
		// When the prompt has no origin, the date-form step is skipped entirely.
		if (webAttribute != null) {

			String dateFormID = null;

			// 12: attribute object type
			if(webAttribute.getType() == 12){
				WebAttributeForms forms = ((WebAttribute)webAttribute).getBrowseForms();
				
				// Browse forms are loaded with populate only when they are not yet present. A
				// populate failure leaves forms null, which skips the date-form step instead of
				// aborting the export.
				if(forms == null) {
					try{
						webAttribute.populate();
						forms = ((WebAttribute)webAttribute).getBrowseForms();
					}catch(WebObjectsException e){
						forms = null;
					}
				}

				// Only a single browse form qualifies. For example, one form of type 14 stores its
				// ID, while two date forms store nothing.
				if( (forms != null) &&  forms.size() ==1) {
					int ft = forms.get(0).getBaseAttributeFormDataType();
					// 14: date, 16: timestamp
					if(ft == 14 || ft == 16 ){
						dateFormID = forms.get(0).getID();
					}
				}
				
			}
			
			if(dateFormID != null){
				// Reads back the origin Block that assignBlock stored in the current prompt
				// Block's "orgn" property, so this step has to come after that call.
				Block originBlock = (Block)context.getCurrentBlock().getProperty(BLP_ELEMENTSPROMPT_ORIGIN).getValue();
				originBlock.setOrCreateProperty("dateFormID", "String", dateFormID);
			}
		}

		
		// A missing or empty filter is not exported, leaving the "fres" property untouched.
		if (webFilter != null && !webFilter.isEmpty()) {
			assignBlock(context, BLP_ELEMENTSPROMPT_FILTER_RESTRICTION, webFilter, WebFilter.class);
		}

		assignList(context, BLP_ELEMENTSPROMPT_SUGGESTED, webPrompt.getSuggestedAnswers(), WebElements.class);
	}
	
	protected void assignPromptAnswerProperties(ExporterContext context, WebPrompt webPrompt, Block targetBlock) throws Exception {
		super.assignPromptAnswerProperties(context, webPrompt, targetBlock);
		WebElementsPrompt webElementsPrompt = (WebElementsPrompt) webPrompt;
		
		WebElements answer = webElementsPrompt.getAnswer();
		// assignList reuses a BlockList already held in "elms" and appends to it, and it returns
		// quietly when there is no answer.
		assignList(context, "elms", answer, WebElements.class);
	}

} // end class WebElementsPromptExporter
