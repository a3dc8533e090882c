package com.ralrerix.web.app.tasks;

import com.ralrerix.utils.StringUtils;

import java.util.Map;
import java.util.StringTokenizer;

/**
 * Object type filtering for the browse and search tasks. Object types travel as comma-separated
 * lists of type numbers, for example "3,55,776".
 */
public class BrowseTaskHelper {

    private static final String TYPE_SEPARATOR = ",";

    private BrowseTaskHelper() {
    }

    /**
     * Marks each type of the given comma-separated list as valid in the map. Blank entries are
     * skipped; a null or empty list leaves the map as it is.
     *
     * @param validTypes the comma-separated valid object types
     * @param validTypeMap the map of valid types to fill
     */
    public static void initTypeFilter(String validTypes, Map<String, Boolean> validTypeMap) {
        if (StringUtils.isEmpty(validTypes)) {
            return;
        }
        StringTokenizer st = new StringTokenizer(validTypes, TYPE_SEPARATOR);
        while (st.hasMoreTokens()) {
            String type = st.nextToken().trim();
            if (type.length() > 0) {
                validTypeMap.put(type, Boolean.TRUE);
            }
        }
    }

    /**
     * Returns the types of the given comma-separated list that the map marks as valid, in their
     * order and comma-separated; an empty string when none is valid.
     *
     * @param types the comma-separated object types asked for
     * @param validTypeMap the map of valid types
     */
    public static String filterOutInvalidType(String types, Map<String, Boolean> validTypeMap) {
        StringBuilder validTypes = new StringBuilder();
        if (StringUtils.isEmpty(types)) {
            return validTypes.toString();
        }
        StringTokenizer st = new StringTokenizer(types, TYPE_SEPARATOR);
        while (st.hasMoreTokens()) {
            String type = st.nextToken().trim();
            if (Boolean.TRUE.equals(validTypeMap.get(type))) {
                if (validTypes.length() > 0) {
                    validTypes.append(TYPE_SEPARATOR);
                }
                validTypes.append(type);
            }
        }
        return validTypes.toString();
    }
}
