package com.ralrerix.sdk.kits.webservices.tasks.objects;

/**
 * This is the class representing the WSF's version of the search flags. This
 * class takes in a flag value as the underlying object value.
 */
@SuppressWarnings("serial")
public class EnumWSFSearchFlags {
	/**
	 * Bit set: 1 name wildcard, 2 description wildcard, 4 recursive from root. Higher bits are
	 * ignored by toString and by the searcher's mapping.
	 */
	private int _value;

	public EnumWSFSearchFlags(int iValue) {
		_value = iValue;
	}

	public EnumWSFSearchFlags() {
	}

	public int getValue() {
		return _value;
	}

	public void setValue(int value) {
		this._value = value;
	}

	/**
	 * Lists set flag names comma-separated, e.g. 5 gives "WSFNameWildCard, WSFRootRecursive".
	 * Returns null, not an empty string, when none of the three bits is set.
	 */
	public String toString() {
		String sResult = null;
		if ((_value & 1) == 1) {
			if (sResult != null)
				sResult = sResult + ", WSFNameWildCard";
			else
				sResult = "WSFNameWildCard";
		}
		if ((_value & 2) == 2) {
			if (sResult != null)
				sResult = sResult + ", WSFDescriptionWildCard";
			else
				sResult = "WSFDescriptionWildCard";
		}
		if ((_value & 4) == 4) {
			if (sResult != null)
				sResult = sResult + ", WSFRootRecursive";
			else
				sResult = "WSFRootRecursive";
		}
		return sResult;
	}
}
