/*
 * Stand-in for com.ralrerix.tools.mcdgnstc.pluginapi.RTObjects, part of the plug-in API of the health-center
 * diagnostics agent (another program of the maker, not available). Only the members the operations
 * console calls are here, written from those callers.
 */
package com.ralrerix.tools.mcdgnstc.pluginapi;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Vector;

/**
 * Real-time counter objects: counter keys, monitored values, alerts and errors.
 */
public class RTObjects {

    /** Separates the parts of a key in its string form. */
    public static final String KEY_SEPARATOR = "\\";
    /** Separates keys in the string form of a key list. */
    public static final String KEYS_SEPARATOR = ";";

    /**
     * A counter: machine, category, instance and counter name; equal when all four are equal
     * (machine names ignoring case).
     */
    public static class RTCounterKey {
        public String mMachineName;
        public String mCategory;
        public String mInstance;
        public String mCounterName;

        public RTCounterKey(String machineName, String category, String instance, String counterName) {
            mMachineName = machineName == null ? "" : machineName;
            mCategory = category == null ? "" : category;
            mInstance = instance == null ? "" : instance;
            mCounterName = counterName == null ? "" : counterName;
        }

        /** Reads the form GetKeyString writes. */
        public static RTCounterKey Parse(String keyString) {
            String[] parts = keyString.split(java.util.regex.Pattern.quote(KEY_SEPARATOR), -1);
            if (parts.length != 4) {
                throw new IllegalArgumentException("Not a counter key: " + keyString);
            }
            return new RTCounterKey(parts[0], parts[1], parts[2], parts[3]);
        }

        /** machine\category\instance\counter */
        public String GetKeyString() {
            return mMachineName + KEY_SEPARATOR + mCategory + KEY_SEPARATOR + mInstance + KEY_SEPARATOR + mCounterName;
        }

        @Override
        public boolean equals(Object o) {
            if (!(o instanceof RTCounterKey)) {
                return false;
            }
            RTCounterKey k = (RTCounterKey) o;
            return mMachineName.equalsIgnoreCase(k.mMachineName) && mCategory.equals(k.mCategory)
                    && mInstance.equals(k.mInstance) && mCounterName.equals(k.mCounterName);
        }

        @Override
        public int hashCode() {
            return (mMachineName.toUpperCase() + KEY_SEPARATOR + mCategory + KEY_SEPARATOR + mInstance + KEY_SEPARATOR
                    + mCounterName).hashCode();
        }

        @Override
        public String toString() {
            return GetKeyString();
        }
    }

    /**
     * A list of counter keys. An empty list stands for all counters where a filter is expected.
     */
    public static class RTCounterKeys {
        public Vector<RTCounterKey> mRTCounterKeys = new Vector<RTCounterKey>();

        public RTCounterKeys() {
        }

        /** Reads keys written by ToString; null or empty gives an empty list. */
        public RTCounterKeys(String keys) {
            if (keys != null) {
                for (String key : keys.split(KEYS_SEPARATOR)) {
                    if (key.trim().length() > 0) {
                        mRTCounterKeys.add(RTCounterKey.Parse(key.trim()));
                    }
                }
            }
        }

        public void Add(RTCounterKey key) {
            if (!IsInList(key)) {
                mRTCounterKeys.add(key);
            }
        }

        public boolean IsInList(RTCounterKey key) {
            return mRTCounterKeys.contains(key);
        }

        /** True when the list is empty (all counters) or holds the key. */
        boolean Matches(RTCounterKey key) {
            return mRTCounterKeys.isEmpty() || IsInList(key);
        }

        public String ToString() {
            StringBuilder sb = new StringBuilder();
            for (RTCounterKey key : mRTCounterKeys) {
                sb.append(sb.length() == 0 ? "" : KEYS_SEPARATOR).append(key.GetKeyString());
            }
            return sb.toString();
        }
    }

    /**
     * Which kinds of counters to list: performance, availability, alerting.
     */
    public static class RTCounterModes {
        public boolean mPerformance;
        public boolean mAvailability;
        public boolean mAlerting;

        public RTCounterModes(boolean performance, boolean availability, boolean alerting) {
            mPerformance = performance;
            mAvailability = availability;
            mAlerting = alerting;
        }
    }

    /** The product and knowledge item a counter belongs to. */
    public static class RTCounterKeyToHCHierarchy {
        public String mProduct;
        public String mKIName;

        public RTCounterKeyToHCHierarchy(String product, String kiName) {
            mProduct = product;
            mKIName = kiName;
        }
    }

    /** A counter that could not be started, with the reason. */
    public static class RTError {
        public RTCounterKey mRTCounterKey;
        public DiagnosticException mDiagnosticException;

        public RTError(RTCounterKey key, DiagnosticException exception) {
            mRTCounterKey = key;
            mDiagnosticException = exception;
        }
    }

    /** One sampled value, in GMT. */
    public static class RTMonitoringValue {
        public Date mDateGMT;
        public String mValue;

        public RTMonitoringValue(Date dateGMT, String value) {
            mDateGMT = dateGMT;
            mValue = value;
        }
    }

    /** The value that raised an alert: when, and its text. */
    public static class RTAlertingValue {
        public Date mDate;
        public String mValue;

        public RTAlertingValue(Date date, String value) {
            mDate = date;
            mValue = value;
        }
    }

    /**
     * An alert raised for a counter.
     */
    public static class RTAlert {
        private final String mAlertID;
        private final RTCounterKey mKey;
        private final RTAlertingValue mValue;
        private final Collection<String> mEmailAddresses;
        private final DiagnosticException mDiagnosticException;
        private boolean mRead;
        private boolean mActed;

        public RTAlert(String alertID, RTCounterKey key, RTAlertingValue value, Collection<String> emailAddresses,
                DiagnosticException diagnosticException) {
            mAlertID = alertID;
            mKey = key;
            mValue = value;
            mEmailAddresses = new ArrayList<String>(emailAddresses);
            mDiagnosticException = diagnosticException;
        }

        public String GetAlertID() {
            return mAlertID;
        }

        public RTAlertingValue GetRTAlertingValue() {
            return mValue;
        }

        public Collection<String> GetEmailAddresses() {
            return new ArrayList<String>(mEmailAddresses);
        }

        public DiagnosticException GetDiagnosticException() {
            return mDiagnosticException;
        }

        public synchronized boolean GetReadFlag() {
            return mRead;
        }

        public synchronized void SetReadFlag(boolean read) {
            mRead = read;
        }

        public synchronized void SetActedFlag(boolean acted) {
            mActed = acted;
        }
    }
}
