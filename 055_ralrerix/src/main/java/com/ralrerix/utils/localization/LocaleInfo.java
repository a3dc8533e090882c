package com.ralrerix.utils.localization;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.ralrerix.utils.config.AbstractConfigurationElement;

/**
 * This class represents cultural information regarding details such as
 * number format, date/time format, etc. It is not much more than a wrapper 
 * around <code>Locale</code>, which also maps between Java locales and 
 * Windows-based locale IDs (LCIDs).
 * 
 * @see Locale
 */
public class LocaleInfo {
	/**
	 * The locale of no language and no country, which stands for "not specified" (LCID 0).
	 */
	public static final Locale NEUTRAL = new Locale("", "", "");

	/** 
	 * ID signifying that the currency symbol appears at the left side
	 * of the number
	 */
	private static final int GRID_NUMBER_CURRENCY_POSITION_LEFT 			= 0;
	
	/** 
	 * ID signifying that the currency symbol appears at the right side
	 * of the number
	 */
	private static final int GRID_NUMBER_CURRENCY_POSITION_RIGHT			= 1;
	
	/** 
	 * ID signifying that the currency symbol appears at the left side
	 * of the number; there is a space between currency label
	 * and number
	 */
	private static final int GRID_NUMBER_CURRENCY_POSITION_LEFT_SPACE		= 2;
	
	/** 
	 * ID signifying that the currency symbol appears at the right side
	 * of the number; there is a space between currency label
	 * and number
	 */
	private static final int GRID_NUMBER_CURRENCY_POSITION_RIGHT_SPACE		= 3;
	/** 
	 * The <code>Locale</code> whose data this <code>LocaleInfo</code>
	 * serves as a proxy for
	 */
	private Locale jLocale;
	/**
	 * The Windows-based locale ID (only valid if haveLocaleID is true) 
	 */
	private int localeID;
	/**
	 * Indicates whether or not localeID is valid
	 */
	private boolean haveLocaleID;
	/** 
	 * The cached return value for <code>getShortDateFormatString</code>
	 */
	private SimpleDateFormat dateInfo;
	/** 
	 * The cached return symbol data 
	 */
	private DecimalFormatSymbols symbolInfo;
	/** 
	 * The cached decimal formatting data
	 */
	private DecimalFormat decFmt;
	
	/**
	 * Locales configured in locales.xml under their locale-id (registered by {@link #init}); the
	 * conversions consult them when the tables below know no match.
	 */
	private static final Map<Integer, Locale> configuredLocales = new ConcurrentHashMap<Integer, Locale>();

	/**
	 * Registers the "locale" and "supported" entries of a locales.xml configuration (attributes
	 * locale-id, language, country and variant), replacing the earlier registrations. Entries
	 * without a numeric locale-id or a language are skipped.
	 *
	 * @param localesConfig the loaded locales.xml configuration
	 */
	public static void init(AbstractConfigurationElement localesConfig) {
		Map<Integer, Locale> found = new java.util.HashMap<Integer, Locale>();
		for (String nodeName : new String[] {"locale", "supported"}) {
			AbstractConfigurationElement.FilteredList entries = localesConfig.getList(nodeName);
			for (int i = 0; i < entries.size(); i++) {
				AbstractConfigurationElement entry = entries.get(i);
				String id = entry.getStrAttribute("locale-id");
				String language = entry.getStrAttribute("language");
				if (id == null || language == null || language.length() == 0) {
					continue;
				}
				try {
					String country = entry.getStrAttribute("country");
					String variant = entry.getStrAttribute("variant");
					found.put(Integer.valueOf(id.trim()), new Locale(language, country == null ? "" : country, variant == null ? "" : variant));
				} catch (NumberFormatException e) {
					// not a numeric LCID: nothing to register
				}
			}
		}
		configuredLocales.keySet().retainAll(found.keySet());
		configuredLocales.putAll(found);
	}

	/**
	 * Constructor. The new <code>LocaleInfo</code> does not take ownership
	 * of <code>jLocale_</code> .
	 * 
	 * @param jLocale_ Java <code>Locale</code> this will serve as a proxy for
	 */
	private LocaleInfo(Locale jLocale_) {
		// The caches stay null until a getter first needs them. haveLocaleID is false, so
		// getLocaleID will derive the ID from jLocale the first time it is asked.
		jLocale = jLocale_;
		localeID = 0;
		haveLocaleID = false;
		dateInfo = null;
		symbolInfo = null;
		decFmt = null;
	}
	
	/** 
	 * Constructor. The new <code>LocaleInfo</code> does not take ownership of
	 * <code>jLocale_</code> .
	 * 
	 * @param jLocale_ Java <code>Locale</code> this will serve as a proxy for
	 * 
	 * @param localeID_ The Windows-based locale ID of the specified <code>Locale</code>
	 */
	private LocaleInfo(Locale jLocale_, int localeID_) {
		// The caller supplies the ID, so getLocaleID returns it without a reverse lookup. A later
		// reverse lookup would not always give the same value; for example 0x0c0a maps to es-ES,
		// which maps back to 0x040a.
		jLocale = jLocale_;
		localeID = localeID_;
		haveLocaleID = true;
		dateInfo = null;
		symbolInfo = null;
		decFmt = null;
	}
	
