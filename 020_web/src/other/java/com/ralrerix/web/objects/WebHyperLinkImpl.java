/*
 * Adds prompt answering to the base hyperlink. handle also keeps a message ID and a source type,
 * which getMessageAnswers uses to fetch that message's prompt answers from the report or document
 * server. answerPrompts parses answer XML into this link and answers each prompt from its matching
 * answer or from a shared default answer. It then calls prompts.answerPrompts and reopens the
 * prompts marked closed before that call. With answer mode 1 and no source answers, prompts from
 * the fetched message are added as extra prompts.
 */
package com.ralrerix.web.objects;

import com.ralrerix.utils.MSTRUncheckedException;
import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.xml.AbstractHandler;
import com.ralrerix.utils.xml.AttributesXt;
import com.ralrerix.utils.xml.SAXSupport;
import com.ralrerix.utils.xml.SAXSupportException;
import com.ralrerix.webapi.MSTRWebAPIException;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

class WebHyperLinkImpl extends WebHyperLinkBase {

	/**
	 * Cleared after any fetch attempt that does not throw, so the server is asked at most once per
	 * handled message ID.
	 */
	private String msgId;
	private int srcType;
	private WebPrompts messageAnswers;
	private String srcAnswers;

	WebHyperLinkImpl(WebHyperLinksImpl parent) {
		super(parent);
	}

	WebHyperLinkImpl(WebObjectsFactory factory) {
		super(factory);
	}

	WebPrompts getMessageAnswers() throws WebObjectsException {

		if (messageAnswers == null && StringUtils.isNotEmpty(msgId)) {
			try {
				// Source type 1 uses the report server and any other value the document server;
				// both calls use the session ID and the message ID.
				String xml = srcType == 1 ? WebUtils.getReportServer()
						.GetPromptAnswerEx(factory.getIServerSession().getSessionID(), msgId,
								WebReportSourceImpl.getAllPromptAnswerExtParam()) : WebUtils.getDocumentServer()
						.GetPromptAnswerEx(factory.getIServerSession().getSessionID(), msgId,
								CommonDocumentSourceImpl.getAllPromptExtParams());

				// The message's hooks are overridden with empty bodies, so the prompts are filled
				// only from the fetched XML.
				WebPromptsImpl promptsImpl = new WebPromptsImpl(factory, new WebMessageImpl(factory, msgId) {
					@Override
					void handleExtendableParams(SAXSupport parser, Attributes attrs) {
					}

					@Override
					public void populate() throws WebObjectsException {
					}
				});
				promptsImpl.populate(xml);
				promptsImpl.setClosed(false);
				this.messageAnswers = promptsImpl;

			} catch (MSTRWebAPIException exc) {
				// One error code is tolerated and leaves messageAnswers null; any other code is
				// rethrown unchecked before msgId is cleared, so a later call tries again.
				if (exc.getErrorCode() != -2147271032) {
					throw new MSTRUncheckedException(exc);
				}
			}

			msgId = null;
		}
		return messageAnswers;
	}

	String getSrcAnswers() {
		return srcAnswers;
	}

	void handle(SAXSupport parser, AttributesXt attrs) throws SAXSupportException {
		super.handle(parser, attrs);
		msgId = attrs.getValue("mid");
		// srct defaults to 1, which selects the report server branch in getMessageAnswers.
		srcType = attrs.getIntValue("srct", 1);
	}

	void answerPrompts(WebPromptsImpl prompts, String answerXML) throws WebObjectsException {
		answerPrompts(prompts, answerXML, null);
	}

	void answerPrompts(WebPromptsImpl prompts, String answerXML, String srcAnswers) throws WebObjectsException {
		// Prompts are answered while their closed flags are set, and only afterwards are the
		// flagged ones reopened.
		boolean[] closed = populateAnswers(prompts, answerXML, srcAnswers);
		prompts.answerPrompts();

		for (int i = 0; i < closed.length; i++) {
			if (closed[i]) {
				((WebPromptImpl) prompts.get(i)).setClosed(false);
			}
		}
	}

	private boolean[] populateAnswers(WebPromptsImpl prompts, String answerXML, String srcAnswers)
			throws WebObjectsException {
		this.srcAnswers = srcAnswers;
		try {
			// AnswersHandler calls handle for every element, so the answer XML's attributes
			// overwrite this link's fields, and a prms element replaces the answers.
			WebUtils.parseXML(answerXML, new AnswersHandler());
		} catch (SAXException exc) {
			throw new MSTRUncheckedException(exc);
		}
		boolean[] wasClosed = new boolean[prompts.size()];

		for (int i = 0, len = prompts.size(); i < len; i++) {
			WebPromptImpl prompt = (WebPromptImpl) prompts.get(i);
			WebHyperLinkAnswerImpl answer = getAnswerImpl(prompt);
			answer.answerPrompt(prompt);

			// A required prompt left empty is canceled and closed instead of being sent
			// unanswered.
			if (prompt.isRequired() && prompt.isAnswerEmpty()) {
				prompt.setCanceled();
				prompt.setClosed(true);
			}

			// The prompt with this fixed ID is never recorded, so it is not reopened afterwards.
			if (!prompt.getID().equals("93B9A8EB46D9C6A4ADA5FEBAB092A7CF")) {
				wasClosed[i] = prompt.isClosed();
			}
		}

		if (getDefaultAnswerMode() == 1) {
			addExtraAnswers(prompts);
		}
		return wasClosed;
	}

	private WebHyperLinkAnswerImpl getAnswerImpl(WebPrompt prompt) {

		// Prompts without their own answer share one default answer, created once with the answer
		// mode current at that time and then reused.
		WebHyperLinkAnswerImpl answerImpl = (WebHyperLinkAnswerImpl) answers.get(prompt);
		if (answerImpl == null) {
			if (null == defaultAnswer) {
				defaultAnswer = new WebHyperLinkAnswerImpl(getFactory());
				defaultAnswer.setAnswerModeValue(defaultAnswerMode);
				defaultAnswer.setParentValue(answers);
			}
			answerImpl = defaultAnswer;
		}
		return answerImpl;
	}

	private void addExtraAnswers(WebPromptsImpl prompts) throws WebObjectsException {
		if (StringUtils.isEmpty(srcAnswers)) {
			getMessageAnswers();
			if (messageAnswers != null) {
				for (int i = 0, len = messageAnswers.size(); i < len; i++) {
					WebPrompt prompt = messageAnswers.get(i);
					// Only prompts whose ID is not already present are added, so no prompt is
					// duplicated.
					if (prompts.getById(prompt.getID()) == null) {
						prompts.addExtraPrompt(prompt);
					}
				}
			}
		}
	}

	private class AnswersHandler extends AbstractHandler {

		AnswersHandler() {
			super();
		}

		protected void doStartElement(String nsURI, String localName, String qName, AttributesXt attrs)
				throws SAXException {
			WebHyperLinkImpl.this.handle(parser, attrs);
		}

		protected void doEndElement(String nsURI, String localName, String qName) throws SAXException {

		}
	}
}
