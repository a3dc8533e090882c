package com.ralrerix.web.objects.localization;

import com.ralrerix.utils.serialization.Persistable;
import com.ralrerix.utils.xml.SAXSupport;
import java.util.Locale;
import org.xml.sax.Attributes;

public interface WebLocale extends Persistable {

    public boolean isFeatureAvailable();

    public Locale getLocale();

    public int getResolution();

    public void setResolution(int i);

    /**
     * The locale is normalized by a round trip through its LCID, so the stored Locale can differ
     * from the one passed; a locale with no LCID mapping falls back to LCID 1033.
     */
    public void setLocale(Locale l);

    /**
     * Reads LCID, resolution and flag in the order saveState writes them. An LCID of 0 leaves the
     * current locale untouched rather than clearing it, and a null token changes nothing; the
     * result is always true.
     */
    public boolean restoreState(String token);

    public boolean restoreState(SAXSupport support, String namespaceURI, String localName, String qName, Attributes attributes);

    public String saveState(int flags);

    /**
     * Uses flag value 1; this class's serializer ignores the flags.
     */
    public String saveState();

    public void saveState(StringBuffer xml, int flags, int level) throws UnsupportedOperationException;

    /**
     * A locale with no LCID mapping is written as 0, so it reads back as no locale.
     */
    public void saveState(StringBuffer state, int nSaveStateFlags) throws UnsupportedOperationException;

    /**
     * The copy goes through the state string, so it gets the LCID-normalized locale and drops a
     * locale that has no LCID.
     */
    public WebLocale createCopy();
}
