/*
 * Parses, classifies and converts element ID strings in three encodings. Old long IDs have a
 * two-letter prefix and colon-separated fields, old short IDs have a 32-character source ID
 * followed by a colon, and terse IDs start with a type character and may have ';'-separated
 * fields. Many methods first call determinePresentation and branch on its result, and old long IDs
 * are read field by field with ElementIDParserOld. Old IDs escape with '*' and terse IDs escape
 * with a backslash, and conversions such as terseLong2OldShort with escapeForOld translate one
 * scheme into the other. The nested lookup maps at the end index WebElementImpl objects by ID and
 * display name into one shared list.
 */
package com.ralrerix.web.objects;

import com.ralrerix.utils.StringTokenizerWithEscape;
import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.StringTokenizer;

/**
 * This helper class helps you analyze and perform some calculations on element
 * id. Make sure you understand the presentation format for different types of
 * data in order to utilize this class.
 */

public class WebElementHelper {

	/**
	 * Every helper is static, so an instance carries no state.
	 */
	public WebElementHelper()
	{
		
	}
	

	
	/**
	 * Passed as the source class name to the logger when WebElementDisplayNameMap.use rejects a
	 * null element.
	 */
	private static String CLASSNAME = "com.ralrerix.web.objects.WebElementHelper"; //$NON-NLS-1$

	
	/**
	 * Bit flags that callers of getElementID combine. SOURCE_UNIT_ID (2) adds the source ID field,
	 * and DISPLAY_NAME (4) adds both the source ID and the escaped display name. Only the exact
	 * value DEFAULT (1) returns the bare terse ID.
	 */
	public static final int DETAIL_TERSE_DEFAULT = 1;

	public static final int DETAIL_TERSE_SOURCE_UNIT_ID = 2;
 
	public static final int DETAIL_TERSE_DISPLAY_NAME = 4;

	/**
	 * Codes returned by determinePresentation. The values are not consecutive, so compare against
	 * the named constants rather than testing ranges.
	 */
	public static final int PRESENTATION_UNKNOWN = 0;

	public static final int PRESENTATION_OLD_LONG = 1;

	public static final int PRESENTATION_OLD_SHORT = 5;

	public static final int PRESENTATION_TERSE_LONG = 2;

	public static final int PRESENTATION_TERSE_DEFAULT = 6;

	/**
	 * Terse IDs separate fields with this character and escape it, and the escape character
	 * itself, with a backslash. The same pair drives StringTokenizerWithEscape and the scan in
	 * determinePresentation.
	 */
	public static final char SEPARATOR_TERSE_FIELD = ';';

	static  final char SEPARATOR_TERSE_ESCAPE = '\\';

	/**
	 * Marker that escapeForOld writes into old-format IDs. It goes once after a '*' that precedes
	 * an unescaped colon or ends the content, and twice in a row for an escaped null value, which
	 * isNullElemID then detects.
	 */
	private static final String STAR_ESCAPE = "~!@@~"; //$NON-NLS-1$

	/**
	 * Placeholder control characters that splitElemIDWithSemicolon puts in place of escape
	 * sequences, so that String.split does not cut at an escaped semicolon.
	 */
	private static final String REPLACE_CHAR1 = "\u001E"; //$NON-NLS-1$

	private static final String REPLACE_CHAR2 = "\u001F"; //$NON-NLS-1$

	/**
	 * Used with replaceAll both as a pattern, where it matches two backslashes, and as a
	 * replacement, where it writes two backslashes back. SEMICOLON_CHAR likewise matches and
	 * restores a backslash followed by ';'.
	 */
	private static final String ESCAPE_CHAR = "\\\\\\\\"; //$NON-NLS-1$

	private static final String SEMICOLON_CHAR = "\\\\;"; //$NON-NLS-1$

	/**
	 * Length of a source ID as checked by isGUID. The old-format offsets 3 to 35 and 0 to 32 used
	 * elsewhere assume the same length.
	 */
	private static final int SOURCE_ID_LENGTH = 32;
		
	/**
	 * Returns the element's source id.
	 * The element's source ID is the ID of the object the element belongs to. 
	 */
	public static String getElementSourceID(String elementID) {
		String sourceUnitId = "";
		// An old long ID carries the 32-character source ID right after the two-letter prefix and
		// colon, so a 'BB:' ID yields characters 3 to 34. An old short ID starts with the source
		// ID.
		switch (determinePresentation(elementID)) {
			case PRESENTATION_OLD_LONG: {
				sourceUnitId = elementID.substring(3,35);
				break;
			}
			case PRESENTATION_OLD_SHORT: {
				sourceUnitId = elementID.substring(0,32);
				break;
			}
			case PRESENTATION_TERSE_LONG: {
				StringTokenizerWithEscape st = new StringTokenizerWithEscape(elementID, SEPARATOR_TERSE_FIELD, SEPARATOR_TERSE_ESCAPE);
				// For a terse long ID of type 2 (first character 'i'), the source ID sits inside
				// the first field, after the type character. For every other terse long ID it is
				// the whole second field.
				int elementType = getElementType(elementID);
				if ( elementType == 2) {
					sourceUnitId = st.nextToken(false).substring(1, 33);
				} else {
					st.nextToken(false);
					sourceUnitId = st.nextToken(false);
				}
				break;
			}
			// Terse default IDs have no source field, so they fall here with unknown IDs and both
			// return the empty string.
			case PRESENTATION_UNKNOWN:
			default:
				break;
		}
		
		return sourceUnitId;
	}

	/**
	 * Returns the element's type.
	 * 
	 * @param elementID
	 * @return the type code of the element.
	 */
	public static int getElementType(String elementID) {
		return getElementType(elementID, false);
	}
	