	/**
	 * Sets the <code>LocaleInfo</code> up the represent the specified locale. 
	 * 
	 * @param dwLCIS Windows-based locale ID (LCID)
	 * 
	 * @throws IllegalArgumentException If <code>dwLCIS</code> is not recognized
	 *                                  
	 * @see #getInstance(int)
	 */
	private void setLocaleID(int dwLCIS) throws IllegalArgumentException {
		// Convert first. If the LCID is unknown, the exception leaves the object exactly as it
		// was: the old locale, ID and caches are all kept.
		jLocale = convertLCIDToJavaLocale(dwLCIS);
        localeID = dwLCIS;
		haveLocaleID = true;
		// All three caches depend on jLocale. Clearing them makes the next getter rebuild them for
		// the new locale instead of returning data from the old one.
		dateInfo = null;		// Cached values no longer describe the locale
		symbolInfo = null;		// information represented (a recalculation
		decFmt = null;			// is forced if they are used)
	}
	
	/**
	 * Creates a new <code>LocaleInfo</code> representing cultural 
	 * information for the default (currently active) locale of this 
	 * instance of the virtual machine.
	 * 
	 * @return <code>LocaleInfo</code> representing cultural 
	 *         information for the default (currently active) locale
	 * 
	 * @see Locale#getDefault()
	 */
	public static LocaleInfo getInstance() {
		Locale jLocale = Locale.getDefault();
		return new LocaleInfo(jLocale);
	}
	
	/**
	 * Creates a new <code>LocaleInfo</code> object representing cultural 
	 * information for the specified locale.
	 * 
	 * @param jLocale_ <code>Locale</code> that this object is a proxy for
	 * 
	 * @return A new <code>LocaleInfo</code> object representing cultural internationalization 
	 *         information for the locale represented by <code>jLocale_</code>
	 * 
	 * @see Locale
	 */
	public static LocaleInfo getInstance(Locale jLocale_) {
		return new LocaleInfo(jLocale_);
	}
	
	/**
	 * Creates a new <code>LocaleInfo</code> object representing cultural 
     * information for the Windows-based locale ID.
	 * 
	 * @param lcid Windows-based locale ID (LCID) for the locale
	 * 
	 * @return A new <code>LocaleInfo</code> object representing cultural internationalization 
     *         information for the locale with Windows-based LCID <code>lcid</code>
	 * 
	 * @throws IllegalArgumentException If <code>lcid</code> is not recognized
	 * 
	 * @see Locale
	 */
	public static LocaleInfo getInstance(int lcid) throws IllegalArgumentException {
		// The LCID is converted before the constructor runs. An unknown ID throws
		// IllegalArgumentException and no object is created.
		Locale jLocale = convertLCIDToJavaLocale(lcid);
		return new LocaleInfo(jLocale, lcid);
	}
	
	/**
	 * Returns the short date format format string associated with this locale
	 * in the short date format. For example, for the <code>en-US</code>
	 * (United States) locale, this string would be {@code M/d/yy}. The
	 * syntax/semantics of the string are as specified by <code>SimpleDateFormat</code>
	 * used in the manner of <code>DateFormat.getDateInstance(DateFormat.SHORT, ...)</code>
	 * 
	 * @return The short date format pattern
	 * 
	 * @throws UnsupportedOperationException
	 *         If the date format string cannot be determined
	 */
	public String getShortDateFormatString()
		throws UnsupportedOperationException {
		// Get date format string, if necessary
		if (dateInfo == null) {
			// The factory's result is only cached if the cast succeeds. On failure dateInfo stays
			// null, so each later call tries again and throws again.
			try {
				dateInfo = (SimpleDateFormat) (DateFormat.getDateInstance(
												DateFormat.SHORT, jLocale));
			} catch (ClassCastException  exc) {
				// The ClassCastException is turned into the exception this method declares, so
				// callers only need to handle one exception type.
				throw new UnsupportedOperationException("Unable to get the date format string for the locale " + jLocale.toString() + ".");
			}
		}
		
		// Return it
		return dateInfo.toPattern();
	}
	
    /**
     * Returns the decimal point character associated with this locale.
     * 
     * @return The decimal point character
     */
    public char getDecimalSeparator() {
    	// symbolInfo is shared with getGroupingSeparator and getCurrencySymbol. Whichever of these
    	// runs first builds it for all three.
    	if (symbolInfo == null) {
    		symbolInfo = new DecimalFormatSymbols(jLocale);
    	}
    	return symbolInfo.getDecimalSeparator();
    }
    
    /**
     * Returns the grouping separator character (thousands separator) associated with this locale.
     * 
     * @return The grouping separator character
     */
    public char getGroupingSeparator() {
    	if (symbolInfo == null) {
    		symbolInfo = new DecimalFormatSymbols(jLocale);
    	}
    	return symbolInfo.getGroupingSeparator();
    }
    
    /**
     * Returns the decimal point character associated with this locale.
     * 
     * @return The decimal point character
     */
    public String getDecimalSeparatorString() {
    	// Returns a one-character string, for example "." or ",".
    	return (new Character(getDecimalSeparator())).toString();
    }
    
    /**
     * Returns the grouping separator character (thousands separator) associated with this locale.
     * 
     * @return The grouping separator character
     */
    public String getGroupingSeparatorString() {
    	return (new Character(getGroupingSeparator())).toString();
    }

    /**
     * Returns the list separator of this locale: ";" where the decimal separator is a comma,
     * "," otherwise.
     *
     * @return The list separator
     */
    public String getListSeparator() {
    	return (getDecimalSeparator() == ',') ? ";" : ",";
    }

