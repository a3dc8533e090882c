/*
 * Exports a WebPrompt as a "Prompt" block by first letting WebObjectInfoExporter write the common
 * object fields, then adding prompt state, a nested location block, a list of display property
 * sets and a separate answer block. The answer block is built by pushing a fresh block onto the
 * context's block stack, filling it, popping it and then storing it as the value of the "ans"
 * property. Both block names come from the constructor, so a subclass can reuse the whole flow
 * under different names.
 */
package com.ralrerix.web.blocks.exporters;

import com.ralrerix.web.blocks.Block;
import com.ralrerix.web.blocks.BlockProperty;
import com.ralrerix.web.objects.WebPrompt;
import com.ralrerix.web.objects.WebPromptLocation;
import com.ralrerix.web.objects.WebProperties;

class WebPromptExporter extends WebObjectInfoExporter {

	private static final String BLK_PROMPT = "Prompt";
	private static final String BLP_PROMPT_KEY = "k";
	private static final String BLP_PROMPT_CANCELED = "cncl";
	private static final String BLP_PROMPT_CLOSED = "clsd";
	private static final String BLP_PROMPT_DSS_PROMPT_TYPE = "dptp";
	private static final String BLP_PROMPT_MAX = "max";
	private static final String BLP_PROMPT_MEANING = "mn";
	private static final String BLP_PROMPT_MIN = "min";
	private static final String BLP_PROMPT_PIN = "pin";
	private static final String BLP_PROMPT_PROMPT_TYPE = "ptp";
	private static final String BLP_PROMPT_REQUIRED = "reqd";
	private static final String BLP_PROMPT_LOCATION = "loc";
	private static final String BLP_PROMPT_PROPERTYSET = "prs";
	private static final String BLP_PROMPT_TITLE = "ttl";
	private static final String BLP_PROMPT_ANSWER = "ans";
	private static final String BLP_PROMPT_REUSED = "reus";
	private static final String BLP_PROMPT_USED = "used";

	/**
	 * Name of the block created for each prompt's answer; it is set once in the constructor and
	 * read in assignPromptAnswer.
	 */
	protected String answerBlockName;
	private static final String BLK_PROMPTANSWER = "PromptAnswer";
	private static final String BLP_PROMPTANSWER_XML = "xml";
	private static final String BLP_HAS_ANSWER = "hasAns";

	WebPromptExporter() {
		this(BLK_PROMPT, BLK_PROMPTANSWER);
	}

	WebPromptExporter(final String promptBlockName, final String answerBlockName) {
		super(promptBlockName);
		this.answerBlockName = answerBlockName;
	}

	protected void assignProperties(final ExporterContext context, final Object inputObject) throws Exception {
		super.assignProperties(context, inputObject);

		// The prompt fields are read from the original input object, not from any shortcut target
		// the superclass switched to.
		WebPrompt prompt = (WebPrompt) inputObject;
		assignScalar(context, BLP_PROMPT_KEY, prompt.getKey());
		assignScalar(context, BLP_PROMPT_CANCELED, prompt.isCanceled());
		assignScalar(context, BLP_PROMPT_CLOSED, prompt.isClosed());
		assignScalar(context, BLP_PROMPT_DSS_PROMPT_TYPE, prompt.getDSSPromptType());
		assignScalar(context, BLP_PROMPT_MAX, prompt.getMax());
		assignScalar(context, BLP_PROMPT_MEANING, prompt.getMeaning());
		assignScalar(context, BLP_PROMPT_MIN, prompt.getMin());
		assignScalar(context, BLP_PROMPT_PIN, prompt.getPIN());
		assignScalar(context, BLP_PROMPT_PROMPT_TYPE, prompt.getPromptType());
		assignScalar(context, BLP_PROMPT_REQUIRED, prompt.isRequired());
		assignScalar(context, BLP_PROMPT_TITLE, prompt.getTitle());
		assignScalar(context, BLP_PROMPT_REUSED, prompt.getReuse());
		assignScalar(context, BLP_PROMPT_USED, prompt.isUsed());
		// Passing WebPromptLocation.class tells assignBlock which kind of nested value the primary
		// location is.
		assignBlock(context, BLP_PROMPT_LOCATION, prompt.getPrimaryLocation(), WebPromptLocation.class);
		assignList(context, BLP_PROMPT_PROPERTYSET, prompt.getDisplayProperties(), WebProperties.class);
		// Must run before the hasAns line: the answer block is pushed and popped inside, so the
		// following assignScalar writes to the prompt block again.
		assignPromptAnswer(context, prompt);
		// hasAns is the negation of isAnswerEmpty and is set whether or not an answer block was
		// built.
		assignScalar(context, BLP_HAS_ANSWER, !prompt.isAnswerEmpty());
	}

	protected void assignPromptAnswer(final ExporterContext context, final WebPrompt prompt) throws Exception {
		// A null property means the block has no "ans" slot, and the method returns before
		// creating any answer block.
		BlockProperty bp = getBlockProperty(context, BLP_PROMPT_ANSWER);
		if (bp == null) {
			return;
		}
		Block paBlock = blockFactory.newBlock(answerBlockName);
		context.pushCurrentBlock(paBlock); // push new block on stack
		// Between push and pop the answer block is the current block, so assignScalar calls made
		// in assignPromptAnswerProperties write into it, not into the prompt block.
		assignPromptAnswerProperties(context, prompt, paBlock);
		context.popCurrentBlock(); // pop it back off.
		// now associate the newly filled-in Block with the value of the blockProperty named "ans". See above.
		bp.setValue(paBlock);
	}

	/**
	 * Writes "xml" only when hasAnswer is true; otherwise the answer block is attached with no
	 * properties. includeClosed defaults to false when the context is null or has no
	 * "includeClosed" entry, and a non-Boolean entry fails the cast.
	 */
	protected void assignPromptAnswerProperties(final ExporterContext context, final WebPrompt prompt, final Block paBlock) throws Exception {
		if (prompt.hasAnswer()) {
			boolean includeClosed = false;
			if (context != null) {
				Object inc = context.getOtherObject("includeClosed");
				if (inc != null) {
					includeClosed = ((Boolean) inc).booleanValue();
				}
			}
			assignScalar(context, BLP_PROMPTANSWER_XML, prompt.getShortPa(includeClosed));
		}
	}
}