	/**
	 * The newType flag only changes the result for 'BE' old IDs and 'Z' terse IDs, giving 9
	 * instead of 1. A null ID returns 0.
	 */
	static int getElementType(String elementID, boolean newType)
	{
		if (elementID == null)
		{
			return 0;
		}
		
		switch (determinePresentation(elementID)) {
			case PRESENTATION_OLD_LONG: {
				// The two-letter prefix before the first colon selects the type, and an unlisted
				// prefix returns 0.
				String prefix = elementID.substring(0, 2);
				if ("BB".equals(prefix)) {
					return 1;
				}
				else if ("BE".equals(prefix)) {
					return newType ? 9 : 1;
				}
				else if ("CD".equals(prefix)) {
					return 2;
				}
				else if ("DB".equals(prefix)) {
					return 3;
				}
				else if ("HF".equals(prefix)) {
					return 7;
				}
				else if ("IE".equals(prefix)) {
					return 8;
				}
				else if ("LE".equals(prefix)) {
					return 11;
				}
				else if ("NE".equals(prefix)) {
					return 13;
				}
				else if ("OA".equals(prefix)) {
					return 14;
				}
				else if ("PA".equals(prefix)) {
					return 15;
				}
				return 0;
			}
			case PRESENTATION_TERSE_DEFAULT:
			case PRESENTATION_TERSE_LONG: {
				
				char c = elementID.charAt(0);
				switch(c) {
					case 'Z' :
						return newType ? 9 : 1;
					case 'V' :
						return 1;
					case 'X' :
					case 'Y' :
						return 3;
					case 'W' :
						return 7;
					// Other terse IDs encode the type as the distance of the first character from
					// 'g', so 'h' gives 1 and 'o' gives 8. The byte cast leaves characters below
					// 'g' negative; for example 'U' gives -18.
					default :
						c -= 'g';
						return (byte) c;
				}
			}
			case PRESENTATION_OLD_SHORT:
			case PRESENTATION_UNKNOWN:
			default:
				// Here an ID with a colon at index 2 gives 0. Old short IDs, whose first
				// characters belong to the source ID, fall through to the default of 1.
				if (elementID.length() >= 3 && elementID.charAt(2) == ':') {
					// this is form id case
					return 0;
				}
				break;
		}

		return 1;
	}
	
	/**
	 * Casts to WebElementImpl, so any other WebElement implementation throws ClassCastException,
	 * and null gives 0. The terse ID is used when present; otherwise the stored old ID is decoded.
	 */
	public static int getTemplateUnitType(WebElement element) {
		int type = 0;
		if (element != null) {
			WebElementImpl elementImpl = (WebElementImpl) element;
			if (elementImpl.getTerseElementID() != null) {
				type = getTemplateUnitTypeForTerse(elementImpl.getTerseElementID());
			} else {
				type = getTemplateUnitTypeForOld(elementImpl.getElementID());
			}
		}
		return type;
	}

	/**
	 * Only old and terse presentations are decoded, so null and unknown IDs give 0.
	 */
	public static int getTemplateUnitType(String elementID) {
		int templateUnitType = 0;
		if (elementID == null) {
			return templateUnitType;
		}

		switch (determinePresentation(elementID)) {
			case PRESENTATION_OLD_SHORT:
			case PRESENTATION_OLD_LONG: {
				templateUnitType = getTemplateUnitTypeForOld(elementID);
				break;
			}
			case PRESENTATION_TERSE_DEFAULT:
			case PRESENTATION_TERSE_LONG: {
				templateUnitType = getTemplateUnitTypeForTerse(elementID);
				break;
			}
		}
		return templateUnitType;
	}

	private static int getTemplateUnitTypeForOld(String elementID) {
		// For a two-letter old prefix, the type is the second letter's distance from 'A': 'BB:'
		// gives 1 and 'BE:' gives 4. An ID without a colon at index 2 gives 1.
		if (elementID.length() >= 3 && elementID.charAt(2) == ':') {
			int c = elementID.charAt(1); 
			return c - 'A';
		} else {
			return 1;
		}
	}
	
	private static int getTemplateUnitTypeForTerse(String elementID) {
		// Maps the leading type character to a template unit type, and any character not listed
		// gives 1.
		char c = elementID.charAt(0);
		switch(c) {
			case 'n':
			case 'V' :
			case 'X' :
				return 5;
			case 'o':
			case 'Z' :
			case 'r':
			case 'q':
			case 'Y' :
			case 't':
				return 4;
			case 'i':
				return 3;
			case 'u':
			case 'v':
				return 0;
		
			default:
		}
		
		return 1;
	}