    /**
     * Resolves the "units" preference to the measurement units to use for this locale: the
     * default setting ("0", empty or null) becomes inches ("1") for the United States and
     * centimeters ("2") elsewhere; any other setting is returned as it is.
     *
     * @param units The value of the "units" preference
     * @return The measurement units code
     */
    public String resolveMeasurementUnits(String units) {
    	if (units == null || units.length() == 0 || units.equals("0")) {
    		return "US".equals(jLocale.getCountry()) ? "1" : "2";
    	}
    	return units;
    }
    
	/**
     * Caches the decimal formatting information for the current locale.
     * 
     * @throws UnsupportedOperationException If the format cannot be handled
     */
    private void cacheDecimalFormat() throws UnsupportedOperationException {
    	// A currency instance is requested, not a plain number instance. Its positive prefix or
    	// suffix then contains the currency symbol, which getCurrencySymbolPosition searches for.
    	if (decFmt == null) {
    		NumberFormat numFmt = NumberFormat.getCurrencyInstance(jLocale);
    		
    		// Only a DecimalFormat exposes a pattern and prefix/suffix. Any other NumberFormat
    		// subclass is rejected, and decFmt stays null, so later calls try again.
    		if (numFmt instanceof DecimalFormat) {
    			decFmt = (DecimalFormat) numFmt;
    		} else {
    			throw new UnsupportedOperationException("Unable to get decimal format information for the locale " + jLocale.toString() + ".");
    		}
    	}
    }
    
    /**
     * Returns the currency format pattern string associated with this locale
     * 
     * @return The string pattern
     * 
     * @throws UnsupportedOperationException
     *         If the number format pattern string cannot be determined
     */
    public String getCurrencyFormatString() throws UnsupportedOperationException {
    	// When this returns normally, decFmt is non-null. When it throws, the next line is never
    	// reached.
    	cacheDecimalFormat();		// decFmt is already cached, if this returned
    	return decFmt.toPattern();
    }
    
    /**
     * Returns the currency symbol associated with this locale
     * 
     * @return The currency symbol
     */
    public String getCurrencySymbol() {
    	if (symbolInfo == null) {
    		symbolInfo = new DecimalFormatSymbols(jLocale);
    	}
    	return symbolInfo.getCurrencySymbol();
    }
    
    /**
     * 
     * Returns the currency symbol's position in the number associated with 
     * this locale. Note that this does <em>not</em> return a formatting
     * position
     * 
     * @return The currency symbol's position 
     * 
     * @throws UnsupportedOperationException
     *         If the number format pattern string cannot be determined
     */
    public int getCurrencySymbolPosition() throws UnsupportedOperationException {
    	// The currency symbol is taken from decFmt's own symbols, not from symbolInfo, so it
    	// matches the text actually stored in the prefix and suffix.
    	cacheDecimalFormat();
    	DecimalFormatSymbols symbols = decFmt.getDecimalFormatSymbols();
    	
    	// First check for a prefix
    	String currSymbol = symbols.getCurrencySymbol();
    	// Only the positive prefix and suffix are checked. A negative pattern that places the
    	// symbol differently does not affect the result.
    	String prefix = decFmt.getPositivePrefix();
    	int prefixLen = prefix.length();
    	// The first occurrence is used. An empty currency symbol is found at index 0, which gives
    	// a left position.
    	int symbolPos = prefix.indexOf(currSymbol);
    	
    	// The prefix is checked before the suffix. A symbol that appears in both is reported as
    	// left.
    	if (symbolPos >= 0) {
    		// Symbol found; determine prefix type
    		int mustBeCharPos = symbolPos + currSymbol.length();
    		
    		// Example: prefix "X " with symbol "X" gives mustBeCharPos 1, which is less than the
    		// length 2, and charAt(1) is a space, so the result is LEFT_SPACE. With prefix "X" the
    		// bound check fails and the result is LEFT.
    		if ((mustBeCharPos < prefixLen)
          	    && (prefix.charAt(mustBeCharPos) == ' ')) {
    			// There's a space on the prefix's right side
    			return GRID_NUMBER_CURRENCY_POSITION_LEFT_SPACE;
    		} else {
    			return GRID_NUMBER_CURRENCY_POSITION_LEFT;
    		}
    	}
    	
    	// No prefix; must be a suffix
    	String suffix = decFmt.getPositiveSuffix();
    	int suffixLen = suffix.length();
    	// The symbol was not found in the prefix, so the suffix is searched next.
    	symbolPos = suffix.indexOf(currSymbol);
    	
    	if (symbolPos >= 0) {
    		// Example: suffix " X" gives symbolPos 1, and charAt(0) is a space, so the result is
    		// RIGHT_SPACE. With suffix "X", symbolPos is 0 and the check stops there, giving
    		// RIGHT.
    		if ((symbolPos > 0)
    			&& (suffix.charAt(symbolPos - 1) == ' ')) {
    			// There's a space befor the suffix
    			return GRID_NUMBER_CURRENCY_POSITION_RIGHT_SPACE;
    		} else {
    			return GRID_NUMBER_CURRENCY_POSITION_RIGHT;
    		}
    	}
    	
    	// This is supposed to be unreachable (the symbol should be somewhere); but...
    	return GRID_NUMBER_CURRENCY_POSITION_LEFT;
    }
	
	/**
	 * Returns the <code>Locale</code> for which this <code>LocaleInfo</code> 
	 * is a proxy.
	 * 
	 * @return The <code>Locale</code> for which this <code>LocaleInfo</code> is
	 *         a proxy
	 * 
	 * @see #getInstance(Locale)                                  
	 */
	public Locale getLocale() {
		return jLocale;
	}
	
