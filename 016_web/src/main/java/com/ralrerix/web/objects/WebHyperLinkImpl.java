package com.ralrerix.web.objects;

import com.ralrerix.utils.MSTRUncheckedException;
import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.xml.AbstractHandler;
import com.ralrerix.utils.xml.AttributesXt;
import com.ralrerix.utils.xml.SAXSupport;
import com.ralrerix.utils.xml.SAXSupportException;
import com.ralrerix.webapi.MSTRWebAPIException;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Adds prompt answering. Each prompt gets this link's answer for it or a shared default answer.
 * Mode 1 can also add answers from the source message named by mid and srct.
 */
class WebHyperLinkImpl extends WebHyperLinkBase {

	private String msgId;

	private int srcType;

	private WebPrompts messageAnswers;

	private String srcAnswers;

	WebHyperLinkImpl(WebHyperLinksImpl ins) {
		super(ins);
	}

	WebHyperLinkImpl(WebObjectsFactory factory) {
		super(factory);
	}

	/**
	 * Fetches the source message's prompt answers at most once. srcType 1 asks the report server;
	 * any other value asks the document server. msgId is cleared after success or the tolerated
	 * error, so neither is retried. A rethrown error leaves msgId set.
	 */
	WebPrompts getMessageAnswers() throws WebObjectsException {
		if (this.messageAnswers == null && StringUtils.isNotEmpty(this.msgId)) {
			String answers;
			try {
				if (this.srcType == 1) {
					answers = WebUtils.getReportServer().GetPromptAnswerEx(
							this.factory.getIServerSession().getSessionID(),
							this.msgId, WebReportSourceImpl.getAllPromptAnswerExtParam());
				} else {
					answers = WebUtils.getDocumentServer().GetPromptAnswerEx(
							this.factory.getIServerSession().getSessionID(),
							this.msgId, CommonDocumentSourceImpl.getAllPromptExtParams());
				}
				
				// The anonymous message's populate does nothing, so these prompts are filled only
				// from the answers string fetched above.
				WebPromptsImpl promptsSrc = new WebPromptsImpl(this.factory, new WebMessageImpl(this.factory, this.msgId) {

					void handleExtendableParams(SAXSupport parser, Attributes attribs) {
					}

					public void populate() throws WebObjectsException {
					}

				});
				promptsSrc.populate(answers);

				promptsSrc.setClosed(false);
				this.messageAnswers = promptsSrc;

			} catch (MSTRWebAPIException msgEx) {
				// Only this error code is tolerated, and it leaves messageAnswers null. Any other
				// code is rethrown unchecked.
				if (msgEx.getErrorCode() != -2147271032) {
					throw new MSTRUncheckedException(msgEx);
				}
			}
			this.msgId = null; // the message answers are fetched only once
		}
		return this.messageAnswers;
	}

	String getSrcAnswers() {
		return this.srcAnswers;
	}

	void handle(final SAXSupport parser, final AttributesXt attribs) throws SAXSupportException {
		super.handle(parser, attribs);
		// mid and srct are read after the shared attributes. A missing srct means 1, the
		// report-server path.
		this.msgId = attribs.getValue("mid");
		this.srcType = attribs.getIntValue("srct", 1);

	}

	void answerPrompts(WebPromptsImpl prompts, String msg_id) throws WebObjectsException {
		answerPrompts(prompts, msg_id, null);
	}

	/**
	 * A failure while answering is only logged. Afterwards, prompts recorded as closed during
	 * population are reopened.
	 */
	void answerPrompts(WebPromptsImpl prompts, String msg_id, String urlAnswerStr) throws WebObjectsException {
		// set values to prompts
		boolean[] directClosures = populateAnswers(prompts, msg_id, urlAnswerStr);

		// answer prompts
		try {
			prompts.answerPrompts();
		} catch (WebObjectsException e) {
			// don't throw this exception
			Log.logger.logp(Level.WARNING, "WehHyperLinkImpl", "answerPrompts", "EXCEPTION", e);
		}

		// restore closed flag for prompts populated due to the this hyperlink.
		int promptCount = directClosures.length;
		// directClosures is indexed in the same prompt order that populateAnswers used.
		for (int i = 0; i < promptCount; i++) {
			if (directClosures[i]) {
				WebPromptImpl prompt = (WebPromptImpl) prompts.get(i);
				prompt.setClosed(false);
			}
		}
	}