	/**
	 * Converts an old long or terse long element ID to the old short format.
	 * Other IDs are returned unchanged.
	 */
	public static String toShortElementID(String elementID) {
		String shortElementID;
		try {
			// Old long layout read here: prefix, source ID, spec count and display spec count,
			// then one index and one skipped field per display spec, then one value per display
			// spec. For 'BB:SRC:2:2:0:x:1:y:A:B^T' this yields 'SRC:A:B'.
			switch (determinePresentation(elementID)) {
				case PRESENTATION_OLD_LONG: {
					ElementIDParserOld elp = new ElementIDParserOld(elementID);
					StringBuffer elementIDOld = new StringBuffer();
					// Only 'BB' old IDs are shortened; other prefixes come back unchanged.
					if (!"BB".equals(elp.nextField()))  { //$NON-NLS-1$
						return elementID;
					}
					elementIDOld.append(elp.nextField());
					// A missing or non-numeric count makes Integer.parseInt throw
					// NumberFormatException, which is caught below so the input is returned as it
					// is.
					int numSpecs = Integer.parseInt(elp.nextField());
					int numDisplaySpecs = Integer.parseInt(elp.nextField());
					String[] displayValues = new String[numSpecs];
					int[] indexes = new int[numDisplaySpecs];
					for (int i = 0; i < numDisplaySpecs; i++) {
						indexes[i] = Integer.parseInt(elp.nextField());

						elp.nextField();
					}
					String timestampString = ""; //$NON-NLS-1$
					for (int i = 0; i < numDisplaySpecs; i++) {
						String field = elp.nextField();
						// the last field ends at the first '^'
						if (i == (numDisplaySpecs - 1)) {
							StringTokenizer newLineCheck = new StringTokenizer(
									field, "^"); //$NON-NLS-1$
							field = newLineCheck.nextToken();
						}
						// An index outside 0 to numSpecs-1 is dropped from the display values, and
						// index -1 marks the raw timestamp value.
						if (indexes[i] < numSpecs && indexes[i] >= 0) {
							displayValues[indexes[i]] = field;
						}
						if (indexes[i] == -1) {
							// we have a raw timestamp
							// and we need to do the same
							// field colon replacement
							StringTokenizer fieldColon = new StringTokenizer(field, ":"); //$NON-NLS-1$
							StringBuffer colonX = new StringBuffer(fieldColon.nextToken());
							while (fieldColon.hasMoreTokens()) {
								colonX.deleteCharAt(colonX.length() - 1);
								colonX.append(":").append(fieldColon.nextToken()); //$NON-NLS-1$
							}
							timestampString = colonX.toString();
						}
					}
					// Every spec slot is written in index order, including slots that no display
					// spec filled.
					for (int i = 0; i < displayValues.length; i++) {
						elementIDOld.append(":") //$NON-NLS-1$
								.append(displayValues[i]);
					}
					// The timestamp goes after a '^' following the last value, matching the '^'
					// cut made on the last input field.
					if (StringUtils.isNotEmpty(timestampString)) {
						elementIDOld.append("^").append(timestampString); //$NON-NLS-1$
					}
					shortElementID = elementIDOld.toString();
					break;
				}
				case PRESENTATION_TERSE_LONG: {
					// Only the converted ID is kept; the display name in element 1 is discarded.
					String s[] = terseLong2OldShort(elementID);
					shortElementID = s[0];
					break;
				}
				case PRESENTATION_OLD_SHORT:
				case PRESENTATION_UNKNOWN:
				case PRESENTATION_TERSE_DEFAULT:
				default:
					shortElementID = elementID;
					break;
			}
		} catch (NumberFormatException nfe) {
			// this wasn't an old element, just return it
			shortElementID = elementID;
		}
		return shortElementID;
	}
	
	/**
	 * convert terse long format to old short format
	 * @return 0 : old short format
	 *		   1 : display name.
	 */
	private static String[] terseLong2OldShort(String terseLongFormat) {
		// Only IDs starting with 'h' are converted; any other ID is returned unchanged with an
		// empty display name.
		if('h' != terseLongFormat.charAt(0)) {
			return new String[] {terseLongFormat, ""};
		}
		
		// The entities end in ';', so they must be decoded before tokenizing, or the tokenizer
		// would cut fields at them.
		String elementID = decodeHTML(terseLongFormat);
		
		StringTokenizerWithEscape st = new StringTokenizerWithEscape(elementID, SEPARATOR_TERSE_FIELD, SEPARATOR_TERSE_ESCAPE);
		
		String terseID = st.nextToken(false); // terse element value
		String sourceID = st.nextToken(true); // source id
		StringBuilder oldElementIDBuilder = new StringBuilder();
		String[] oldElementID = new String[2];
		// Element 0 is the source ID, a colon, and then the terse value without its type
		// character, rewritten in old escaping by escapeForOld.
		oldElementIDBuilder.append(sourceID).append(":");
		escapeForOld(terseID.substring(1), oldElementIDBuilder);
		oldElementID[0] = oldElementIDBuilder.toString(); // old element id
		oldElementID[1] = st.nextToken(true); // display name;
		return oldElementID;
	}

	/**
	 * Returns the spec index paired with the first display value equal to formName. It returns -1
	 * for an empty name, a non-'BB' ID or no match. Unlike the other parsers, this method lets a
	 * non-numeric count throw NumberFormatException to the caller.
	 */
	public static int getFormIndex(String elementID, String formName) {
		if (formName == null || formName.length() == 0) {
			return -1;
		}
		ElementIDParserOld elp = new ElementIDParserOld(elementID);
		if (!"BB".equals(elp.nextField()))  { //$NON-NLS-1$
			return -1;
		}
		// Skips the source ID and the spec count, which this lookup does not need.
		elp.nextField();
		elp.nextField();
		int numDisplaySpecs = Integer.parseInt(elp.nextField());
		int[] indexes = new int[numDisplaySpecs];
		for (int i = 0; i < numDisplaySpecs; i++) {
			indexes[i] = Integer.parseInt(elp.nextField());
			elp.nextField();
		}
		for (int i = 0; i < numDisplaySpecs; i++) {
			String field = elp.nextField();
			if (StringUtils.isEqual(field, formName))
			{
				return indexes[i];
			}
		}
		return -1;
	}

	public static String reduceElementID(String elementID) {
		return reduceElementID(elementID, false);
	}

