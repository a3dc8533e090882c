/*
 * Represents one monitor instance whose counters are built or updated from a parsed XML response.
 * handleInst installs an InstHandler on the parser. For each cntt element at depth 1, the handler
 * finds the counter by name and creates it through createCounter when allowed. It then adds to the
 * counter the logging flags, the value with the given time and limit, and a localized name and
 * help if a locale was given. loadLocalizedInfo hands localization loading to the owning category.
 */
package com.ralrerix.web.objects.admin.monitors;

import com.ralrerix.utils.xml.AbstractHandler;
import com.ralrerix.utils.xml.AttributesXt;
import com.ralrerix.utils.xml.SAXSupport;

import java.util.Date;
import java.util.Locale;

import org.xml.sax.SAXException;

class InstanceImpl extends AbstractInstance{
    
    private static final String CLASSNAME = "com.ralrerix.web.objects.admin.monitors.InstanceImpl";

    InstanceImpl(AbstractCategory category, String name, String helpMessage) {

        super(category, name, helpMessage);
    }

    protected void handleInst(SAXSupport parser, boolean loadValuesOnly, Date dateTime, int maxLoggedCount, Locale locale) {
        new InstHandler(parser, loadValuesOnly, dateTime, maxLoggedCount, locale);
    }
    
    void loadLocalizedInfo(Locale locale) {
            
            ((AbstractCategory)getOwnerCategory()).loadLocalizedInfo(locale);
        
    }

    protected CounterImpl createCounter(String cntName, String cntHelp) {
        return new CounterImpl(this, cntName, cntHelp);
    }
    
    
    private class InstHandler extends AbstractHandler {
            
        boolean loadValuesOnly;
        Date dateTime;
        int maxLoggedCount;
        Locale locale;
        
        InstHandler(SAXSupport parser, boolean loadValuesOnly, Date dateTime, int maxLoggedCount, Locale locale) {
            super(parser);
            
            this.loadValuesOnly = loadValuesOnly;
            this.dateTime = dateTime;
            this.maxLoggedCount = maxLoggedCount;
            this.locale = locale;
        }
        
        protected void doStartElement(String namespaceURI, String localName,
                String qName, AttributesXt attributes) throws SAXException {
            // Only elements at depth 1 are handled; cntt elements at other depths, and any other
            // element names, are skipped.
            if(depth==1) {
                
                if ("cntt".equals(localName)) {
                    String name = attributes.getValue("n");
                    String help = attributes.getValue("hm");
                    String isLoggedStr = attributes.getValue("ilg");
                    String isLoggedStatsStr = attributes.getValue("ilgstats");

                    
                    // A flag is true only for the exact string "1"; "0", "true" and null all give
                    // false.
                    boolean isLogged = "1".equals(isLoggedStr);
                    boolean isLoggedToStats = "1".equals(isLoggedStatsStr);
                    CounterImpl counter = null;
                    
                    try {
                        // An IllegalArgumentException from the lookup is taken to mean there is no
                        // such counter, which leaves counter null.
                        counter = (CounterImpl)getItemByName(name);
                    } catch (IllegalArgumentException iae) {
                        // ignore the not found
                    }

                    // In values-only mode unknown counters are never created, so their cntt
                    // elements are ignored entirely.
                    if(!loadValuesOnly && counter == null) {
                        counter = createCounter(name, help);
                        add(counter);
                        
                    }
                    
                    if(counter != null) {
                        counter.addIsLogged(isLogged);
                        counter.addIsLoggedToStats(isLoggedToStats);
                        String valueStr = attributes.getValue("v");
                        // An empty or null v attribute adds no value, although the logging flags
                        // have already been added above.
                        if(valueStr != null && valueStr.length() > 0) {
                            // value may be empty
                            counter.addValue(valueStr, dateTime, maxLoggedCount);
                        }
                        
                        // Localized texts are stored only when a locale was passed, and they are
                        // stored as read, with no null check.
                        if(locale != null) {
                            String counterLocalizedHelp =
                                attributes.getValue("localized_help_msg");
                            String counterLocalizedName = attributes.getValue("localized_name");
                            counter.addLocalizedName(locale, counterLocalizedName);
                            counter.addLocalizedHelpMessage(locale, counterLocalizedHelp);
                        }
                    }
                }
            }
        }

        protected void doEndElement(String namespaceURI, String localName,
                String qName) throws SAXException {

        }
    }
}
