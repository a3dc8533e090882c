package com.ralrerix.web.objects;

import com.ralrerix.utils.StringUtils;

/**
 * Email transmitter. The superclass constructors get the fixed argument 1 and the key string, and
 * delivery settings round-trip through generateDeliverySettings and restoreDeliverySettings.
 */
public class WebEmailTransmitterImpl extends
		com.ralrerix.web.objects.WebTransmitterImpl {

	private static final String FROM_DISPLAY_ADDRESS = "FromDisplayAddress"; //$NON-NLS-1$
	private static final String FROM_PHYSICAL_ADDRESS = "FromPhysicalAddress"; //$NON-NLS-1$
	private static final String REPLY_DISPLAY_ADDRESS = "ReplyDisplayAddress"; //$NON-NLS-1$
	private static final String REPLY_PHYSICAL_ADDRESS = "ReplyPhysicalAddress"; //$NON-NLS-1$
	private static final String DESTINATION = "DESTINATION"; //$NON-NLS-1$
	private static final String SEND_OPTION = "SendOption"; //$NON-NLS-1$
	private static final String OUTPUT_TO_FILE_PATH = "OutputToFilePath"; //$NON-NLS-1$
	private static final String DSN_TYPE = "DeliveryStatusNotificationDSN_TYPE"; //$NON-NLS-1$
	private static final String DSN_PHYSICAL_ADDRESS = "DeliveryStatusNotificationPhysicalAddress"; //$NON-NLS-1$
	private static final String DESTINATION_TO = "DESTINATION_TO"; //$NON-NLS-1$
	private static final String DESTINATION_CC = "DESTINATION_CC"; //$NON-NLS-1$
	private static final String DESTINATION_BCC = "DESTINATION_BCC"; //$NON-NLS-1$
	private static final String SEND_OPTION_SEND_AND_SAVE = "SendOptionSendandSave"; //$NON-NLS-1$
	private static final String SEND_OPTION_SEND = "SendOptionSend"; //$NON-NLS-1$
	private static final String SEND_OPTION_SAVE = "SendOptionSave"; //$NON-NLS-1$
	private static final String DSN_TYPE_SUCCESS_FAILURE = "DSN_TYPE_SUCCESS_FAILURE"; //$NON-NLS-1$
	private static final String DSN_TYPE_SUCCESS = "DSN_TYPE_SUCCESS"; //$NON-NLS-1$
	private static final String DSN_TYPE_FAILURE = "DSN_TYPE_FAILURE"; //$NON-NLS-1$
	private static final String DSN_TYPE_NONE = "DSN_TYPE_NONE"; //$NON-NLS-1$

	private String senderDisplayName;
	private String senderEmailAddress;
	private String replyToDisplayName;
	private String replyToEmailAddress;
	/**
	 * 0 is TO, 1 is CC, 2 is BCC. Only generateDeliverySettings and restoreDeliverySettings map
	 * these values; the setter takes any int.
	 */
	private int recipientField = 0;
	private boolean saveMessageToFile = false;
	private String saveFilePath;
	private boolean sendMessage = false;
	private boolean requestNotificationOnFailure = false;
	private boolean requestNotificationOnSuccess = false;
	private String notificationEmailAddress;

	public WebEmailTransmitterImpl(WebObjectsFactory a_factory) {
		super(a_factory, 1);
	}

	public WebEmailTransmitterImpl(WebObjectsFactory a_factory,
			String a_keyString) {
		super(a_factory, a_keyString, 1);
	}

	/**
	 * Empty strings rather than null, so the isNotEmpty checks in generateDeliverySettings skip
	 * unset fields and getters never return null after init.
	 */
	void init() {
		super.init();

		senderDisplayName = ""; //$NON-NLS-1$
		senderEmailAddress = ""; //$NON-NLS-1$
		replyToDisplayName = ""; //$NON-NLS-1$
		replyToEmailAddress = ""; //$NON-NLS-1$
		saveFilePath = ""; //$NON-NLS-1$
		notificationEmailAddress = ""; //$NON-NLS-1$
	}

	public String getSenderDisplayName() {
		return senderDisplayName;
	}

	/**
	 * Sets the Sender Display Name. "Display Name" is what you see in the
	 * "From" area and is a friendlier name than the email address to identify
	 * the sender.
	 * 
	 * @param senderDisplayName
	 */
	public void setSenderDisplayName(String senderDisplayName) {
		this.senderDisplayName = senderDisplayName;
	}

	public String getSenderEmailAddress() {
		return senderEmailAddress;
	}

	public void setSenderEmailAddress(String senderEmailAddress) {
		this.senderEmailAddress = senderEmailAddress;
	}

	public String getReplyToDisplayName() {
		return replyToDisplayName;
	}

	public void setReplyToDisplayName(String replyToDisplayName) {
		this.replyToDisplayName = replyToDisplayName;
	}

	public String getReplyToEmailAddress() {
		return replyToEmailAddress;
	}

	/**
	 * Sets the email address where replies to this message will be sent.
	 * 
	 * @param replyToEmailAddress
	 */
	public void setReplyToEmailAddress(String replyToEmailAddress) {
		this.replyToEmailAddress = replyToEmailAddress;
	}

	/**
	 * Recipient field type which defaults to TO: 0 = TO, 1 = CC, 2 = BCC
	 * 
	 * @return
	 */
	public int getRecipientField() {
		return recipientField;
	}

	/**
	 * Set recipient field type. Valid Values: 0 = TO, 1 = CC, 2 = BCC
	 * 
	 * @param recipientField
	 */
	public void setRecipientField(int recipientField) {
		this.recipientField = recipientField;
	}

	/**
	 * Returns true if this message should be saved to a file.
	 * 
	 * @return
	 */
	public boolean isSaveMessageToFile() {
		return saveMessageToFile;
	}

	/**
	 * set to true to save the message to the saveFilePath
	 * 
	 * @see getSaveFilePath()
	 * @see setSaveFilePath(String)
	 * @see isSaveMessageToFile()
	 * 
	 * @param saveMessageToFile
	 */
	public void setSaveMessageToFile(boolean saveMessageToFile) {
		this.saveMessageToFile = saveMessageToFile;
	}

	/**
	 * Get directory path for saved message output to a file
	 * 
	 * @return
	 */
	public String getSaveFilePath() {
		return saveFilePath;
	}

	/**
	 * Directory where messages will be saved when saveMessageToFile is set to
	 * true
	 * 
	 * @see isSaveMessageToFile()
	 * @see setSaveMessageToFile(boolean)
	 * @param saveFilePath
	 */
	public void setSaveFilePath(String saveFilePath) {
		this.saveFilePath = saveFilePath;
	}

	/**
	 * Get the sendMessage setting
	 * 
	 * @return if we should send this message
	 */
	public boolean isSendMessage() {
		return sendMessage;
	}

	/**
	 * Set to true to send this message via email
	 * 
	 * @param sendMessage
	 */
	public void setSendMessage(boolean sendMessage) {
		this.sendMessage = sendMessage;
	}

	/**
	 * Get if sends a notifications when sending message failed
	 * 
	 * @return
	 */
	public boolean isRequestNotificationOnFailure() {
		return requestNotificationOnFailure;
	}

	/**
	 * Set to true to requestNotificationOnFailure. Set to false to not
	 * requestNotificationOnFailure
	 * 
	 * @param requestNotificationOnFailure
	 */
	public void setRequestNotificationOnFailure(
			boolean requestNotificationOnFailure) {
		this.requestNotificationOnFailure = requestNotificationOnFailure;
	}

	/**
	 * Get if sends a notifications when sending message succeeded
	 * 
	 * @return
	 */
	public boolean isRequestNotificationOnSuccess() {
		return requestNotificationOnSuccess;
	}

	/**
	 * Set to true to requestNotificationOnSuccess. Set to false to not
	 * requestNotificationOnSuccess
	 * 
	 * @param requestNotificationOnSuccess
	 */
	public void setRequestNotificationOnSuccess(
			boolean requestNotificationOnSuccess) {
		this.requestNotificationOnSuccess = requestNotificationOnSuccess;
	}

	/**
	 * Get the email address that will receive the delivery status notification
	 * 
	 * @return
	 */
	public String getNotificationEmailAddress() {
		return notificationEmailAddress;
	}

	/**
	 * Set the email address that will receive the delivery status notification
	 * 
	 * @param notificationEmailAddress
	 */
	public void setNotificationEmailAddress(String notificationEmailAddress) {
		this.notificationEmailAddress = notificationEmailAddress;
	}

	public String generateDeliverySettings() {
		final StringBuffer settings = new StringBuffer();

		// Fixed prefix in front of every settings string. Splitting on "***" and "++++" gives
		// entries with no usable key, so restore skips them.
		settings.append("EndDelimiter***BeginDelimiter++++***"); //$NON-NLS-1$

		if (StringUtils.isNotEmpty(senderDisplayName))
			settings.append(addProperty(FROM_DISPLAY_ADDRESS, senderDisplayName));

		if (StringUtils.isNotEmpty(senderEmailAddress))
			settings.append(addProperty(FROM_PHYSICAL_ADDRESS,
					senderEmailAddress));

		if (StringUtils.isNotEmpty(replyToDisplayName))
			settings.append(addProperty(REPLY_DISPLAY_ADDRESS,
					replyToDisplayName));

		if (StringUtils.isNotEmpty(replyToEmailAddress))
			settings.append(addProperty(REPLY_PHYSICAL_ADDRESS,
					replyToEmailAddress));

		// Default for values outside 0 to 2, so an unknown recipientField is written as TO;
		// restore then reads it back as 0, and the value does not survive a round trip.
		String destination = DESTINATION_TO;
		switch (getRecipientField()) {
		case 0:
			destination = DESTINATION_TO;
			break;
		case 1:
			destination = DESTINATION_CC;
			break;
		case 2:
			destination = DESTINATION_BCC;
			break;
		}
		settings.append(addProperty(DESTINATION, destination));

		// Neither flag set still yields SendOptionSend, so restore comes back with sendMessage
		// true even if it was false before.
		String sendOption = ""; //$NON-NLS-1$
		if (sendMessage) {
			if (saveMessageToFile)
				sendOption = SEND_OPTION_SEND_AND_SAVE;
			else
				sendOption = SEND_OPTION_SEND;
		} else {
			if (saveMessageToFile)
				sendOption = SEND_OPTION_SAVE;
			else
				sendOption = SEND_OPTION_SEND;
		}

		settings.append(addProperty(SEND_OPTION, sendOption));

		// An empty path writes no entry, so restore leaves the path as it was.
		if (StringUtils.isNotEmpty(saveFilePath)) {
			settings.append(addProperty(OUTPUT_TO_FILE_PATH, saveFilePath));
		}

		// Success and failure flags map to one of four values, for example success true and
		// failure false gives DSN_TYPE_SUCCESS. This entry is always written.
		String dsnType = ""; //$NON-NLS-1$
		if (requestNotificationOnSuccess) {
			if (requestNotificationOnFailure) {
				dsnType = DSN_TYPE_SUCCESS_FAILURE;
			} else {
				dsnType = DSN_TYPE_SUCCESS;
			}
		} else {
			if (requestNotificationOnFailure) {
				dsnType = DSN_TYPE_FAILURE;
			} else {
				dsnType = DSN_TYPE_NONE;
			}
		}

		settings.append(addProperty(DSN_TYPE, dsnType));

		if (StringUtils.isNotEmpty(notificationEmailAddress)) {
			settings.append(addProperty(DSN_PHYSICAL_ADDRESS,
					notificationEmailAddress));
		}

		return settings.toString();
	}

	/**
	 * Always empty; this transmitter has no transmitter-level settings.
	 */
	public String generateTransmitterSettings() {
		StringBuffer settings = new StringBuffer();
		return settings.toString();
	}

	/**
	 * Restores the email settings from the current delivery settings string.
	 */
	void restoreDeliverySettings() {
		// Split into entries on "***", then each entry into key and value on "++++".
		String[] props = StringUtils.split(deliverySettings, "***"); //$NON-NLS-1$
		// Keys that match none of the constants are ignored, and for a repeated key the last entry
		// wins. A value that contains "***" or "++++" splits apart and does not restore intact.
		String key, value;
		for (int i = 0; i < props.length; i++) {
			String[] property = StringUtils.split(props[i], "++++"); //$NON-NLS-1$
			// An entry with no "++++" separator or no value is skipped, so an empty value never
			// overwrites a field.
			if (property.length > 1) {
				key = property[0];
				value = property[1];
				if (FROM_DISPLAY_ADDRESS.equals(key)) {
					setSenderDisplayName(value);
				} else if (FROM_PHYSICAL_ADDRESS.equals(key)) {
					setSenderEmailAddress(value);
				} else if (REPLY_DISPLAY_ADDRESS.equals(key)) {
					setReplyToDisplayName(value);
				} else if (REPLY_PHYSICAL_ADDRESS.equals(key)) {
					setReplyToEmailAddress(value);
				} else if (DESTINATION.equals(key)) {
					if (DESTINATION_CC.equals(value)) {
						setRecipientField(1);
					} else if (DESTINATION_BCC.equals(value)) {
						setRecipientField(2);
					} else {
						setRecipientField(0);
					}
				} else if (SEND_OPTION.equals(key)) {
					if (SEND_OPTION_SEND.equals(value)) {
						setSendMessage(true);
						setSaveMessageToFile(false);
					} else if (SEND_OPTION_SAVE.equals(value)) {
						setSendMessage(false);
						setSaveMessageToFile(true);
					} else if (SEND_OPTION_SEND_AND_SAVE.equals(value)) {
						setSendMessage(true);
						setSaveMessageToFile(true);
					} else {
						setSendMessage(true);
						setSaveMessageToFile(false);
					}
				} else if (OUTPUT_TO_FILE_PATH.equals(key)) {
					setSaveFilePath(value);
				} else if (DSN_TYPE.equals(key)) {
					if (DSN_TYPE_NONE.equals(value)) {
						setRequestNotificationOnSuccess(false);
						setRequestNotificationOnFailure(false);
					} else if (DSN_TYPE_SUCCESS.equals(value)) {
						setRequestNotificationOnSuccess(true);
						setRequestNotificationOnFailure(false);
					} else if (DSN_TYPE_FAILURE.equals(value)) {
						setRequestNotificationOnSuccess(false);
						setRequestNotificationOnFailure(true);
					} else if (DSN_TYPE_SUCCESS_FAILURE.equals(value)) {
						setRequestNotificationOnSuccess(true);
						setRequestNotificationOnFailure(true);
					} else {
						setRequestNotificationOnSuccess(false);
						setRequestNotificationOnFailure(false);
					}
				} else if (DSN_PHYSICAL_ADDRESS.equals(key)) {
					setNotificationEmailAddress(value);
				}
			}
		}
	}
}