	/**
	 * For a 'BB' old long ID, rebuilds the prefix, source ID and counts, then writes
	 * ':index:value' for every spec and finally every value from the second block.
	 * 'BB:SRC:1:1:0:x:A' comes out as 'BB:SRC:1:1:0:x:A', and as ':1:1:0:x:A' when isForAttrForm
	 * is set.
	 */
	public static String reduceElementID(String elementID, boolean isForAttrForm) {
		String shortElementID;
		try {
			switch (determinePresentation(elementID)) {
				case PRESENTATION_OLD_LONG: {
					ElementIDParserOld elp = new ElementIDParserOld(elementID);
					StringBuffer elementIDOld = new StringBuffer();
					String op = elp.nextField();
					if (!"BB".equals(op))  { //$NON-NLS-1$
						return elementID;
					}
					// With isForAttrForm the prefix and source ID are dropped, so the result
					// starts with ':'.
					if (!isForAttrForm) {
						elementIDOld.append(op);
						elementIDOld.append(":").append(elp.nextField());//$NON-NLS-1$
					}
					else
					{
						elp.nextField();
					}
					int numSpecs = Integer.parseInt(elp.nextField());
					elementIDOld.append(":").append(numSpecs); //$NON-NLS-1$
					int numDisplaySpecs = Integer.parseInt(elp.nextField());
					elementIDOld.append(":").append(numSpecs); //$NON-NLS-1$
					String[] displayValues = new String[numSpecs];
					String[] timeStampValues = new String[numSpecs];
					int[] indexes = new int[numDisplaySpecs];
					for (int i = 0; i < numDisplaySpecs; i++) {
						int idx = Integer.parseInt(elp.nextField());
						indexes[i] = idx;
						String displayName = elp.nextField();
						if (idx < numSpecs && idx >= 0) {
							displayValues[idx] = displayName;
						}
					}
					for (int i = 0; i < numDisplaySpecs; i++) {
						String displayName = elp.nextField();
						if (indexes[i] < numSpecs && indexes[i] >= 0) {
							timeStampValues[indexes[i]] = displayName;
						}
					}
					for (int i = 0; i < displayValues.length; i++) {
						elementIDOld.append(":").append(i); //$NON-NLS-1$
						elementIDOld.append(":").append(displayValues[i]); //$NON-NLS-1$
					}
					for (int i = 0; i < timeStampValues.length; i++) {
						elementIDOld.append(":").append(timeStampValues[i]); //$NON-NLS-1$
					}
					shortElementID = elementIDOld.toString();
					break;
				}
				// A terse long ID keeps its first two fields, the terse value and the source ID,
				// and loses the display name.
				case PRESENTATION_TERSE_LONG: {
					StringTokenizerWithEscape st = new StringTokenizerWithEscape(elementID, SEPARATOR_TERSE_FIELD, SEPARATOR_TERSE_ESCAPE);
					shortElementID = st.nextToken(false) + SEPARATOR_TERSE_FIELD + st.nextToken(false);
					break;
				}
				case PRESENTATION_OLD_SHORT:
				case PRESENTATION_UNKNOWN:
				case PRESENTATION_TERSE_DEFAULT:
				default:
					shortElementID = elementID;
					break;
			}
		} catch (NumberFormatException nfe) {
			// this wasn't an old element, just return it
			shortElementID = elementID;
		}
		return shortElementID;
	}

	/**
	 * Keeps the text from the colon after the source ID onward, so 'BB:SRC:2' gives ':2'. An ID
	 * that does not start with 'BB:', or has no colon after the source ID, is returned unchanged.
	 */
	public static String removeAttributeId(String elementID) {
		if (!elementID.startsWith("BB:")) { //$NON-NLS-1$
			return elementID;
		}
		int index = elementID.indexOf(':', 3);
		if (index == -1) {
			return elementID;
		}
		return elementID.substring(index);
	}
	

	public static WebElement addToElementsCollection(WebElements elems,
			String elemID, String formIDs) {
		return addToElementsCollection(elems, elemID, formIDs, null);
	}

	/**
	 * Common logic for adding both short and long-form elemID Strings to
	 * <code>elems</code>
	 */
	public static WebElement addToElementsCollection(WebElements elems,
			String elemID, String formIDs, String elementDisplayName) {
		// A null ID goes straight to elems.add. For a 'BB' old long ID, the stored ID is the
		// source ID plus ':value' per spec. The sort ID joins values with ':', either in display
		// order or, when formIDs lists comma-separated spec indexes, in the listed order.
		WebElement element;
		if (elemID == null) {
			element = elems.add(elemID);
		} else {
			switch (determinePresentation(elemID)) {
				case PRESENTATION_OLD_LONG: {
					try {
						ElementIDParserOld elp = new ElementIDParserOld(elemID);
						StringBuffer elementIDOld = new StringBuffer();
						String op = elp.nextField();
						if (!"BB".equals(op))  { //$NON-NLS-1$
							element = elems.add(elemID);
						} else {
							elementIDOld.append(elp.nextField());
							int numSpecs = Integer.parseInt(elp.nextField());
							int numDisplaySpecs = Integer.parseInt(elp
									.nextField());
							String[] displayValues = new String[numSpecs];
							int[] indexes = new int[numDisplaySpecs];

							StringBuffer stringID = null;
							StringBuffer sortStringID = null;
							int[] formIdxArray = null;
							HashMap<Integer, String> hashMapFormName = null;

							String fieldToUseAsSortID = ""; //$NON-NLS-1$
							// With formIDs '1,0' and values A at index 0 and B at index 1, the
							// sort ID becomes 'B:A'. A non-numeric entry throws
							// NumberFormatException, and the raw ID is added instead.
							if(StringUtils.isNotEmpty(formIDs)) {
								String[] tempformIDs = formIDs.split(","); //$NON-NLS-1$
								formIdxArray = new int[tempformIDs.length];
								if (tempformIDs.length > 0) {
									for (int i=0;i < tempformIDs.length; i++) {
										formIdxArray[i] = Integer.parseInt(tempformIDs[i]); 
									}
								}
								sortStringID = new StringBuffer();
								
								hashMapFormName = new HashMap<Integer, String>();
							} else {
								stringID = new StringBuffer();
							}

							for (int i = 0; i < numDisplaySpecs; i++) {
								indexes[i] = Integer.parseInt(elp.nextField());
								elp.nextField();
							}
							// Unlike toShortElementID, this loop does not cut the last value at
							// '^' and appends no timestamp.
							for (int i = 0; i < numDisplaySpecs; i++) {
								String displayName = elp.nextField();
								if (indexes[i] < numSpecs && indexes[i] >= 0) {
									displayValues[indexes[i]] = displayName;
								}

								// Keyed by spec index so that formIDs can pick values in any
								// order; a later duplicate index overwrites an earlier one.
								if (hashMapFormName != null) {
									hashMapFormName.put(indexes[i], displayName);
								} else {
									if (i > 0) {
										stringID.append(':');
									}
									stringID.append(displayName);
								}
							}
							for (int i = 0; i < displayValues.length; i++) {
								elementIDOld.append(":") //$NON-NLS-1$
										.append(displayValues[i]);
							}
							String sortID = null;
							if (formIdxArray != null) {
								for (int i=0;i < formIdxArray.length; i++) {
									if (i > 0) {
										sortStringID.append(":"); //$NON-NLS-1$
									}
									sortStringID.append(hashMapFormName.get(formIdxArray[i]));
								}
								sortID = sortStringID.toString();
							} else {
								sortID = stringID.toString();
							}
							element = elems.add(elementIDOld.toString(), sortID);
						}
					} catch (NumberFormatException nfe) {
						element = elems.add(elemID);
					}
					break;
				}
				// A terse long ID is stored in old short form, and an explicit display name
				// overrides the one carried in the ID.
				case PRESENTATION_TERSE_LONG: {
					String[] oldLongFormat = terseLong2OldShort(elemID);
					String displayText = elementDisplayName != null ? elementDisplayName : oldLongFormat[1];
					element = elems.add(oldLongFormat[0], displayText, formIDs);
					break;
				}
				case PRESENTATION_OLD_SHORT:
				case PRESENTATION_TERSE_DEFAULT:
				case PRESENTATION_UNKNOWN:
				default:
					element = elems.add(elemID);
					break;
			}
		}
		return element;
	}

