/*
 * Holds one Java locale together with a resolution number and a feature flag, and converts the
 * locale to and from an LCID so it can be kept in a flat state token. setLocale normalizes every
 * non-null locale through an LCID round trip. saveState writes the LCID, the resolution and the
 * flag in that order, and restoreState and createCopy read them back in the same order.
 */
package com.ralrerix.web.objects.localization;

import com.ralrerix.utils.localization.LocaleInfo;
import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.serialization.FlatStateSerializer;
import com.ralrerix.utils.serialization.FlatStateTokenizer;
import com.ralrerix.utils.xml.SAXSupport;

import java.util.Locale;

import org.xml.sax.Attributes;

class WebLocaleImpl implements WebLocale {

    public WebLocaleImpl() {
    }

    /**
     * With a non-null locale and another WebLocaleImpl, the two locales are compared. Any other
     * argument is logged with a stack trace and then compared to the locale directly, so a bare
     * Locale can count as equal. With a null locale, only null is equal.
     */
    public boolean equals(Object obj) {
        if((obj instanceof WebLocaleImpl) && locale != null) {
            return locale.equals(((WebLocaleImpl)obj).getLocale());
        }
        if(locale != null) {
            Log.logger.logp(Level.WARNING, "com.ralrerix.web.objects.localization.WebLocaleImpl", "equals", "Please inform web team of this exception", new Exception());
            return locale.equals(obj);
        } else {
            return obj == null;
        }
    }

    /**
     * Matches equals, so a null locale hashes to 0.
     */
    public int hashCode() {
        return locale == null ? 0 : locale.hashCode();
    }

    public boolean isFeatureAvailable() {
        return featureAvailable;
    }

    /**
     * Clears the locale as well as the flag, so a later saveState writes LCID 0.
     */
    void disableFeature() {
        featureAvailable = false;
        locale = null;
    }

    public String toString() {
        return locale == null ? "" : locale.toString();
    }

    public Locale getLocale() {
        return locale;
    }

    public int getResolution() {
        return resolution;
    }

    public void setResolution(int i) {
        resolution = i;
    }

    public void setLocale(Locale l) {
        // The same reference, including both being null, needs no conversion.
        if(l == locale) {
            return;
        }
        try {
            if(l != null) {
                // The LCID round trip keeps only what an LCID can express, so two locales with the
                // same LCID end up equal here.
                locale = LocaleInfo.convertLCIDToJavaLocale(LocaleInfo.convertJavaLocaleToLCID(l));
            } else {
                locale = null;
            }
        }
        catch(IllegalArgumentException iae) {
            // A locale with no LCID mapping is replaced by the fixed LCID 1033 rather than kept as
            // given.
            locale = LocaleInfo.convertLCIDToJavaLocale(1033);
        }
    }

    /**
     * Reads the fields in the order saveState writes them: LCID, resolution, flag. A null token
     * changes nothing, and the result is true in every case.
     */
    public boolean restoreState(String token) {
        if(token != null) {
            FlatStateTokenizer tokenizer = new FlatStateTokenizer(token);
            int id = tokenizer.nextInt();
            // LCID 0 marks "no locale" in saved state, but here it leaves the current locale as it
            // was rather than clearing it.
            if(id != 0) {
                locale = LocaleInfo.convertLCIDToJavaLocale(id);
            }
            resolution = tokenizer.nextInt();
            featureAvailable = tokenizer.nextBoolean();
        }
        return true;
    }

    public boolean restoreState(SAXSupport support, String namespaceURI, String localName, String qName, Attributes attributes) {
        throw new UnsupportedOperationException("XML state restoration not supported");
    }

    public String saveState(int flags) {
        StringBuffer sb = new StringBuffer();
        saveState(sb, flags);
        return sb.toString();
    }

    public String saveState() {
        StringBuffer sb = new StringBuffer();
        saveState(sb, 1);
        return sb.toString();
    }

    /**
     * Level and flags are ignored, and the output is the flat token rather than XML.
     */
    public void saveState(StringBuffer xml, int flags, int level) throws UnsupportedOperationException {
        saveState(xml, flags);
    }

    public void saveState(StringBuffer state, int nSaveStateFlags) throws UnsupportedOperationException {
        // A null buffer is skipped without error.
        if(state == null) {
            return;
        }
        FlatStateSerializer ser = new FlatStateSerializer(state);
        // Both a null locale and one without an LCID mapping are written as 0.
        if(locale != null) {
            try {
                ser.addInt(LocaleInfo.convertJavaLocaleToLCID(locale));
            }
            catch(IllegalArgumentException iae) {
                ser.addInt(0);
            }
        } else {
            ser.addInt(0);
        }
        ser.addInt(resolution);
        ser.addBoolean(featureAvailable);
    }

    /**
     * The new instance starts with a null locale, so a saved LCID of 0 leaves the copy's locale
     * null while resolution and flag still come across.
     */
    public WebLocale createCopy() {
        WebLocale copy = new WebLocaleImpl();
        copy.restoreState(saveState());
        return copy;
    }

    private Locale locale;
    /**
     * Resolution starts at 1 and the flag at true; only disableFeature and restoreState change the
     * flag.
     */
    private int resolution = 1;
    private boolean featureAvailable = true;
}
