package com.ralrerix.web.objects;

import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads the transmission properties of a print delivery, the attribute text that
 * {@link WebSubscriptionDeliveryModePrintPropertiesImpl} writes, for example
 * <code>NumberOfCopies="2" Collate="no" Orientation="Portrait" PrintRangeMin="1" PrintRangeMax="5"</code>.
 */
final class PrintTransPropsParser {

    /** One name="value" (or name='value') pair. */
    private static final Pattern PAIR = Pattern.compile("([\\w.:-]+)\\s*=\\s*(?:\"([^\"]*)\"|'([^']*)')");

    private PrintTransPropsParser() {
    }

    /**
     * @param transProps the attribute text, may be null
     * @return the values by name; empty for null or empty text
     */
    static Properties getProperties(String transProps) {
        Properties props = new Properties();
        if (transProps != null) {
            Matcher m = PAIR.matcher(transProps);
            while (m.find()) {
                props.setProperty(m.group(1), m.group(2) != null ? m.group(2) : m.group(3));
            }
        }
        return props;
    }
}