	/**
	 * Retrieves the Windows-based locale ID (LCID) for the represented locale
	 * 
	 * @return The Windows-based locale ID (LCID) for the represented locale
	 * 
	 * @throws UnsupportedOperationException
	 *         If the locale ID cannot be determined (e.g., the represented <code>Locale</code>
	 *         is supported by Java but not Windows)             
	 */
	public int getLocaleID() throws UnsupportedOperationException {
		// This is true when the object was built from an LCID, or after an earlier successful
		// conversion.
		if (haveLocaleID) {
			return localeID;
		}
		
		// Try conversion
		try {
			// Only the language and country of jLocale are used. A locale whose language is known
			// but whose country is not still gets that language's default ID; only an unknown
			// language fails.
			localeID = convertJavaLocaleToLCID(jLocale);
		} catch (IllegalArgumentException exc) {
			throw new UnsupportedOperationException("Cannot find Windows-based locale ID corresponding to Java Locale " + jLocale.toString() + ".");
		}
		
		// The flag is set only after a successful conversion. A failed lookup is not remembered,
		// so it is tried again on every call.
		haveLocaleID = true;
		return localeID;
	}
	
	/**
	 * Creates and returns the <code>Locale</code> which corresponds to the 
	 * specified and Windows-based locale ID (LCID). Note that many Windows LCIDs do 
	 * not have a Java equivalent; thus this function does not cover all of them.
	 * 
	 * @param lcid Windows-based locale ID (LCID) to create a <code>Locale</code>
	 *             object for
	 * 
	 * @return The <code>Locale</code> corresponding to <code>lcid</code>
	 * 
	 * @throws IllegalArgumentException If <code>lcid</code> corresponds to a
	 *                                  Windows locale lacking a Java equivalent
	 *                                  or does not correspond to a Windows
	 *                                  locale
	 * 
	 * @see #convertJavaLocaleToLCID(Locale)
	 */
	public static Locale convertLCIDToJavaLocale(int lcid) throws IllegalArgumentException {
		Locale thisLocale;
		
		// Some Java locales appear under several IDs here. For example, 0x040a and 0x0c0a both
		// give es-ES, and 0x081a and 0x0c1a both give sr-SR. Converting such an ID to a Locale and
		// back can therefore return a different ID.
		switch (lcid) {
			case 0x0401:
				thisLocale = new Locale("ar", "SA");
				break;
			case 0x0402:
				thisLocale = new Locale("bg", "BG");
				break;
			case 0x0403:
				thisLocale = new Locale("ca", "ES");
				break;
			case 0x0404:
				thisLocale = new Locale("zh", "TW");
				break;
			case 0x0405:
				thisLocale = new Locale("cs", "CZ");
				break;
			case 0x0406:
				thisLocale = new Locale("da", "DK");
				break;
			case 0x0407:
				thisLocale = new Locale("de", "DE");
				break;
			case 0x0408:
				thisLocale = new Locale("el", "GR");
				break;
			case 0x0409:
				thisLocale = new Locale("en", "US");
				break;
			case 0x040a:
				thisLocale = new Locale("es", "ES");
				break;
			case 0x040b:
				thisLocale = new Locale("fi", "FI");
				break;
			case 0x040c:
				thisLocale = new Locale("fr", "FR");
				break;
			case 0x040d:
				thisLocale = new Locale("he", "IL");
				break;
			case 0x040e:
				thisLocale = new Locale("hu", "HU");
				break;
			case 0x040f:
				thisLocale = new Locale("is", "IS");
				break;
			case 0x0410:
				thisLocale = new Locale("it", "IT");
				break;
			case 0x0411:
				thisLocale = new Locale("ja", "JP");
				break;
			case 0x0412:
				thisLocale = new Locale("ko", "KR");
				break;
			case 0x0413:
				thisLocale = new Locale("nl", "NL");
				break;
			case 0x0414:
				thisLocale = new Locale("no", "NO");
				break;
			case 0x0415:
				thisLocale = new Locale("pl", "PL");
				break;
			case 0x0416:
				thisLocale = new Locale("pt", "BR");
				break;
			case 0x0417:
				thisLocale = new Locale("rh", "RH");
				break;
			case 0x0418:
				thisLocale = new Locale("ro", "RO");
				break;
			case 0x0419:
				thisLocale = new Locale("ru", "RU");
				break;
			case 0x041a:
				thisLocale = new Locale("hr", "HR");
				break;
			case 0x041b:
				thisLocale = new Locale("sk", "SK");
				break;
			case 0x041c:
				thisLocale = new Locale("sq", "AL");
				break;
			case 0x041d:
				thisLocale = new Locale("sv", "SE");
				break;
			case 0x041e:
				thisLocale = new Locale("th", "TH");
				break;
			case 0x041f:
				thisLocale = new Locale("tr", "TR");
				break;
			case 0x0420:
				thisLocale = new Locale("ur", "UR");
				break;
			case 0x0421:
				thisLocale = new Locale("id", "ID");
				break;
			case 0x0422:
				thisLocale = new Locale("uk", "UA");
				break;
			case 0x0423:
				thisLocale = new Locale("be", "BY");
				break;
			case 0x0424:
				thisLocale = new Locale("sl", "SI");
				break;
			case 0x0425:
				thisLocale = new Locale("et", "EE");
				break;
			case 0x0426:
				thisLocale = new Locale("lv", "LV");
				break;
			case 0x0427:
				thisLocale = new Locale("lt", "LT");
				break;
			case 0x0429:
				thisLocale = new Locale("ir", "IR");
				break;
			case 0x042a:
				thisLocale = new Locale("vi", "VN");
				break;
			case 0x0801:
				thisLocale = new Locale("ar", "IQ");
				break;
			case 0x0804:
				thisLocale = new Locale("zh", "CN");
				break;
			case 0x0807:
				thisLocale = new Locale("de", "CH");
				break;
			case 0x0809:
				thisLocale = new Locale("en", "GB");
				break;
			case 0x080a:
				thisLocale = new Locale("es", "MX");
				break;
			case 0x080c:
				thisLocale = new Locale("fr", "BE");
				break;
			case 0x0810:
				thisLocale = new Locale("it", "CH");
				break;
			case 0x0812:
				thisLocale = new Locale("ko", "KR");
				break;
			case 0x0813:
				thisLocale = new Locale("nl", "BE");
				break;
			case 0x0814:
				thisLocale = new Locale("no", "NO");
				break;
			case 0x0816:
				thisLocale = new Locale("pt", "PT");
				break;
			case 0x0818:
				thisLocale = new Locale("ro", "MD");
				break;
			case 0x0819:
				thisLocale = new Locale("ru", "MD");
				break;
			case 0x081a:
				thisLocale = new Locale("sr", "SR");
				break;
			case 0x081d:
				thisLocale = new Locale("sv", "FI");
				break;
			case 0x0c01:
				thisLocale = new Locale("ar", "EG");
				break;
			case 0x0c04:
				thisLocale = new Locale("zh", "HK");
				break;
			case 0x0c07:
				thisLocale = new Locale("de", "AT");
				break;
			case 0x0c09:
				thisLocale = new Locale("en", "AU");
				break;
			case 0x0c0a:
				thisLocale = new Locale("es", "ES");
				break;
			case 0x0c0c:
				thisLocale = new Locale("fr", "CA");
				break;
			case 0x0c1a:
				thisLocale = new Locale("sr", "SR");
				break;
			case 0x1001:
				thisLocale = new Locale("ar", "LY");
				break;
			case 0x1004:
				thisLocale = new Locale("zh", "SG");
				break;
			case 0x1007:
				thisLocale = new Locale("de", "LU");
				break;
			case 0x1009:
				thisLocale = new Locale("en", "CA");
				break;
			case 0x100a:
				thisLocale = new Locale("es", "GT");
				break;
			case 0x100c:
				thisLocale = new Locale("fr", "CH");
				break;
			case 0x1401:
				thisLocale = new Locale("ar", "DZ");
				break;
			case 0x1404:
				thisLocale = new Locale("zh", "MO");
				break;
			case 0x1407:
				thisLocale = new Locale("de", "LI");
				break;
			case 0x1409:
				thisLocale = new Locale("en", "NZ");
				break;
			case 0x140a:
				thisLocale = new Locale("es", "CR");
				break;
			case 0x140c:
				thisLocale = new Locale("fr", "LU");
				break;
			case 0x1801:
				thisLocale = new Locale("ar", "MA");
				break;
			case 0x1809:
				thisLocale = new Locale("en", "IE");
				break;
			case 0x180a:
				thisLocale = new Locale("es", "PA");
				break;
			case 0x180c:
				thisLocale = new Locale("fr", "MC");
				break;
			case 0x1c01:
				thisLocale = new Locale("ar", "TN");
				break;
			case 0x1c09:
				thisLocale = new Locale("en", "ZA");
				break;
			case 0x1c0a:
				thisLocale = new Locale("es", "DO");
				break;
			case 0x2001:
				thisLocale = new Locale("ar", "OM");
				break;
			case 0x2009:
				thisLocale = new Locale("en", "JM");
				break;
			case 0x200a:
				thisLocale = new Locale("es", "VE");
				break;
			case 0x2401:
				thisLocale = new Locale("ar", "YE");
				break;
			case 0x2409:
				thisLocale = new Locale("en", "KY");
				break;
			case 0x240a:
				thisLocale = new Locale("es", "CO");
				break;
			case 0x2801:
				thisLocale = new Locale("ar", "SY");
				break;
			case 0x2809:
				thisLocale = new Locale("en", "BZ");
				break;
			case 0x280a:
				thisLocale = new Locale("es", "PE");
				break;
			case 0x2c01:
				thisLocale = new Locale("ar", "JO");
				break;
			case 0x2c09:
				thisLocale = new Locale("en", "TT");
				break;
			case 0x2c0a:
				thisLocale = new Locale("es", "AR");
				break;
			case 0x3001:
				thisLocale = new Locale("ar", "LB");
				break;
			case 0x3009:
				thisLocale = new Locale("en", "ZW");
				break;
			case 0x300a:
				thisLocale = new Locale("es", "EC");
				break;
			case 0x3401:
				thisLocale = new Locale("ar", "KW");
				break;
			case 0x3409:
				thisLocale = new Locale("en", "PH");
				break;
			case 0x340a:
				thisLocale = new Locale("es", "CL");
				break;
			case 0x3801:
				thisLocale = new Locale("ar", "AE");
				break;
			case 0x380a:
				thisLocale = new Locale("es", "UY");
				break;
			case 0x3c01:
				thisLocale = new Locale("ar", "BH");
				break;
			case 0x3c0a:
				thisLocale = new Locale("es", "PY");
				break;
			case 0x4001:
				thisLocale = new Locale("ar", "QA");
				break;
			case 0x400a:
				thisLocale = new Locale("es", "BO");
				break;
			case 0x440a:
				thisLocale = new Locale("es", "SV");
				break;
			case 0x480a:
				thisLocale = new Locale("es", "HN");
				break;
			case 0x4c0a:
				thisLocale = new Locale("es", "NI");
				break;
			case 0x500a:
				thisLocale = new Locale("es", "PR");
				break;
			// Any value not listed, including 0 and negative numbers, ends up here.
			default:
				// Unknown LCID, unless locales.xml configures it
				thisLocale = configuredLocales.get(Integer.valueOf(lcid));
				if (thisLocale == null) {
					throw new IllegalArgumentException("Cannot find Java Locale corresponding to Windows-based locale ID " + lcid + ".");
				}
		}
			
		return thisLocale;
	}
	
