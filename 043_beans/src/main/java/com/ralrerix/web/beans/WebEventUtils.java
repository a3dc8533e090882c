package com.ralrerix.web.beans;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the argument values of web events.
 */
class WebEventUtils {

    private WebEventUtils() {
    }

    /**
     * @return whether the event has no value, or an empty one, for the argument
     */
    static boolean isEmpty(WebEvent event, int argumentID) {
        String value = event.getArgumentValue(argumentID);
        return value == null || value.length() == 0;
    }

    /**
     * Reads a flag argument: "1", "-1" and "true" (in any case) are true, any other value false; the
     * default is returned when the argument has no value.
     */
    static boolean getBooleanValue(WebEvent event, int argumentID, boolean defaultValue) {
        String value = event.getArgumentValue(argumentID);
        if (value == null || value.trim().length() == 0) {
            return defaultValue;
        }
        value = value.trim();
        return "1".equals(value) || "-1".equals(value) || "true".equalsIgnoreCase(value);
    }

    /**
     * Splits an argument value on the separator, keeping empty pieces; null or empty gives no
     * piece.
     */
    static String[] parseArgumentValue(String value, String separator) {
        List<String> pieces = new ArrayList<String>();
        if (value != null && value.length() > 0) {
            int start = 0;
            int index;
            while ((index = value.indexOf(separator, start)) >= 0) {
                pieces.add(value.substring(start, index));
                start = index + separator.length();
            }
            pieces.add(value.substring(start));
        }
        return pieces.toArray(new String[pieces.size()]);
    }

    /**
     * Reads groups of parameters, one value per title in each group, as {@link ParameterGroupTokenizer}
     * does; every empty parameter inherits the previous group's value when inherit is true.
     */
    static String[][] parseArgumentValue(String value, String[] titles, String groupSeparator,
            String parameterSeparator, boolean inherit) {
        return parse(new ParameterGroupTokenizer(titles, groupSeparator.charAt(0), parameterSeparator.charAt(0), inherit), value);
    }

    /**
     * As above, with the titles whose empty parameters inherit marked one by one.
     */
    static String[][] parseArgumentValue(String value, String[] titles, String groupSeparator,
            String parameterSeparator, boolean[] inherit) {
        return parse(new ParameterGroupTokenizer(titles, groupSeparator.charAt(0), parameterSeparator.charAt(0), inherit), value);
    }

    private static String[][] parse(ParameterGroupTokenizer tokenizer, String value) {
        tokenizer.setData(value);
        List<String[]> groups = new ArrayList<String[]>();
        while (tokenizer.hasNext()) {
            groups.add(tokenizer.next());
        }
        return groups.toArray(new String[groups.size()][]);
    }
}