	/**
	 * msg_id is parsed as XML, and every start element runs handle, resetting this link's
	 * attributes from it. Then each prompt is answered.
	 */
	private boolean[] populateAnswers(WebPromptsImpl promptsImpl, String msg_id, String urlAnswerStr) throws WebObjectsException {
		this.srcAnswers = urlAnswerStr;

		try {
			WebUtils.parseXML(msg_id, new AnswersHandler());
		} catch (SAXException saxEx) {
			throw new MSTRUncheckedException(saxEx);
		}
		boolean[] directClosures = new boolean[promptsImpl.size()];
		for (int i = 0, lim = promptsImpl.size(); i < lim; i++) {
			WebPromptImpl prompt = (WebPromptImpl) promptsImpl.get(i);
			// get hyperlink or default answer
			WebHyperLinkAnswerImpl hyperlinkAnswer = getAnswerImpl(prompt);

			// set up hyperlink answers
			hyperlinkAnswer.answerPrompt(prompt);

			// A required prompt left empty is canceled and closed.
			if (prompt.isRequired() && prompt.isAnswerEmpty()) {
				prompt.setCanceled();
				prompt.setClosed(true);
			}
			// remember to close prompts which were auto-populated.
			if (!prompt.getID().equals("93B9A8EB46D9C6A4ADA5FEBAB092A7CF")) {
				directClosures[i] = prompt.isClosed();
			}
		}

		if (getDefaultAnswerMode() == 1) {
			addExtraAnswers(promptsImpl);
		}

		return directClosures;
	}

	/*
	 * Adds the prompts of the source message that are not in the given prompts yet.
	 */
	private void addExtraAnswers(WebPromptsImpl promptsSrc) throws WebObjectsException {
		// Source-message prompts are added only when no URL answer string was given.
		if (StringUtils.isEmpty(this.srcAnswers) // only need it from the
													// messageID
		) {
			getMessageAnswers();

            if (this.messageAnswers != null) {
	            int msgAnswerCount = this.messageAnswers.size();
				for (int i = 0; i < msgAnswerCount; i++) {
	                WebPrompt ans = this.messageAnswers.get(i);
	                if (promptsSrc.getById(ans.getID()) == null) {
	                    promptsSrc.addExtraPrompt(ans);
					} // if
				} // for
			} // if
		} // if
	}

	/**
	 * The default answer is built once and then reused. It copies defaultAnswerMode at creation,
	 * so later mode changes do not reach it.
	 */
	private WebHyperLinkAnswerImpl getAnswerImpl(WebPrompt prompt) {
		// get answer set up for this prompt
		WebHyperLinkAnswerImpl hyperlinkAnswer = (WebHyperLinkAnswerImpl) this.answers.get(prompt);

		if (hyperlinkAnswer == null) // if answer not found use default answer
		{
			// if default hyperlink answer is not set up, set up a new default answer.
			if (this.defaultAnswer == null) {

				// use the answers collection as the parent, as the other
				// answer objects have that as their parent
				this.defaultAnswer = new WebHyperLinkAnswerImpl(getFactory());
				this.defaultAnswer.setAnswerModeValue(this.defaultAnswerMode);
				this.defaultAnswer.setParentValue(this.answers);
			}
			hyperlinkAnswer = this.defaultAnswer;

		}

		return hyperlinkAnswer;
	}

	private class AnswersHandler extends AbstractHandler {

		AnswersHandler() {
		}

		protected void doStartElement(final String uri, final String localName, final String qName, final AttributesXt attribs) throws SAXException {
			WebHyperLinkImpl.this.handle(parser, attribs);
		}

		protected void doEndElement(final String uri, final String localName, final String qName) throws SAXException {
		}
	}
}