	/**
	 * Retrieves the Windows-based locale ID (LCID) which corresponds to the 
     * specified Java <code>Locale</code>. Note that many Java <code>Locales</code>
     * do not have a Windows equivalent; thus this function does not cover all of them.
	 * 
	 *    @param jLocale <code>Locale</code> object for which to retrieve the 
     *                   Windows-based locale ID (LCID)
	 * 
	 * @return Windows-based locale ID (LCID) corresponding to <code>jLocale</code>
	 * 
	 * @throws IllegalArgumentException If <code>jLocale</code> corresponds to a
	 *                                  Java locale lacking a Windows equivalent
	 *                                  or does not correspond to a Java
	 *                                  locale
	 * 
	 * @see #convertLCIDToJavaLocale(int)
	 */
	public static int convertJavaLocaleToLCID(Locale jLocale) throws IllegalArgumentException {
		// Get language and country
		String lang = jLocale.getLanguage();
		// Only the language and country are read. Variant and script are ignored, so two locales
		// that differ only in variant get the same ID.
		String cntry = jLocale.getCountry();
		int localeID;
		
		// Matching is case-insensitive, so "EN" and "us" match the same way as "en" and "US".
		if (lang.equalsIgnoreCase("en")) {
			if (cntry.equalsIgnoreCase("US")) {
				localeID = 0x0409;
			} else if (cntry.equalsIgnoreCase("GB")) {
				localeID = 0x0809;
			} else if (cntry.equalsIgnoreCase("AU")) {
				localeID = 0x0c09;
			} else if (cntry.equalsIgnoreCase("CA")) {
				localeID = 0x1009;
			} else if (cntry.equalsIgnoreCase("NZ")) {
				localeID = 0x1409;
			} else if (cntry.equalsIgnoreCase("IE")) {
				localeID = 0x1809;
			} else if (cntry.equalsIgnoreCase("ZA")) {
				localeID = 0x1c09;
			} else if (cntry.equalsIgnoreCase("JM")) {
				localeID = 0x2009;
			} else if (cntry.equalsIgnoreCase("KY")) {
				localeID = 0x2409;
			} else if (cntry.equalsIgnoreCase("BZ")) {
				localeID = 0x2809;
			} else if (cntry.equalsIgnoreCase("TT")) {
				localeID = 0x2c09;
			} else if (cntry.equalsIgnoreCase("ZW")) {
				localeID = 0x3009;
			} else if (cntry.equalsIgnoreCase("PH")) {
				localeID = 0x3409;
			} else {
				// An English locale with an unlisted or empty country maps to the same ID as
				// en-US.
				localeID = 0x0409;		// Default
			}
		} else if (lang.equalsIgnoreCase("es")) {
			if (cntry.equalsIgnoreCase("ES")) {
				localeID = 0x040a;
			} else if (cntry.equalsIgnoreCase("MX")) {
				localeID = 0x080a;
			} else if (cntry.equalsIgnoreCase("ES")) {
				localeID = 0x0c0a;
			} else if (cntry.equalsIgnoreCase("GT")) {
				localeID = 0x100a;
			} else if (cntry.equalsIgnoreCase("CR")) {
				localeID = 0x140a;
			} else if (cntry.equalsIgnoreCase("PA")) {
				localeID = 0x180a;
			} else if (cntry.equalsIgnoreCase("DO")) {
				localeID = 0x1c0a;
			} else if (cntry.equalsIgnoreCase("VE")) {
				localeID = 0x200a;
			} else if (cntry.equalsIgnoreCase("CO")) {
				localeID = 0x240a;
			} else if (cntry.equalsIgnoreCase("PE")) {
				localeID = 0x280a;
			} else if (cntry.equalsIgnoreCase("AR")) {
				localeID = 0x2c0a;
			} else if (cntry.equalsIgnoreCase("EC")) {
				localeID = 0x300a;
			} else if (cntry.equalsIgnoreCase("CL")) {
				localeID = 0x340a;
			} else if (cntry.equalsIgnoreCase("UY")) {
				localeID = 0x380a;
			} else if (cntry.equalsIgnoreCase("PY")) {
				localeID = 0x3c0a;
			} else if (cntry.equalsIgnoreCase("BO")) {
				localeID = 0x400a;
			} else if (cntry.equalsIgnoreCase("SV")) {
				localeID = 0x440a;
			} else if (cntry.equalsIgnoreCase("HN")) {
				localeID = 0x480a;
			} else if (cntry.equalsIgnoreCase("NI")) {
				localeID = 0x4c0a;
			} else if (cntry.equalsIgnoreCase("PR")) {
				localeID = 0x500a;
			} else {
				// A Spanish locale with an unlisted or empty country maps to the same ID as es-ES.
				localeID = 0x040a;		// Default
			}
		} else if (lang.equalsIgnoreCase("de")) {
			if (cntry.equalsIgnoreCase("DE")) {
				localeID = 0x0407;
			} else if (cntry.equalsIgnoreCase("CH")) {
				localeID = 0x0807;
			} else if (cntry.equalsIgnoreCase("AT")) {
				localeID = 0x0c07;
			} else if (cntry.equalsIgnoreCase("LU")) {
				localeID = 0x1007;
			} else if (cntry.equalsIgnoreCase("LI")) {
				localeID = 0x1407;
			} else {
				localeID = 0x0407;		// Default
			}
		} else if (lang.equalsIgnoreCase("fr")) {
			if (cntry.equalsIgnoreCase("FR")) {
				localeID = 0x040c;
			} else if (cntry.equalsIgnoreCase("BE")) {
				localeID = 0x080c;
			} else if (cntry.equalsIgnoreCase("CA")) {
				localeID = 0x0c0c;
			} else if (cntry.equalsIgnoreCase("CH")) {
				localeID = 0x100c;
			} else if (cntry.equalsIgnoreCase("LU")) {
				localeID = 0x140c;
			} else if (cntry.equalsIgnoreCase("MC")) {
				localeID = 0x180c;
			} else {
				localeID = 0x040c;		// Default
			}
		} else if (lang.equalsIgnoreCase("it")) {
			if (cntry.equalsIgnoreCase("IT")) {
				localeID = 0x0410;
			} else if (cntry.equalsIgnoreCase("CH")) {
				localeID = 0x0810;
			} else {
				localeID = 0x0410;		// Default
			}
		} else if (lang.equalsIgnoreCase("sv")) {
			if (cntry.equalsIgnoreCase("SE")) {
				localeID = 0x041d;
			} else if (cntry.equalsIgnoreCase("FI")) {
				localeID = 0x081d;
			} else {
				localeID = 0x041d;		// Default
			}
		} else if (lang.equalsIgnoreCase("pt")) {
			if (cntry.equalsIgnoreCase("BR")) {
				localeID = 0x0416;
			} else if (cntry.equalsIgnoreCase("PT")) {
				localeID = 0x0816;
			} else {
				// For Portuguese the fallback is the pt-PT ID, not the first branch tested.
				localeID = 0x0816;		// Default
			}
		} else if (lang.equalsIgnoreCase("ja")) {
			// Japanese and Korean ignore the country, so every ja or ko locale gets a single ID.
			localeID = 0x0411;
		} else if (lang.equalsIgnoreCase("ko")) {
			localeID = 0x0412;
		} else if (lang.equalsIgnoreCase("zh")) {
			if (cntry.equalsIgnoreCase("TW")) {
				localeID = 0x0404;
			} else if (cntry.equalsIgnoreCase("CN")) {
				localeID = 0x0804;
			} else if (cntry.equalsIgnoreCase("HK")) {
				localeID = 0x0c04;
			} else if (cntry.equalsIgnoreCase("SG")) {
				localeID = 0x1004;
			} else if (cntry.equalsIgnoreCase("MO")) {
				localeID = 0x1404;
			} else {
				// A Chinese locale with an unlisted or empty country gets the zh-CN ID.
				localeID = 0x0804;		// Default
			}
		} else if (lang.equalsIgnoreCase("da")) {
			localeID = 0x0406;
		} else if (lang.equalsIgnoreCase("el")) {
			localeID = 0x0408;
		} else if (lang.equalsIgnoreCase("ar")) {
			if (cntry.equalsIgnoreCase("SA")) {
				localeID = 0x0401;
			} else if (cntry.equalsIgnoreCase("IQ")) {
				localeID = 0x0801;
			} else if (cntry.equalsIgnoreCase("EG")) {
				localeID = 0x0c01;
			} else if (cntry.equalsIgnoreCase("LY")) {
				localeID = 0x1001;
			} else if (cntry.equalsIgnoreCase("DZ")) {
				localeID = 0x1401;
			} else if (cntry.equalsIgnoreCase("MA")) {
				localeID = 0x1801;
			} else if (cntry.equalsIgnoreCase("TN")) {
				localeID = 0x1c01;
			} else if (cntry.equalsIgnoreCase("OM")) {
				localeID = 0x2001;
			} else if (cntry.equalsIgnoreCase("YE")) {
				localeID = 0x2401;
			} else if (cntry.equalsIgnoreCase("SY")) {
				localeID = 0x2801;
			} else if (cntry.equalsIgnoreCase("JO")) {
				localeID = 0x2c01;
			} else if (cntry.equalsIgnoreCase("LB")) {
				localeID = 0x3001;
			} else if (cntry.equalsIgnoreCase("KW")) {
				localeID = 0x3401;
			} else if (cntry.equalsIgnoreCase("AE")) {
				localeID = 0x3801;
			} else if (cntry.equalsIgnoreCase("BH")) {
				localeID = 0x3c01;
			} else if (cntry.equalsIgnoreCase("QA")) {
				localeID = 0x4001;
			} else {
				// An Arabic locale with an unlisted or empty country gets the ar-SA ID.
				localeID = 0x0401;		// Default
			}
		} else if (lang.equalsIgnoreCase("fi")) {
			localeID = 0x040b;
		} else if (lang.equalsIgnoreCase("he")) {
			localeID = 0x040d;
		} else if (lang.equalsIgnoreCase("hu")) {
			localeID = 0x040e;
		} else if (lang.equalsIgnoreCase("is")) {
			localeID = 0x040f;
		} else if (lang.equalsIgnoreCase("nl")) {
			if (cntry.equalsIgnoreCase("NL")) {
				localeID = 0x0413;
			} else if (cntry.equalsIgnoreCase("BE")) {
				localeID = 0x0813;
			} else {
				localeID = 0x0413;
			}
		} else if (lang.equalsIgnoreCase("no")) {
			localeID = 0x0414;
		} else if (lang.equalsIgnoreCase("pl")) {
			localeID = 0x0415;
		} else if (lang.equalsIgnoreCase("rh")) {
			localeID = 0x0417;
		} else if (lang.equalsIgnoreCase("ro")) {
			if (cntry.equalsIgnoreCase("RO")) {
				localeID = 0x0418;
			} else if (cntry.equalsIgnoreCase("MD")) {
				localeID = 0x0818;
			} else {
				localeID = 0x0418;
			}
		} else if (lang.equalsIgnoreCase("ru")) {
			if (cntry.equalsIgnoreCase("RU")) {
				localeID = 0x0419;
			} else if (cntry.equalsIgnoreCase("MD")) {
				localeID = 0x0819;
			} else {
				localeID = 0x0419;
			}
		} else if (lang.equalsIgnoreCase("hr")) {
			localeID = 0x041a;
		} else if (lang.equalsIgnoreCase("sr")) {
			// Serbian always gets 0x081a, even though 0x0c1a also converts to sr-SR.
			localeID = 0x081a;
		} else if (lang.equalsIgnoreCase("sk")) {
			localeID = 0x041b;
		} else if (lang.equalsIgnoreCase("sq")) {
			localeID = 0x041c;
		} else if (lang.equalsIgnoreCase("th")) {
			localeID = 0x041e;
		} else if (lang.equalsIgnoreCase("tr")) {
			localeID = 0x041f;
		} else if (lang.equalsIgnoreCase("ur")) {
			localeID = 0x0420;
		} else if (lang.equalsIgnoreCase("id")) {
			localeID = 0x0421;
		} else if (lang.equalsIgnoreCase("uk")) {
			localeID = 0x0422;
		} else if (lang.equalsIgnoreCase("be")) {
			localeID = 0x0423;
		} else if (lang.equalsIgnoreCase("sl")) {
			localeID = 0x0424;
		} else if (lang.equalsIgnoreCase("et")) {
			localeID = 0x0425;
		} else if (lang.equalsIgnoreCase("lv")) {
			localeID = 0x0426;
		} else if (lang.equalsIgnoreCase("lt")) {
			localeID = 0x0427;
		} else if (lang.equalsIgnoreCase("ir")) {
			localeID = 0x0429;
		} else if (lang.equalsIgnoreCase("vi")) {
			localeID = 0x042a;
		} else if (lang.equalsIgnoreCase("bg")) {
			localeID = 0x0402;
		} else if (lang.equalsIgnoreCase("ca")) {
			localeID = 0x0403;
		} else if (lang.equalsIgnoreCase("cs")) {
			localeID = 0x0405;
		} else {
			// Unknown language, unless locales.xml configures it (same language and country)
			for (Map.Entry<Integer, Locale> configured : configuredLocales.entrySet()) {
				if (configured.getValue().getLanguage().equalsIgnoreCase(lang) && configured.getValue().getCountry().equalsIgnoreCase(cntry)) {
					return configured.getKey().intValue();
				}
			}
			throw new IllegalArgumentException("Cannot find Windows-based locale ID corresponding to Java Locale " + jLocale.toString() + ".");
		}
		
		// This point is reached only when the language matched one of the branches above; every
		// other language throws before getting here.
		return localeID;
	}
	

