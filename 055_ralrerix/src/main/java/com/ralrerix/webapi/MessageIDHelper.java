package com.ralrerix.webapi;

/**
 * Fills a message id holder from an answer: the answer's message id, or the request's when the
 * answer carries none.
 */
class MessageIDHelper {

	private MessageIDHelper() {
	}

	static void setString(StringWrapper messageIdWrapper, String answerMessageId, String requestMessageId) {
		if (messageIdWrapper != null) {
			messageIdWrapper.setString(answerMessageId != null && answerMessageId.length() > 0 ? answerMessageId
					: requestMessageId);
		}
	}
}
