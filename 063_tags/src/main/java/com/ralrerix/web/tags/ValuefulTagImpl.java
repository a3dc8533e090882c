package com.ralrerix.web.tags;

import com.ralrerix.utils.log.Level;

/**
 * Generic implementation of the ValuefulTag interface.
 */
abstract class ValuefulTagImpl extends TagImpl implements ValuefulTag {

	/**
	 * Raw string form; it is resolved on demand into cachedValue.
	 */
	protected String value;
	protected Object cachedValue; // caches the value when resolved with the context
	private static final String CLASS_NAME = "com.ralrerix.web.tags.ValuefulTagImpl";

	/**
	 * Constructor.
	 * 
	 * @param name
	 *            The name of the tag.
	 */
	public ValuefulTagImpl(String name) {
		super(name);
	}

	/**
	 * Set the content value of the tag.
	 * 
	 * @param val
	 *            the content value
	 */
	public void setValue(String val) throws UnmodifiableException {
		// The value is stored as an attribute named "value". It is not assigned to the value field
		// here, so a previously cached result is not reset.
		setAttribute("value", val);
	}

	/**
	 * This method will contain the logic necessary to resolve the value attribute in the
	 * case of all tags implementing the ValuefulTag interface.
	 * 
	 * @param pArgType
	 *            the argument type associated to the value attribute (Integer, Boolean,
	 *            Long, String or an enum)
	 */
	protected void resolveValueAttribute(Class pArgType) throws ArgumentUnresolvedException {
		// Only the types handled below are resolved; any other type is rejected.
		// An enum value that matches no constant is left unresolved.
		if (value != null) {
			// argument is of primitive wrapper type Integer.class
			if (pArgType == Integer.TYPE || pArgType == Integer.class) {
				try {
					// Decimal parsing is used, so "12" gives 12 and "1.5" or "" throws. Boolean
					// parsing below never throws: "yes" gives false.
					cachedValue = new Integer(value);
				} catch (NumberFormatException e) {
					// We are resolving
					ArgumentUnresolvedException me =
							new ArgumentUnresolvedException(generateErrorMessage(this,
									"Not Integer value: " + value), e);
					Log.logger.logp(Level.SEVERE, CLASS_NAME, "resolveValueAttribute",
							"EXCEPTION", me);
					throw me;
				}
				// argument is of primitive wrapper type Boolean.class
			} else if (pArgType == Boolean.TYPE || pArgType == Boolean.class) {
				cachedValue = Boolean.valueOf(value);
				// argument is of primitive wrapper type Long.class
			} else if (pArgType == Long.TYPE || pArgType == Long.class) {
				try {
					cachedValue = new Long(value);
				} catch (NumberFormatException e) {
					// We are resolving
					ArgumentUnresolvedException me =
							new ArgumentUnresolvedException(generateErrorMessage(this,
									"Not Long value: " + value), e);
					Log.logger.logp(Level.SEVERE, CLASS_NAME, "resolveValueAttribute",
							"EXCEPTION", me);
					throw me;
				}
			} else if (pArgType == String.class) {
				// The String value is cached as is (safe as it's read-only)
				cachedValue = value;
			} else if (pArgType.isEnum()) {
				// The match is by exact, case-sensitive constant name, so "red" does not match
				// RED.
				Enum[] enumConstants = (Enum[]) pArgType.getEnumConstants();
				if (enumConstants != null) {
					for (Enum aEnumConstant : enumConstants) {
						if (value.equals(aEnumConstant.name())) {
							cachedValue = aEnumConstant;
							break;
						}
					}
				}
			} else {
				// Unsupported type
				ArgumentUnresolvedException me =
						new ArgumentUnresolvedException(generateErrorMessage(this,
								"Unsupported argument type: " + pArgType));
				Log.logger.logp(Level.SEVERE, CLASS_NAME, "resolveValueAttribute",
						"EXCEPTION", me);
				throw me;
			}
		}
	}

	/**
	 * Get the value resolved to the given type. The resolved value is cached.
	 * 
	 * @param context
	 *            the context to which the value is bound
	 * @param pArgType
	 *            the argument type associated to the value attribute
	 * 
	 * @return The resolved value, or null if it could not be resolved
	 */
	public Object getResolvedValue(LayoutContext context, Class pArgType)
			throws ArgumentUnresolvedException, EmptyListException {
		checkNullObject(context, "Null LayoutContext.");
		// Returns cached value if available
		// Makes the method safe, though read-only, against concurrent calls.
		synchronized (this) {
			// Caching is keyed only on presence, not on argument type. A second call with another
			// type returns the first result. A null result, such as from an unmatched enum, is
			// recomputed on each call.
			if (cachedValue == null) {
				resolveValueAttribute(pArgType);
			}
			return cachedValue;
		}
	}

}