	/**
	 * Reads an HTTP Accept-Language header ("fr-CH, fr;q=0.9, en;q=0.8, *;q=0.5") into locales,
	 * most preferred first; "*" and entries with q=0 are left out. A null or empty header gives
	 * an empty array.
	 */
	public static Locale[] parseAcceptLanguage(String acceptLanguage) {
		if (acceptLanguage == null || acceptLanguage.trim().length() == 0) {
			return new Locale[0];
		}
		java.util.List<Locale.LanguageRange> ranges;
		try {
			ranges = Locale.LanguageRange.parse(acceptLanguage);
		} catch (IllegalArgumentException e) {
			return new Locale[0];
		}
		java.util.List<Locale> locales = new java.util.ArrayList<Locale>();
		for (Locale.LanguageRange range : ranges) {
			if (range.getWeight() > 0 && !range.getRange().startsWith("*")) {
				locales.add(Locale.forLanguageTag(range.getRange()));
			}
		}
		return locales.toArray(new Locale[locales.size()]);
	}

	/**
	 * The supported locale that best fits the requested ones, taken in order: the first with the
	 * same language and country, else the first with the same language; when none fits, the first
	 * supported locale (or the first requested one when nothing is supported).
	 */
	public static Locale findBestSupportedLocale(Locale[] requested, Locale[] supported) {
		if (requested != null && supported != null) {
			for (Locale want : requested) {
				for (Locale have : supported) {
					if (have.getLanguage().equals(want.getLanguage()) && have.getCountry().equals(want.getCountry())) {
						return have;
					}
				}
			}
			for (Locale want : requested) {
				for (Locale have : supported) {
					if (have.getLanguage().equals(want.getLanguage())) {
						return have;
					}
				}
			}
		}
		if (supported != null && supported.length > 0) {
			return supported[0];
		}
		return (requested != null && requested.length > 0) ? requested[0] : null;
	}
}