	public static WebElement addToElementsCollection(WebElements elems,
			String elemID) {
		return addToElementsCollection(elems, elemID, null);
	}

	/**
	 * Returns the number of colons in the element ID minus the number of
	 * escaped colons ("*:" for old IDs, "\:" for terse IDs).
	 * 
	 * @param elementID A string containing the element ID
	 * @return the arity of the element ID
	 */
	static int getElementArity(String elementID) {
		// Each pass counts one colon, and the final pass, which finds none, brings the count from
		// -1 up to the number of colons.
		int numParams = -1;
		int fromIndex = 0;
		while (fromIndex >= 0) {
			++numParams;
			fromIndex = elementID.indexOf(":", fromIndex); //$NON-NLS-1$
			if (fromIndex >= 0) {
				++fromIndex;
			}
		}
		int numEscaped = -1;
		fromIndex = 0;
		String escapedColon = "*:"; //$NON-NLS-1$
		// Terse IDs escape a colon with a backslash and old IDs with a star. The terse case falls
		// through so both share the counting loop.
		switch (determinePresentation(elementID)) {
			case PRESENTATION_TERSE_LONG:
			case PRESENTATION_TERSE_DEFAULT: {
				escapedColon = "\\:"; //$NON-NLS-1$
			} 
			// fall through
			case PRESENTATION_OLD_LONG:
			default: {
				while (fromIndex >= 0) {
					++numEscaped;
					fromIndex = elementID.indexOf(escapedColon, fromIndex);
					if (fromIndex >= 0) {
						++fromIndex;
					}
				}
			}
		}

		// Fails when no unescaped colon remains. 'BB:a*:b:c' has three colons, one of them
		// escaped, so its arity is 2.
		if (numParams < numEscaped + 1) {
			throw new WebObjectsRuntimeException("Unexpected format for element ID " + elementID); //$NON-NLS-1$
		}
		return numParams - numEscaped;
	}

	/**
	 * gets type of element ID encoding being used.
	 * 
	 * @param id String of element ID
	 * @return int flag indicating whether present element ID string is templateunitid-modelID based or
	 *         coordinate-based
	 */
	public static int determinePresentation(String id) {
		// The first character decides the family. 'g' to 'x' or 'U' to 'Z' means terse and is
		// checked first, so such IDs are never classified as old.
		int presentationType = PRESENTATION_UNKNOWN;

		if (StringUtils.isNotEmpty(id)) {
			char idStart = id.charAt(0);
			if ((idStart >= 'g' && idStart <= 'x')
					|| (idStart >= 'U' && idStart <= 'Z')) {
				presentationType = PRESENTATION_TERSE_DEFAULT;
				boolean escaped = false;
				int idLength = id.length();
				// Scanning from index 1 skips the type character. An unescaped ';' makes the ID
				// terse long and ends the loop by setting i past the end, and a backslash skips
				// the next character.
				for (int i = 1; i < idLength; i++) {
					if (escaped) {
						escaped = false;
					} else {
						switch (id.charAt(i)) {
							case SEPARATOR_TERSE_FIELD: {
								presentationType = PRESENTATION_TERSE_LONG;
								i = idLength;
								break;
							}
							case SEPARATOR_TERSE_ESCAPE: {
								escaped = true;
								break;
							}
							default: {
								break;
							}
						}
					}
				}
			} else {
				//BE:01194474B5084C788EA06A6CAD4219B7:1
				boolean isOldElemId = false;
				// Old long needs a first capital in 'B' to 'Q' and a second in 'A' to 'Q',
				// followed by ':'. Otherwise a colon at index 32, after a 32-character source ID,
				// means old short.
				if (idStart >= 'B' && idStart <= 'Q') {
					if (id.length() > 2) {
						char secondChar = id.charAt(1);
						if (secondChar >= 'A' && secondChar <= 'Q' && id.charAt(2) == ':') {
							isOldElemId = true;
						}
					}
				}
				if (isOldElemId) {
					presentationType = PRESENTATION_OLD_LONG;
				} else if (id.length() >= 33 && id.charAt(32) == ':') {
					//8D679D4B11D3E4981000E787EC6DE8A4:1
					presentationType = PRESENTATION_OLD_SHORT;
				}
			}
		}
		return presentationType;
	}

	/**
	 * Returns the ID of the given element at the given detail level
	 * (a combination of the DETAIL_TERSE_* flags).
	 */
	public static String getElementID(WebElement element, int detailLevel) {
		// Casts to WebElementImpl, so any other WebElement implementation throws
		// ClassCastException.
		WebElementImpl elemInternal = (WebElementImpl) element;
		return getElementID(elemInternal, detailLevel);
	}

