package com.ralrerix.web.objects.admin.monitors;

import com.ralrerix.utils.IntArrayList;
import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;
import com.ralrerix.webapi.DSSXMLClassFactory;
import com.ralrerix.webapi.IDSSXMLServerAdmin;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.OffsetDateTime;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

/**
 * Class <code>MonitorUtils</code> provides defined static methods for checking arguments in system monitor
 * related internal methods.
 *
 */
class MonitorUtils {
    
    /** This class's name. */
    private static final String CLASSNAME = "com.ralrerix.web.objects.admin.monitors.MonitorUtils";
    
    /** Pattern used to parse date/time strings. */
    private static final String DATE_TIME_PATTERN = "yyyy-MM-dd HH:mm:ss";

    /**
     * Method checks if the given index if valid for the given list.
     * 
     * @param idx Index to check.
     * @param list List whose index to check.
     * @throws IllegalArgumentException when the index is not in the list range.
     */
    static void checkListIndex(int idx, List list) throws IllegalArgumentException {
        // A null list is rejected as invalid instead of causing a NullPointerException from
        // size(), and an empty list fails for every index.
        if ((list == null) || (idx < 0) || (idx >= list.size())) {
            final IllegalArgumentException e = new IllegalArgumentException("Invalid index: " + idx);
            
            // Each check logs at SEVERE before throwing, so a failure is recorded even if the
            // caller catches the exception.
            Log.logger.logp(Level.SEVERE, CLASSNAME, "checkListIndex", "EXCEPTION", e);
            
            throw e;
        }
    }

    /**
     * Method checks if the given index is valid for the given object array.
     * 
     * @param idx Index to check.
     * @param array Object array to check.
     * @throws ArrayIndexOutOfBoundsException when the index is not in the object array range.
     */
    static void checkArrayIndex(int idx, Object[] array) throws ArrayIndexOutOfBoundsException {
        // The array is not null-checked, so a null array throws NullPointerException instead of
        // the logged exception.
        if ((idx < 0) || (idx >= array.length)) {
            final ArrayIndexOutOfBoundsException e = new ArrayIndexOutOfBoundsException("Invalid index: " + idx);
            
            Log.logger.logp(Level.SEVERE, CLASSNAME, "checkArrayIndex", "EXCEPTION", e);
            
            throw e;
        }
    }
    
    /**
     * Method checks if the given index is valid for the given integer array.
     * 
     * @param idx Index to check.
     * @param array Integer array to check.
     * @throws ArrayIndexOutOfBoundsException when the index is not in the integer array range.
     */
    static void checkIntArrayIndex(int idx, IntArrayList array) throws ArrayIndexOutOfBoundsException {
        // Valid range is 0 to size() - 1; for example size 3 accepts indexes 0, 1 and 2 and
        // rejects 3.
        if ((idx < 0) || (idx >= array.size())) {
            final ArrayIndexOutOfBoundsException e = new ArrayIndexOutOfBoundsException("Invalid index: " + idx);
            
            Log.logger.logp(Level.SEVERE, CLASSNAME, "checkIntArrayIndex", "EXCEPTION", e);
            
            throw e;
        }
    }

    /**
     * Method checks if the given object array is not null and has elements in it.
     * 
     * @param array Object array to check.
     * @throws IllegalArgumentException when the array is null or empty.
     */
    static void checkEmptyArray(Object[] array) throws IllegalArgumentException {
        // Both null and zero-length arrays are rejected with the same message.
        if ((array == null) || (array.length == 0)) {
            final IllegalArgumentException e = new IllegalArgumentException("Null or empty array object.");
            
            Log.logger.logp(Level.SEVERE, CLASSNAME, "checkEmptyArray", "EXCEPTION", e);
            
            throw e;
        }
    }

    /**
     * Parses and converts an ISO-8601 compliant date/time string to a Date object.
     * 
     * @param dt String containing the string representation of a date and time in ISO-8601 format.
     * @return <code>Date</code> object of the date/time passed or null if the passed string value is
     * an empty string.
     */
    static Date parseISO8610DateTime(String dt) {
        // Null or empty input gives null instead of an exception; any other malformed text makes
        // OffsetDateTime.parse throw DateTimeParseException unlogged.
        if (StringUtils.isEmpty(dt)) {
            return null;
        }
        
        // The string must carry an offset, such as 2020-01-02T03:04:05+02:00, which maps to the
        // instant 01:04:05 UTC.
        return Date.from(OffsetDateTime.parse(dt).toInstant());
    }

    /**
     * Parses the passed string value and converts it to a date/time.
     * 
     * @param time String object containing the string representation of a date and time to be converted to a
     * date/time object.
     * @return <code>Date</code> object of the date/time passed or null if the passed string value is
     * an empty string.
     * @throws ParseException when the passed string does not match the expected date pattern.
     */
    static Date parseDateTime(String time) throws ParseException {
        final DateFormat dateFormat;
        
        if (StringUtils.isEmpty(time)) {
            return null;
        }
        
        // SimpleDateFormat is not thread-safe, so a new instance per call avoids sharing one
        // across threads.
        dateFormat = new SimpleDateFormat(DATE_TIME_PATTERN);
        
        // Input is read as GMT, so "2020-01-02 03:04:05" is that wall time in UTC whatever the
        // JVM's default zone is.
        dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
        
        try {
            // Parsing is lenient by default, so out-of-range fields such as month 13 roll over
            // instead of failing.
            return dateFormat.parse(time);
        } catch (ParseException e) {
            Log.logger.logp(Level.SEVERE, CLASSNAME, "parseDateTime", "EXCEPTION", e);
            
            throw e;
        }
    }
    
    /**
     * Returns the Intelligence Server Admin component.
     * 
     * @return <code>IDSSXMLServerAdmin</code> object of the Intelligence Server connection.
     */
    static IDSSXMLServerAdmin getServerAdmin() {
        // Each call asks the factory for a server session and returns its admin component; nothing
        // is cached here.
        return DSSXMLClassFactory.getServerSessionInstance().getServerAdmin();
    }
    
    /**
     * Method checks if the given object if not null.
     * 
     * @param object Object to check.
     * @param message Message to use in thrown exception.
     * @throws IllegalArgumentException when the given object is null.
     */
    static void checkNullObject(Object object, String message) throws IllegalArgumentException {
        if (object == null) {
            final IllegalArgumentException e = new IllegalArgumentException(message);
            
            Log.logger.logp(Level.SEVERE, CLASSNAME, "checkNullObject", "EXCEPTION", e);
            
            throw e;
        }
    }

}
