/*
 * Binds a document statement to a target result-set instance and a target object, and carries both
 * through XML attributes, a flat token stream and fresh execution. Both restore paths look the
 * instance up by message ID in the factory's document source and mark it with result flag
 * 33554432, as getNewResultSetInstance does for new instances. Writing and reading flat state
 * share one method and must keep the same token order. Creating a new instance briefly changes the
 * shared document source's execution flags and prompt answer, then puts them back.
 */
package com.ralrerix.web.objects;

import com.ralrerix.utils.serialization.FlatStateSerializer;
import com.ralrerix.utils.serialization.FlatStateTokenizer;
import com.ralrerix.utils.xml.AttributesXt;
import com.ralrerix.utils.xml.SAXSupport;
import com.ralrerix.utils.xml.XMLBuilder;
import com.ralrerix.web.objects.rw.RWInstance;

import org.xml.sax.Attributes;

class WebDocumentStatementImpl extends WebContentStatementImpl implements WebDocumentStatement {
	/**
	 * Overrides the base defaults with statement type 2 and execution flags 64.
	 */
	WebDocumentStatementImpl(WebObjectsFactory factory, WebSchedule schedule) {
		super(factory, schedule);
		this.type = 2;
		this.executionFlags = 64;
	}

	@Override
	void init(WebResultSetInstanceImpl result) throws WebObjectsException {
		setTargetResultSetInstance(result);
	}

	public void reprompt() throws WebObjectsException {
		// Only a target of subtype 14081 is re-prompted; the current instance is replaced by what
		// refresh(true) returns, and a null instance leaves the statement unchanged.
		if (getTarget().getSubType() == 14081) {
			RWInstance docinstance = (RWInstance) getTargetResultSetInstance();
			if (docinstance != null) {
				setTargetResultSetInstance(docinstance.getRWManipulator().refresh(true));
			}
		}

	}

	@Override
	void handleSpecificNode(SAXSupport support, String name, AttributesXt attrs) throws Exception {

	}

	@Override
	void restoreSpecificState(Attributes attr) throws WebObjectsException {
		// Set the document snapshot
		String msgID = attr.getValue("tmid");
		// A missing "tmid" keeps whatever instance is already set.
		if (msgID != null) {
			WebDocumentSource source = this.factory.getDocumentSource();
			setTargetResultSetInstance(source.getInstance(msgID));
			((WebDocumentInstanceImpl) getTargetResultSetInstance()).setResultFlags(33554432);
		}

		// Now get the target.
		String IDstr = attr.getValue("target");
		// A missing or empty "target" keeps the existing target; the lookup passes 55 to
		// getObjectWithMinInfo.
		if ((IDstr != null) && (IDstr.length() > 0)) {
			this.target = getObjectWithMinInfo(IDstr, 55);
		}
	}

	@Override
	boolean doSpecificFlatState(FlatStateSerializer state, FlatStateTokenizer tok) {
		// Target instance message ID.
		boolean isReading = tok != null;
		// A non-null tokenizer means reading, a null one means writing; both ways handle the
		// message ID first and the target ID second.
		if (isReading) {
			String msgID = tok.nextStr();
			if ((msgID != null) && (msgID.length() > 0)) {
				WebDocumentSource source = this.factory.getDocumentSource();
				try {
					setTargetResultSetInstance(source.getInstance(msgID));
					((WebDocumentInstanceImpl) getTargetResultSetInstance()).setResultFlags(33554432);
				} catch (WebObjectsException ex) {
					// A failed lookup returns false instead of throwing, and the target token is
					// then left unread.
					return false;
				}
			}
		} else {
			if (getTargetResultSetInstance() != null) {
				state.addStr(getTargetResultSetInstance().getMessageID());
			} else {
				// A null is written so the reader still finds a message-ID token before the target
				// ID.
				state.addStr(null);
			}
		}

		// Set the target.
		if (isReading) {
			String IDstr = tok.nextStr();
			if ((IDstr != null) && (IDstr.length() > 0)) {
				try {
					this.target = getObjectWithMinInfo(IDstr, 55);
				} catch (WebObjectsException ex1) {
					return false;
				}
			}
		} else {
			state.addStr(this.target.getID());
		}

		return true;
	}

	@Override
	void saveSpecificAttrs(XMLBuilder builder, int detail) {
		// Save the cur result snapshot id
		if (getTargetResultSetInstance() != null) {
			builder.addAttribute("tmid", getTargetResultSetInstance().getMessageID());
		}

		// Save the has props
		int has = 0;
		// "hp" is a bitmask of populated properties; for example, 2 and 4 populated give "6".
		if (isPopulated(2)) {
			has |= 2;
		}

		if (isPopulated(8)) {
			has |= 8;
		}

		if (isPopulated(4)) {
			has |= 4;
		}

		builder.addAttribute("hp", String.valueOf(has));
	}

	@Override
	void saveSpecificNode(XMLBuilder b, int detail) {
	}

	@Override
	void handleSpecificRestoreNode(SAXSupport support, String name, AttributesXt attrs) throws Exception {
	}

	void setTargetDocumentInstance(CommonDocumentInstanceImpl inst) {
		setTargetResultSetInstance(inst);
	}

	WebResultSetInstance getNewResultSetInstance() throws WebObjectsException {
		String promptAnswersXML = "";

		// The prompt answer is sent only when the original answer XML is non-empty and the helper
		// check passes; otherwise an empty answer is used.
		if ((this.originalAnswerXML != null) && (this.originalAnswerXML.length() > 0)
				&& (this.subPromptHelper.is751ServerVersion(this.factory.getIServerSession()))) {
			promptAnswersXML = this.subPromptHelper.fixPromptAnswer(this.originalAnswerXML);
		}

		WebDocumentInstance result = null;
		WebDocumentSource source = this.factory.getDocumentSource();
		// The source comes from the factory, so its flags are saved here and restored in finally,
		// and the prompt answer is cleared, even when getNewInstance throws.
		int flags = source.getExecutionFlags();
		try {
			source.setPromptAnswer(promptAnswersXML);
			source.setExecutionFlags(131073);
			result = source.getNewInstance(this.target.getID());
			((WebDocumentInstanceImpl) result).setResultFlags(33554432);
		} finally {
			source.setExecutionFlags(flags);
			source.setPromptAnswer("");
		}

		return result;
	}

	private WebSubscriptionPromptHelperImpl subPromptHelper = new WebSubscriptionPromptHelperImpl();
	static final String STATE_INDEX_TARGET_MESSAGE_ID = "tmid";
}