	/**
	 * Returns the element ID including the source unit ID, escaped for use as
	 * a sort ID.
	 */
	public static String getElementIDForSortID(WebElement element) {
		String elementID = getElementID(element, DETAIL_TERSE_SOURCE_UNIT_ID);
		return StringUtils.escape(
				StringUtils.escape(elementID, ";\\", '\\'), "!\\", '\\'); //$NON-NLS-1$
	}

	/**
	 * Joins the terse ID, attribute ID and display name with ';' and does not escape the display
	 * name, unlike getElementID with DETAIL_TERSE_DISPLAY_NAME.
	 */
	public static String getConstructedElementID(WebElementImpl elem) {
		if (elem == null) {
			return null;
		}
		StringBuilder elementID = new StringBuilder();
		elementID.append(elem.getTerseElementID());
		elementID.append(SEPARATOR_TERSE_FIELD);
		elementID.append(elem.getAttribute().getID());
		elementID.append(SEPARATOR_TERSE_FIELD);
		elementID.append(elem.getDisplayName());
		return elementID.toString();
	}

	public static String getConstructedElementID(WebElement elem) {
		if (elem == null) {
			return null;
		}
		// Elements that are not WebElementImpl fall back to their own getElementID.
		if (elem instanceof WebElementImpl) {
			return getConstructedElementID((WebElementImpl) elem);
		}
		return elem.getElementID();
	}
	
	
	/**
	 * An element without a terse ID returns the full old ID when the display-name bit is set,
	 * otherwise the reduceElementID form. Level 3 gives 'terse;source', and level 4 gives
	 * 'terse;source;name' with ';' and backslash escaped in the name. A level with neither bit
	 * set, such as 0, also yields the bare terse ID.
	 */
	static String getElementID(WebElementImpl elem, int detailLevel) {
		if (elem == null) {
			return null;
		}
		if(elem.getTerseElementID() == null){
			if((detailLevel & DETAIL_TERSE_DISPLAY_NAME) == DETAIL_TERSE_DISPLAY_NAME)
				return elem.getElementIDImpl();
			else
				return reduceElementID(elem.getElementIDImpl());
		}
		if(detailLevel == DETAIL_TERSE_DEFAULT){
			return elem.getTerseElementID();
		}
		StringBuilder elementID = new StringBuilder();
		elementID.append(elem.getTerseElementID());
		if((detailLevel & DETAIL_TERSE_SOURCE_UNIT_ID) == DETAIL_TERSE_SOURCE_UNIT_ID
				|| (detailLevel & DETAIL_TERSE_DISPLAY_NAME) == DETAIL_TERSE_DISPLAY_NAME ){
			elementID.append(SEPARATOR_TERSE_FIELD);
			elementID.append(elem.getCommonElementSourceID());
			if((detailLevel & DETAIL_TERSE_DISPLAY_NAME) == DETAIL_TERSE_DISPLAY_NAME ){
				elementID.append(SEPARATOR_TERSE_FIELD);
				StringUtils.escape(elem.getDisplayName(), ";\\", '\\', elementID);
			}
		}
		return elementID.toString();
	}
	
	/**
	 * An old ID is a null value when it contains the doubled STAR_ESCAPE that escapeForOld writes
	 * for a backslash-N escape. A terse ID is checked for backslash-N in its first field after the
	 * type character, and an unknown ID returns false.
	 */
	public static boolean isNullElemID(String elementID) {
		boolean isNull = false;
		switch (determinePresentation(elementID)) {
			case PRESENTATION_OLD_LONG:
			case PRESENTATION_OLD_SHORT: {
				isNull = elementID.indexOf(STAR_ESCAPE + STAR_ESCAPE) > -1;
				break;
			}
			case PRESENTATION_TERSE_DEFAULT:
			case PRESENTATION_TERSE_LONG: {
				StringTokenizerWithEscape st = new StringTokenizerWithEscape(
						elementID, SEPARATOR_TERSE_FIELD, SEPARATOR_TERSE_ESCAPE);
				isNull = st.nextToken(true).substring(1).indexOf("\\N") > -1; //$NON-NLS-1$
				break;
			}
			case PRESENTATION_UNKNOWN:
			default:
				break;
		}

		return isNull;
	}

	public static String decodeHTML(String s) {
		String o = s;
		// Null and empty input are returned as they are.
		if (s != null && s.length() != 0) {
			o = StringUtils.replaceString(s, "&amp;", "&"); //$NON-NLS-1$ //$NON-NLS-2$
			o = StringUtils.replaceString(o, "&lt;", "<"); //$NON-NLS-1$ //$NON-NLS-2$
			o = StringUtils.replaceString(o, "&#039;", "'"); //$NON-NLS-1$ //$NON-NLS-2$
			o = StringUtils.replaceString(o, "&gt;", ">"); //$NON-NLS-1$ //$NON-NLS-2$
			o = StringUtils.replaceString(o, "&quot;", "\""); //$NON-NLS-1$ //$NON-NLS-2$
			o = StringUtils.replaceString(o, "&#8364;", "\u00e2\u0082\u00ac"); //$NON-NLS-1$ //$NON-NLS-2$
		}

		return o;
	}
	
	/**
	 * Hides each escaped backslash pair, then each escaped semicolon, behind a control character,
	 * splits on the remaining ';', and restores the escapes in every field. Because backslash
	 * pairs go first, 'a\\;b' splits into 'a\\' and 'b'. String.split drops trailing empty fields,
	 * so 'a;b;' gives two fields.
	 */
	public static String[] splitElemIDWithSemicolon(String elemID) {
		elemID = elemID.replaceAll(ESCAPE_CHAR, REPLACE_CHAR1)
				.replaceAll(SEMICOLON_CHAR, REPLACE_CHAR2);
		String[] elementFields = elemID.split(String.valueOf(SEPARATOR_TERSE_FIELD));
		for (int i = 0; i < elementFields.length; i++) {
			elementFields[i] = elementFields[i].replaceAll(REPLACE_CHAR1, ESCAPE_CHAR)
					.replaceAll(REPLACE_CHAR2, SEMICOLON_CHAR);
		}
		return elementFields;
	}
	
