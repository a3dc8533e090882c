/*
 * Converts RegionalOptions to and from XML. getXML writes a reg_opt root holding one child per
 * locale kind with its LCID and resolution, and getMDXML writes only the metadata child. update
 * reads such XML through RegionalOptionsVisitorImpl, whose callbacks set or disable each locale in
 * the options. RegionalOptionsStringWrapper joins both directions, so the options can be passed
 * where a StringWrapper is expected: reading the string serializes them and writing it parses into
 * them.
 */
package com.ralrerix.web.objects.localization;

import com.ralrerix.utils.MSTRUncheckedException;
import com.ralrerix.utils.RegionalOptionsVisitor;
import com.ralrerix.utils.RegionalOptionsVisitorHandler;
import com.ralrerix.utils.localization.ErrorMsgLib;
import com.ralrerix.utils.localization.LocaleInfo;
import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.xml.XMLBuilder;
import com.ralrerix.webapi.StringWrapper;

import java.util.Locale;

import org.xml.sax.SAXException;

public class RegionalOptionsHelper {

    /**
     * A null string is ignored; a SAXException from parsing is rethrown wrapped in
     * MSTRUncheckedException.
     */
    private static void update(RegionalOptions options, String xml) {
        if (xml != null)
            try {
                RegionalOptionsVisitorHandler.visit(xml, new RegionalOptionsVisitorImpl(options));
            } catch (SAXException e) {
                throw new MSTRUncheckedException(e);
            }
    }

    /**
     * Null options give null. The root's lcl_rsl is always 1, while each child carries its own
     * locale's resolution. A kind whose WebLocale or Java locale is null is left out, so the root
     * may end up with no children.
     */
    public static String getXML(RegionalOptions options) {
        if (options == null) {
            return null;
        }
 
        XMLBuilder builder = new XMLBuilder();
        builder.addChild("reg_opt");
        builder.addAttribute("lcl_rsl", 1);

        // Children are written in a fixed order: metadata, warehouse data, display (reg_int),
        // messages, number.
        buildLocale(options.getMetadataWebLocale(), builder, "reg_md");
        buildLocale(options.getWarehouseDataWebLocale(), builder, "reg_dt");
        buildLocale(options.getDisplayWebLocale(), builder, "reg_int");
        buildLocale(options.getMessagesWebLocale(), builder, "reg_msg");
        buildLocale(options.getNumberWebLocale(), builder, "reg_num");
        builder.closeAll();
        return builder.toString();
    }

    /**
     * Like getXML, but only the metadata child is written, and its lcl_rsl is forced to 0 rather
     * than taken from the locale.
     */
    public static String getMDXML(RegionalOptions options) {
        if (options == null) {
            return null;
        }
        XMLBuilder builder = new XMLBuilder();
        builder.addChild("reg_opt");
        builder.addAttribute("lcl_rsl", 1);
        //only returns metadata locale
        buildLocale(options.getMetadataWebLocale(), builder, "reg_md", 0);
        builder.closeAll();
        return builder.toString();
    }

    /**
     * The wrapper keeps the given options object, so setString on it changes that object, and
     * getString reflects its current state.
     */
    public static StringWrapper getXMLStringWrapper(RegionalOptions options) {
        return new RegionalOptionsStringWrapper(options);
    }

    /**
     * Every RegionalOptions method forwards to the wrapped options; only the string accessors add
     * behaviour.
     */
    private static class RegionalOptionsStringWrapper extends StringWrapper implements RegionalOptions {

        RegionalOptions options;

        RegionalOptionsStringWrapper(RegionalOptions options) {
            this.options = options;
        }

        /**
         * The string itself is not stored; it is parsed into the options, and a null string
         * changes nothing.
         */
        @Override
        public void setString(String string) {
            update(options, string);
        }

        /**
         * Serialized anew on every call, so the result follows later changes to the options.
         */
        @Override
        public String getString() {
            return getXML(this.options);
        }

        @Override
        public WebLocale getMetadataWebLocale() {
            return options.getMetadataWebLocale();
        }

        @Override
        public void setMetadataLocale(Locale detectLocale) {
            options.setMetadataLocale(detectLocale);
        }

        @Override
        public WebLocale getDisplayWebLocale() {
            return options.getDisplayWebLocale();
        }

        @Override
        public void setDisplayLocale(Locale detectLocale) {
            options.setDisplayLocale(detectLocale);
        }

        @Override
        public WebLocale getNumberWebLocale() {
            return options.getNumberWebLocale();
        }

        @Override
        public void setNumberLocale(Locale detectLocale) {
            options.setNumberLocale(detectLocale);
        }

        @Override
        public WebLocale getWarehouseDataWebLocale() {
            return options.getWarehouseDataWebLocale();
        }

        @Override
        public void setWarehouseDataLocale(Locale detectLocale) {
            options.setWarehouseDataLocale(detectLocale);
        }

        @Override
        public WebLocale getMessagesWebLocale() {
            return options.getMessagesWebLocale();
        }

        @Override
        public void setMessagesLocale(Locale detectLocale) {
            options.setMessagesLocale(detectLocale);
        }

    }

