package com.ralrerix.sdk.kits.webservices.tasks.objects;

/**
 * The kind of a search restriction: WSFFolderPath, WSFFolderID, WSFNamePattern,
 * WSFDescriptionPattern, WSFMaxResultObjects or WSFMaxWait.
 */
@SuppressWarnings("serial")
public class EnumWSFSearchRestriction {
	/**
	 * The restriction name that WSFSearcher compares against; null when built with the no-argument
	 * constructor.
	 */
	private String _value;

	public EnumWSFSearchRestriction(String value) {
		_value = value;
	}

	public EnumWSFSearchRestriction() {}

	public String getValue() {
		return _value;
	}

	public void setValue(String value) {
		_value = value;
	}

}