	/**
	 * Rewrites terse escaping into old escaping. Backslash-N becomes the doubled STAR_ESCAPE,
	 * backslash-colon becomes '*:', an escaped ';' or backslash loses its backslash, and an
	 * unknown escape is copied with its backslash.
	 */
	static void escapeForOld(String content, StringBuilder buffer) {
		boolean escaped = false;
		char last = 0;
		for (int i = 0; i < content.length(); i++) {
			char c = content.charAt(i);
			if (escaped) {
				switch (c) {
					case 'N': // NULL elem
						buffer.append(STAR_ESCAPE).append(STAR_ESCAPE);
						break;
					case ':':
						buffer.append("*:");
						break;
					case SEPARATOR_TERSE_FIELD: // SEMICOLON
					case SEPARATOR_TERSE_ESCAPE: // BACKSLASH
						buffer.append(c);
						break;
					default: 
						// invalid format.
						buffer.append(SEPARATOR_TERSE_ESCAPE).append(c);
						break;
				}
				escaped = false;
			} else {
				switch (c) {
					case ':':
						// ElementIDParserOld would read a literal '*' followed by a real colon as
						// an escaped colon, so STAR_ESCAPE is put between them: 'a*:b' becomes
						// 'a*~!@@~:b'.
						if (last == '*') {
							buffer.append(STAR_ESCAPE);
						}
						buffer.append(":");
						break;
					case SEPARATOR_TERSE_ESCAPE: // BACKSLASH
						escaped = true;
						break;
					case SEPARATOR_TERSE_FIELD:
					default:
						buffer.append(c);
						break;
				}
			}
			last = c;
		}
		// A trailing '*' gets the marker too, because the old format would otherwise join it to
		// the colon that follows it in the enclosing ID.
		if (last == '*') {
			buffer.append(STAR_ESCAPE);
		}
	}

	/**
	 * True when the 32 characters starting at start are all digits or hex letters of either case.
	 * A null string, or fewer than 32 characters remaining, gives false.
	 */
	static boolean isGUID(String content, int start) {
		if (content == null || content.length()- start < SOURCE_ID_LENGTH) {
			return false;
		}
		for (int i = start; i < start + SOURCE_ID_LENGTH; i++) {
			char c = content.charAt(i);
			if (!Character.isDigit(c) && !isGUIDLetter(c)) {
				return false;
			}
		}
		return true;
	}
	
	static boolean isGUIDLetter(char c) {
		return (c >= 'A' && c <= 'F' || c >= 'a' && c <= 'f');
	}
	
	/**
	 * Reads an old-format ID one colon-separated field at a time, keeping escapes in the returned
	 * text. currentIndex is the start of the next field, or -1 once the last field has been
	 * returned.
	 */
	private static class ElementIDParserOld {
		String elementID;

		int currentIndex;

		ElementIDParserOld(String elementID) {
			this.elementID = elementID;
			currentIndex = 0;
		}

		private String nextField() {
			if (currentIndex < 0) {
				return null;
			}

			String afterClean = null;

			boolean hitStar = false;

			int currentDelimiterIndex = -1;
			// A '*' escapes the character after it, so '*:' stays inside the field and '**' is a
			// literal star. In '**:' the colon therefore still ends the field.
			for (int i = currentIndex; i < elementID.length(); i++) {
				char currentChar = elementID.charAt(i);
				if (currentChar == '*' && !hitStar) {
					hitStar = true;
				} else {
					if (currentChar == ':' && !hitStar) {
						currentDelimiterIndex = i;
						break;
					}
					hitStar = false;
				}
			}

			if (currentDelimiterIndex == -1) {
				// no delimiter found
				afterClean = elementID.substring(currentIndex);
				// After the last field, every further call returns null, which makes
				// Integer.parseInt in the callers throw NumberFormatException.
				currentIndex = -1;
			} else {
				afterClean = elementID.substring(currentIndex,
						currentDelimiterIndex);
				currentIndex = currentDelimiterIndex + 1;
			}
			return afterClean;
		}
	}
	
	/**
	 * An element of type 1 is valid only when its source ID equals the attribute's ID. Type 47
	 * attributes, a null attribute and other element types always pass.
	 */
	static boolean validateElement(WebElement element, WebObjectInfo attr) {

		if (attr != null && attr.getType() == 47) {
			return true;
		}
		if (element.getElementType() == 1
				&& attr != null) {
			String sourceId = WebElementHelper.getElementSourceID(element.getElementID());
			return sourceId.equals(attr.getID());
		} else {
			return true;
		}
	}

	/**
	 * An old long ID loses its prefix and colon, so 'BB:SRC:1' gives 'SRC:1'. A terse ID loses its
	 * type character and one trailing ';', and other IDs are unchanged.
	 */
	public static String getNodeKey(String elementID) {
		switch (determinePresentation(elementID)) {
			case PRESENTATION_OLD_LONG: {
				return elementID.substring(3);
			}
			case PRESENTATION_TERSE_LONG:
			case PRESENTATION_TERSE_DEFAULT: {
				if(elementID.endsWith(";")){
					return elementID.substring(1, elementID.length()-1);
				}
				return elementID.substring(1);
			}
			case PRESENTATION_OLD_SHORT:
			case PRESENTATION_UNKNOWN:
			default: {
				return elementID;
			}
		}
	}

    /**
     * A node in a keyed lookup: get follows a key to the next node, and getKey derives the key for
     * an element at this level.
     */
    private static interface WebElementLookupChain {
        WebElementLookupChain get(String key);
        String getKey(WebElement e);
    }
    