    /**
     * used to resolve whether supports V9I or not, indicating a V9I Intelligence
     * Server which supports multiple locale settings.
     * 
     * @return
     */
    public static boolean supportsV9Internationalization(String xml, int version) {
        // always reports support, regardless of the arguments
        return true;
    }

    /**
     * A null Java locale becomes -1, and an id of -1 means no element is written. Otherwise one
     * empty element with lcl_id and lcl_rsl is added and closed at once, so the next locale is
     * added under the same parent.
     */
    private static void buildLocale(WebLocale wl, XMLBuilder builder, String localeVars, int localeResolution) {
        if (wl != null) {
            int localeIdValue;
            localeIdValue = wl.getLocale() != null ? ErrorMsgLib.convertJavaLocaleToLCID(wl.getLocale()) : -1;
            
            if (localeIdValue != -1) {
                builder.addChild(localeVars);
                builder.addAttribute("lcl_id", localeIdValue);
                builder.addAttribute("lcl_rsl", localeResolution);
                builder.closeElement();
            }
        }

    }

    /**
     * Uses the locale's own resolution, which getXML keeps and getMDXML overrides with 0.
     */
    private static void buildLocale(WebLocale wl, XMLBuilder builder, String localeVars) {
        if (wl != null) {
            buildLocale(wl, builder, localeVars, wl.getResolution());
        }
    }

    /**
     * Receives one LCID per locale kind from the parser. An id of 0 disables that kind's
     * WebLocale, which must be a WebLocaleImpl for the cast to succeed. Any other id is turned
     * into a Java locale through LocaleInfo and set on the options. An IllegalArgumentException is
     * logged as severe and swallowed, so one bad id does not stop the remaining callbacks.
     */
    private static class RegionalOptionsVisitorImpl implements RegionalOptionsVisitor {
        /**
         * Source class name for log records, written as the binary name of this nested class.
         */
        private static final String INNER_CLASS_NAME = "com.ralrerix.web.objects.localization.RegionalOptionsHelper$RegionalOptionsVisitorImpl";
        private RegionalOptions session;

        RegionalOptionsVisitorImpl(RegionalOptions session) {
            this.session = session;
        }

        /**
         * Nothing to prepare before the locale callbacks.
         */
        @Override
        public void onStart(String xml) {

        }

        @Override
        public void onDisplay(int localeId) {
            try {
                // Zero disables the display locale instead of setting one.
                if (localeId == 0) {
                    ((WebLocaleImpl) session.getDisplayWebLocale()).disableFeature();
                }
                else {
                    session.setDisplayLocale(LocaleInfo.getInstance(localeId).getLocale());
                }

            } catch (IllegalArgumentException e) {
                Log.logger.logp(Level.SEVERE, INNER_CLASS_NAME, "onDisplay", "EXCEPTION", e);
            }

        }

        @Override
        public void onMetadata(int localeId) {
            try {
                // Same rule as onDisplay, applied to the metadata locale.
                if (localeId == 0) {
                    ((WebLocaleImpl) session.getMetadataWebLocale()).disableFeature();
                }
                else {
                    session.setMetadataLocale(LocaleInfo.getInstance(localeId).getLocale());
                }
            } catch (IllegalArgumentException e) {
                Log.logger.logp(Level.SEVERE, INNER_CLASS_NAME, "onMetadata", "EXCEPTION", e);
            }
        }

        @Override
        public void onWarehouse(int localeId) {
            try {
                // Same rule as onDisplay, applied to the warehouse data locale.
                if (localeId == 0) {
                    ((WebLocaleImpl) session.getWarehouseDataWebLocale()).disableFeature();
                }
                else {
                    session.setWarehouseDataLocale(LocaleInfo.getInstance(localeId).getLocale());
                }
            } catch (IllegalArgumentException e) {
                Log.logger.logp(Level.SEVERE, INNER_CLASS_NAME, "onWarehouse", "EXCEPTION", e);
            }
        }

        @Override
        public void onMessages(int localeId) {
            try {
                // Same rule as onDisplay, applied to the messages locale.
                if (localeId == 0) {
                    ((WebLocaleImpl) session.getMessagesWebLocale()).disableFeature();
                }
                else {
                    session.setMessagesLocale(LocaleInfo.getInstance(localeId).getLocale());
                }

            } catch (IllegalArgumentException e) {
                Log.logger.logp(Level.SEVERE, INNER_CLASS_NAME, "onMessages", "EXCEPTION", e);
            }
        }

        @Override
        public void onNumber(int localeId) {
            try {
                // Same rule as onDisplay, applied to the number locale.
                if (localeId == 0) {
                    ((WebLocaleImpl) session.getNumberWebLocale()).disableFeature();
                }
                else {
                    session.setNumberLocale(LocaleInfo.getInstance(localeId).getLocale());
                }

            } catch (IllegalArgumentException e) {
                Log.logger.logp(Level.SEVERE, INNER_CLASS_NAME, "onNumber", "EXCEPTION", e);
            }
        }

        /**
         * Nothing to finish once parsing ends.
         */
        @Override
        public void onEnd() {
        }
    }
}
