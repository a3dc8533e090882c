/*
 * Resolves values for the "preference" source by reading the user preferences of the session held
 * in the StyleRequestContext. hasValue reports only whether a value exists, and answers false on
 * missing input or a PreferencesException. getValue rejects missing input with
 * IllegalArgumentException and converts the stored value to the requested type. Both methods first
 * reject any source other than "preference".
 */
package com.ralrerix.web.transform;

import com.ralrerix.utils.log.Level;
import com.ralrerix.web.preferences.PreferencesException;
import com.ralrerix.web.preferences.PreferencesMgr;

class PreferencesSourceLookup implements SourceLookup {
    private static final String CLASSNAME = "com.ralrerix.web.transform.PreferencesSourceLookup";
	
	public boolean hasValue(String source, String key, int type, StyleRequestContext context) {
		verifySource(source);
		if (key == null || context == null || context.getWebIServerSession() == null)
			return false;
		
		boolean exists = false;
		
		try {
			Object value = PreferencesMgr.getInstance().getUserPreferences(context.getWebIServerSession()).getValue(key);
			if (value != null) {
				exists = true;
			}
		} catch (PreferencesException e) {
			exists = false;
		}
				
		return exists;
	}

	/**
	 * A PreferencesException is wrapped in WebTransformException, and a conversion failure
	 * surfaces as the WebTransformException thrown by convert.
	 */
	public Object getValue(String source, String key,int type, StyleRequestContext context) throws WebTransformException {
		verifySource(source);
		checkNullObject(context, "Null StyleRequestContext object");
		checkNullObject(context.getWebIServerSession(), "Null WebIServerSession on StyleRequestContext object.");
		checkNullObject(key, "Null key");
		Object result = null;
		try {
			Object value =
				PreferencesMgr.getInstance().getUserPreferences(context.getWebIServerSession()).getValue(key);
			result = convert(value, type);
		} catch (PreferencesException e) {
			throw new WebTransformException(e);
		}
		return result;
	}

	/**
	 * Convert value to the type as specified by the type parameter
	 */
	private Object convert(Object value, int type) throws WebTransformException {
		Object result = null;
		// Stored values are treated as strings. Type codes 2, 3 and 4 give Integer, Float and
		// Boolean, and any other code returns the string unchanged.
		String source = (String)value;
		try {
			switch(type) {
				case 2:
					// decode also accepts hex and octal forms, so "0x10" gives 16 and "010" gives
					// 8.
					result = Integer.decode(source);
					break;
				case 3:
					result = Float.valueOf(source);
					break;
				case 4:
					// Only "1", or "true" in any letter case, gives TRUE; values such as "yes" or
					// "0" give FALSE rather than an error.
					if ("1".equals(source) || 
							"true".equalsIgnoreCase(source))
						result = Boolean.TRUE;
					else
						result = Boolean.FALSE;
					break;
				default:		
					result = source;
					break;
			}
		} catch (NumberFormatException e) {
			WebTransformException wte = new WebTransformException(
				"Can not convert value " + source + " to type " + mapType(type), e);
			Log.logger.logp(Level.SEVERE, CLASSNAME, "convert", "EXCEPTION", wte);
			throw wte;
		}
		return result;
	}
	
	/**
	 * Used only to name the type in the conversion error message.
	 */
	private String mapType(int type) {
		String result = "unknown";
		switch (type) {
			case 4:
				result = "boolean";
				break;
			case 3:
				result = "float";
				break;
			case 2:
				result = "integer";
				break;
			case 1:
				result = "string";
				break;
		}
		return result;
	}

	private void checkNullObject(Object check, String errorMsg) 
										throws IllegalArgumentException {
		if (check == null) {
			throw new IllegalArgumentException(errorMsg);
		}
	}
	
	/**
	 * Verify the source can be handled
	 * @throws IllegalArgumentException if the source is not the preference source
	 */
	private void verifySource(String source) 
								throws IllegalArgumentException {
		if (!"preference".equals(source)) {
			throw new IllegalArgumentException("Expected preference source, but actual source is: " + source);
		}
	}
}
