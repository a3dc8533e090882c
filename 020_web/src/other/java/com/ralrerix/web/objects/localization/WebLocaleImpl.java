package com.ralrerix.web.objects.localization;

import com.ralrerix.utils.localization.LocaleInfo;
import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.serialization.FlatStateSerializer;
import com.ralrerix.utils.serialization.FlatStateTokenizer;
import com.ralrerix.utils.xml.SAXSupport;

import java.util.Locale;

import org.xml.sax.Attributes;

/**
 * A default implementation of WebLocale
 */
class WebLocaleImpl implements WebLocale {
	
	private Locale locale;
	private int resolution = 1;
	// whether the localization feature is available
	private boolean featureAvailable = true;
	
	/**
	 * Get the locale
	 */
	public Locale getLocale() {
		return locale;
	}
	
	/**
	 * Set the resolution
	 * 
	 * @param res
	 */
	public void setResolution(int res) {
		// The value is not checked. The helper writes it out as lcl_rsl unchanged.
		resolution = res;
	}
	
	/**
	 * Set the locale
	 * 
	 * @param loc
	 */
	public void setLocale(Locale loc) {
		// only make an update if the locale has changed
		if (loc != locale) {
			// Round-tripping through the LCID keeps only locales that have an LCID. Any locale
			// that cannot be converted falls back to LCID 1033.
			if (loc != null) {
				try {
					// validate the locale being assigned
					locale = LocaleInfo.convertLCIDToJavaLocale(LocaleInfo.convertJavaLocaleToLCID(loc));
				} catch (IllegalArgumentException iae) {
					// English (United States)
					locale = LocaleInfo.convertLCIDToJavaLocale(1033);
				}
			} else {
				// clear the locale
				locale = null;
			}
		}
	}

	/**
	 * Get the resolution
	 */
	public int getResolution() {
		return resolution;
	}
	
	/**
	 * Is feature available
	 */
	public boolean isFeatureAvailable() {
		return featureAvailable;
	}
	
	/**
	 * Disable the feature
	 */
	void disableFeature() {
		featureAvailable = false;
		// Clearing the locale makes saveState write 0. On restore, that 0 leaves the locale
		// untouched and featureAvailable stays false.
		locale = null;
	}
	
	public String toString() {
		if (locale != null)
			return locale.toString();
		return "";
	}
	
	public boolean equals(Object object) {
		// Equality depends only on the locale, not on resolution or feature flag. This stays
		// consistent with hashCode, which also uses only the locale.
		if ((object instanceof WebLocaleImpl) && locale != null) { // normal case
			return locale.equals(((WebLocaleImpl) object).getLocale());
		} else {
			if (locale != null) {
				Log.logger.logp(Level.WARNING, "com.ralrerix.web.objects.localization.WebLocaleImpl", "equals", 
							"Please inform web team of this exception", new Exception());
				// A non-WebLocaleImpl argument is compared against the raw Locale. The result can
				// then be asymmetric with the other object's equals.
				return locale.equals(object);
			} else {
				// Two instances with null locales are not equal to each other here. Only a null
				// argument matches.
				return object == null;
			}
		}
	}
	
	public int hashCode() {
		if (locale != null) {
			return locale.hashCode();
		} else {
			return 0;
		}
	}
	
	/* (non-Javadoc)
	 * @see com.ralrerix.utils.serialization.Persistable#restoreState(java.lang.String)
	 * @see #saveState()
	 */
	public boolean restoreState(String state) {
		if (state != null) {
			// saved as lctid, resolution, featureAvailable
			FlatStateTokenizer t = new FlatStateTokenizer(state);
			int lctid = t.nextInt();
			// 0 marks "no locale", so the current locale is kept rather than reset to null.
			if (lctid != 0) {
				locale = LocaleInfo.convertLCIDToJavaLocale(lctid);
			}
			resolution = t.nextInt();
			featureAvailable = t.nextBoolean();
		}
		return true;
	}
	
	/**
	 * Restore the state using XML format; not supported
	 */
	public boolean restoreState(SAXSupport sax, String namespaceURI,
			String localName, String qName, Attributes atts) {
		throw new UnsupportedOperationException("XML state restoration not supported");
	}
	
	/**
	 * Get a string representative of this persistable class
	 * 
	 * @return the string version of save state
	 * @see #restoreState(String)
	 */
	public String saveState(int mode) {
		StringBuffer result = new StringBuffer();
		saveState(result, mode);
		return result.toString();
	}
	
	/**
	 * Get a string representative of this persistable class
	 * 
	 * @return the string version of save state
	 * @see #restoreState(String)
	 */
	public String saveState() {
		StringBuffer result = new StringBuffer();
		this.saveState(result, 1);
		return result.toString();
	}
	
	/* (non-Javadoc)
	 * @see com.ralrerix.utils.serialization.Persistable#saveState(java.lang.StringBuffer, int, int)
	 * @see #restoreState(String)
	 */
	public void saveState(StringBuffer state, int resultSpecification,
			int stateSpecification) throws UnsupportedOperationException {
		this.saveState(state, resultSpecification);
	}
	
	/**
	 * Get the state of this WebLocale
	 * @param state the StringBuffer to which the state is appended to
	 * @param resultSpecification currently ignored
	 * 
	 * @see #restoreState(String)
	 */
	public void saveState(StringBuffer state, int resultSpecification)
	throws UnsupportedOperationException {
		
		if (state != null) {
			
			FlatStateSerializer s = new FlatStateSerializer(state);
			if (locale != null) {
				try {
					s.addInt(LocaleInfo.convertJavaLocaleToLCID(locale));
				} catch (IllegalArgumentException iae) {
					// A locale with no LCID is saved as 0, so after a restore the locale is lost.
					s.addInt(0);
				}
			} else {
				s.addInt(0);
			}
			s.addInt(resolution);
			s.addBoolean(featureAvailable);
		}
	}

	public WebLocale createCopy() {
		WebLocaleImpl newLocale = new WebLocaleImpl();
		// The copy goes through the serialized form. It therefore carries the same LCID-based
		// locale, resolution and feature flag, but a locale without an LCID is not copied.
		newLocale.restoreState(this.saveState());
		return newLocale;
	}

}