    /**
     * use registers an element, or returns the one already stored under the same key.
     * getElementList is the list whose positions serve as indexes.
     */
    private static interface WebElementLookup {
        WebElementImpl use(WebElementImpl e);
        List<WebElementImpl> getElementList();
    }
    
    
	/**
	 * Leaf of the lookup chain, holding an element and its position i in the element list. It has
	 * no children, so get and getKey return null.
	 */
	static class IndexedWebElement implements WebElementLookupChain{
		final WebElementImpl e;
		final int i;
		IndexedWebElement(WebElementImpl e, int i){
			this.e = e;
			this.i = i;
		}

		@Override
		public String toString() {
			return this.i + "=" + this.e;
		}
		
		public WebElementLookupChain get(String key) {
			return null;
		}

		@Override
		public String getKey(WebElement e) {
			return null;
		}
	}
	
	private static interface WebElementLookupMap extends WebElementLookupChain, WebElementLookup {
	}
		
	private static abstract class  AbstractWebElementLookup implements WebElementLookupMap{
		
		/**
		 * Returns the list position of e when the key lookup lands on a leaf, otherwise -1.
		 */
		int get(WebElement e){
			WebElementLookupChain o = this.get(this.getKey(e));
			return o instanceof IndexedWebElement 
				? ((IndexedWebElement)o).i 
				: -1;
		}
		
	}
	
	/**
	 * Maps a key to a leaf; subclasses supply getKey and the list that receives new elements.
	 */
	static abstract class AbstractIndexedWebElementMap extends HashMap<String, IndexedWebElement>
					implements WebElementLookupMap{
		private static final long serialVersionUID = 1L;
		
		@Override
		public WebElementImpl use(WebElementImpl e){
			// The first element seen for a key is kept and appended, with an index equal to the
			// list size before the add. Later elements with the same key get the stored element
			// back.
			String key = getKey(e);
			IndexedWebElement we = (IndexedWebElement) get(key);
			if (we == null){
				we = new IndexedWebElement(e, getElementList().size());
				put(key, we);
				getElementList().add(e);
				return e;
			}else{
				return we.e;
			}
		}
		
		@Override
		public WebElementLookupChain get(String key){
			return super.get(key);
		}
		
		@Override
		public IndexedWebElement remove(Object key){
			throw new UnsupportedOperationException();
		}
		
		@Override
		public void clear(){
			super.clear();
			getElementList().clear();
		}
	}
	
	/**
	 * Two-level lookup: the outer key is the terse ID with source ID, and each inner map is keyed
	 * by display name. All inner maps add to this object's webElements, so a leaf's index is its
	 * position across all keys.
	 */
	static class WebElementDisplayNameMap extends HashMap<String, AbstractIndexedWebElementMap>
							implements WebElementLookupMap{
		private static final long serialVersionUID = 1L;
		
		List<WebElementImpl> webElements = new ArrayList<WebElementImpl>();

		@Override
		public String getKey(WebElement e) {
			return WebElementHelper.getElementID(e, WebElementHelper.DETAIL_TERSE_SOURCE_UNIT_ID);
		}

		@Override
		public AbstractIndexedWebElementMap get(String key) {
			return super.get(key);
		}

		public WebElementImpl use(WebElementImpl e) {
			if (e == null) {
				// A null element is logged at SEVERE and null is returned instead of throwing.
				Log.logger.logp(Level.SEVERE, CLASSNAME, "use", "EXCEPTION", new IllegalArgumentException("WebElement is null"));
				return null;
			}
			if (StringUtils.isEmpty(e.getDisplayName())) {
				switch (e.getElementType()) {
					default: {
						break;
					}
				}
			}
			String key = getKey(e);
			
			// An inner map is created the first time an outer key is used.
			AbstractIndexedWebElementMap map = get(key);
			if(map == null){
				map = new IndexedWebElementMapByDisplayName();
				put(key, map);
			}
			return  map.use(e);
		}

		/**
		 * Returns the leaf for this ID key and display name, or null when either level is missing.
		 */
		IndexedWebElement get(String terseElemID, String displayName) {
			AbstractIndexedWebElementMap c = get(terseElemID);
			if(c != null){
				IndexedWebElement we = (IndexedWebElement) c.get(displayName);
				if(we != null){
					return we;
				}
			}
			return null;
		}

		@Override
		public List<WebElementImpl> getElementList() {
			return webElements;
		}

		class IndexedWebElementMapByDisplayName extends AbstractIndexedWebElementMap{

			private static final long serialVersionUID = 1L;

			@Override
			public List<WebElementImpl> getElementList() {
				return webElements;
			}

			@Override
			public String getKey(WebElement e) {
				return e.getDisplayName();
			}
			
		}

		
	}
	
	/**
	 * A null element yields template unit type 0, which the overload rejects.
	 */
	public static String fromOldShortToTerseLongId(String oldShortId, WebElement webElement) {
		return fromOldShortToTerseLongId(oldShortId, getTemplateUnitType(webElement));
	}
	
	/**
	 * Accepts only IDs of at least 34 characters, of element type 1 and template unit type 1;
	 * anything else throws IllegalArgumentException. The text after the colon at index 32 becomes
	 * the terse value after 'h', and the first 32 characters become the source field, so 'G:abc',
	 * where G is the 32-character source ID, gives 'habc;G'.
	 */
	public static String fromOldShortToTerseLongId(String oldShortId, int templateUnitType) {
		if (StringUtils.isEmpty(oldShortId) || oldShortId.length() < 34 || getElementType(oldShortId) != 1
			|| templateUnitType != 1 ){
			throw new IllegalArgumentException("The short id '"+oldShortId +"' is not a element short id and the short id is like '8D679D4B11D3E4981000E787EC6DE8A4:1'");
		}
		
		StringBuilder terseLongId = new StringBuilder();
		terseLongId.append('h');
		terseLongId.append(oldShortId.substring(33, oldShortId.length()));
		terseLongId.append(SEPARATOR_TERSE_FIELD);
		terseLongId.append(oldShortId.substring(0, 32));
		return  terseLongId.toString();
	}


}
