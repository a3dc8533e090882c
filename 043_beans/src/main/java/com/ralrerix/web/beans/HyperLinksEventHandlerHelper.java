/*
 * Applies an incoming WebEvent's numbered arguments to the hyperlinks of a WebHyperLinkContainer.
 * clear and editHyperLinks both set the links' open-in-new-window flag from argument 4250, where
 * "1" means true, and clear first empties the list. editHyperLink picks an existing link by the
 * index in argument 4239 and addHyperLink appends a new one; both then fill it through
 * setHyperLink. The container and event are fixed at construction and read on every call.
 */
package com.ralrerix.web.beans;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.serialization.FlatStateTokenizer;
import com.ralrerix.web.objects.WebHyperLink;
import com.ralrerix.web.objects.WebHyperLinkAnswer;
import com.ralrerix.web.objects.WebHyperLinkAnswers;
import com.ralrerix.web.objects.WebHyperLinkContainer;
import com.ralrerix.web.objects.WebHyperLinks;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebObjectsFactory;

class HyperLinksEventHandlerHelper {
	private WebHyperLinkContainer _hc;
	private WebEvent _event;

	public HyperLinksEventHandlerHelper(WebHyperLinkContainer hc,
			WebEvent event) {
		_hc = hc;
		_event = event;
	}

	public void clear() throws WebObjectsException {
		WebHyperLinks links = _hc.getHyperLinks();
		links.clear();
		links.setOpenInNewWindow("1"
				.equals(_event
						.getArgumentValue(4250)));
	}

	public void editHyperLinks() throws WebObjectsException {
		WebHyperLinks links = _hc.getHyperLinks();
		links.setOpenInNewWindow("1"
				.equals(_event
						.getArgumentValue(4250)));
	}

	public void editHyperLink(WebObjectsFactory factory)
			throws WebObjectsException {
		// A missing or non-numeric argument 4239 makes parseInt throw NumberFormatException, which
		// escapes unchecked.
		int index = Integer
				.parseInt(_event
						.getArgumentValue(4239));

		WebHyperLinks links = _hc.getHyperLinks();
		WebHyperLink link = links.get(index);
		setHyperLink(link, factory);
	}

	private void setHyperLink(WebHyperLink link, WebObjectsFactory factory)
			throws WebObjectsException {
		// Each field of the link is overwritten from its own argument; the helper keeps no state
		// between calls.
		link.setDefault("1"
				.equals(_event
						.getArgumentValue(4240)));
		link.setDisplayText(_event
				.getArgumentValue(4241));

		int hyperlinkType = Integer
				.parseInt(_event
						.getArgumentValue(4242));
		link.setLinkType(hyperlinkType);
		link
				.setDefaultAnswerMode(Integer
						.parseInt(_event
								.getArgumentValue(4252)));

		// link type 0 is a plain URL; anything else targets an object
		if (hyperlinkType == 0) {
			link
					.setURL(_event
							.getArgumentValue(4243));
		} else {
			// Without a non-empty target id, the link's target object and answers are left as they
			// were.
			String reportId = _event
					.getArgumentValue(4244);

			if (StringUtils.isNotEmpty(reportId)) {
				// Arguments 4245 and 4246 are parsed as integers and passed with the id to the
				// object source, with the same NumberFormatException risk.
				link
						.setTargetObject(factory
								.getObjectSource()
								.getObject(
										reportId,
										Integer
												.parseInt(
														_event
																.getArgumentValue(4245)),
										Integer
												.parseInt(_event
														.getArgumentValue(4246))));
				String memento = _event
						.getArgumentValue(4247);

				// Argument 4247 holds nested flat state: its first token is itself a tokenizer
				// whose string tokens each encode one answer.
				FlatStateTokenizer answerTokenizer = new FlatStateTokenizer(
						memento);
				if (answerTokenizer.hasMoreTokens()) {
					FlatStateTokenizer st = answerTokenizer.nextTokenizer();

					String answerStr = "";
					WebHyperLinkAnswers answers = link.getAnswers();
					// Existing answers are dropped only when the memento has a token, so an empty
					// memento keeps the old answers.
					answers.clear();

					// Reading stops at the first empty string token.
					while (StringUtils.isNotEmpty(answerStr = st.nextStr())) {
						FlatStateTokenizer pt = new FlatStateTokenizer(
								answerStr);
						WebHyperLinkAnswer webAnswer = answers.add();
						// Fields are read in a fixed order: prompt type, prompt id, answer mode,
						// then source object id and, only when that id is non-empty, an integer
						// after it for the prompt origin.
						int promptType = pt.nextInt();
						String promptId = pt.nextStr();
						int answerMode = pt.nextInt();

						webAnswer.setPrompt(promptId, promptType);
						webAnswer.setAnswerMode(answerMode);

						String srcObjectID = pt.nextStr();
						if (StringUtils.isNotEmpty(srcObjectID)) {
							webAnswer.setPromptOrigin(srcObjectID, pt
									.nextInt());
						}
					}
				}
			}
		}
	}

	public void addHyperLink(WebObjectsFactory factory)
			throws WebObjectsException {
		WebHyperLinks links = _hc.getHyperLinks();
		WebHyperLink link = links.add();
		setHyperLink(link, factory);
	}
}
