package com.ralrerix.web.objects;

import java.util.HashMap;
import java.util.Map;

/**
 * Base of the transmitters (type 35). Holds the subtype, the transmission type, the localized names
 * and descriptions, and the delivery and transformation settings; the settings are kept as a
 * delimited string of key "++++" value entries separated by "***", which subclasses write in
 * generateDeliverySettings and read back in restoreDeliverySettings.
 */
public class WebTransmitterImpl extends WebObjectInfoImpl implements WebTransmitter {

	static final String PROPERTY_SEPARATOR = "***"; //$NON-NLS-1$
	static final String VALUE_SEPARATOR = "++++"; //$NON-NLS-1$

	private int transmitterSubType;
	private int transmissionType;
	private Map<String, String> nameMap;
	private Map<String, String> descMap;
	String deliverySettings;
	String transformationSettings;

	/**
	 * Creates a new transmitter with a generated ID.
	 */
	public WebTransmitterImpl(WebObjectsFactory a_factory, int a_subType) {
		super(a_factory, 35);
		transmitterSubType = a_subType;
		init();
	}

	WebTransmitterImpl(WebObjectsFactory a_factory, String a_keyString,
			int a_subType) {
		super(a_factory, a_keyString, 35);
		transmitterSubType = a_subType;
		init();
	}

	void init() {
		nameMap = new HashMap<String, String>();
		descMap = new HashMap<String, String>();
		deliverySettings = ""; //$NON-NLS-1$
		transformationSettings = ""; //$NON-NLS-1$
	}

	public int getTransmitterSubType() {
		return transmitterSubType;
	}

	public int getTransmissionType() {
		return transmissionType;
	}

	public void setTransmissionType(int a_transmissionType) {
		transmissionType = a_transmissionType;
	}

	Map<String, String> getNameMap() {
		return nameMap;
	}

	/**
	 * Copies the entries, so the caller may clear and reuse its map.
	 */
	void setNameMap(Map<String, String> a_nameMap) {
		nameMap = new HashMap<String, String>(a_nameMap);
	}

	Map<String, String> getDescMap() {
		return descMap;
	}

	void setDescMap(Map<String, String> a_descMap) {
		descMap = new HashMap<String, String>(a_descMap);
	}

	/**
	 * The delivery settings as the current field values give them.
	 */
	public String getDeliverySettings() {
		return generateDeliverySettings();
	}

	void setDeliverySettings(String a_deliverySettings) {
		deliverySettings = a_deliverySettings;
	}

	public String getTransformationSettings() {
		return transformationSettings;
	}

	void setTransformationSettings(String a_transformationSettings) {
		transformationSettings = a_transformationSettings;
	}

	/**
	 * Reads the fields back from the delivery settings string last set.
	 */
	void restoreSettings() {
		if (deliverySettings != null) {
			restoreDeliverySettings();
		}
	}

	/**
	 * Subclasses write their own fields; the base transmitter keeps the string as it was read.
	 */
	String generateDeliverySettings() {
		return deliverySettings;
	}

	void restoreDeliverySettings() {
	}

	String addProperty(String key, String value) {
		return key + VALUE_SEPARATOR + (value == null ? "" : value) //$NON-NLS-1$
				+ PROPERTY_SEPARATOR;
	}

	String addProperty(String key, int value) {
		return addProperty(key, String.valueOf(value));
	}

	String addProperty(String key, boolean value) {
		return addProperty(key, String.valueOf(value));
	}
}
