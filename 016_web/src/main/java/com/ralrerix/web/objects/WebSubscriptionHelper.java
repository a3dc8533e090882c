package com.ralrerix.web.objects;

import java.util.Enumeration;

/**
 * Helpers shared by the subscription objects, beans and transforms.
 *
 * <p>A location key names a subscription location as {@link WebSubscriptionLocation#getStringKey()}
 * gives it: "deviceID:addressID" for an address bound to a device, the device ID alone for a
 * device that serves as a location.</p>
 */
public final class WebSubscriptionHelper {

    private static final char KEY_SEPARATOR = ':';

    private WebSubscriptionHelper() {
    }

    /**
     * @param locationKey a location key
     * @return the address ID the key names, or null when the key names a device alone
     */
    public static String getAddressID(String locationKey) {
        if (locationKey == null) {
            return null;
        }
        int separator = locationKey.indexOf(KEY_SEPARATOR);
        return separator < 0 ? null : locationKey.substring(separator + 1);
    }

    /**
     * @param locationKey a location key
     * @return the device ID the key names, or null for a null key
     */
    public static String getDeviceID(String locationKey) {
        if (locationKey == null) {
            return null;
        }
        int separator = locationKey.indexOf(KEY_SEPARATOR);
        return separator < 0 ? locationKey : locationKey.substring(0, separator);
    }

    /**
     * Keeps the devices, or the locations whose device, the user was granted all the given access
     * rights on. A location without a device is kept.
     *
     * @param devicesOrLocations devices ({@link WebSubscriptionDevice}) or locations
     *            ({@link WebSubscriptionLocation})
     * @param access the access rights needed, as a bit mask
     * @return a new list of the entries kept, in their order; null for a null list
     * @throws WebObjectsException when the device of a location can't be read
     */
    public static SimpleList filterDeviceByAccessGranted(SimpleList devicesOrLocations, int access)
            throws WebObjectsException {
        if (devicesOrLocations == null) {
            return null;
        }
        SimpleList result = new SimpleListImpl();
        for (Enumeration e = devicesOrLocations.elements(); e.hasMoreElements();) {
            Object entry = e.nextElement();
            Object device = entry;
            if (entry instanceof WebSubscriptionLocation) {
                device = ((WebSubscriptionLocation) entry).getDevice();
            }
            if (!(device instanceof WebObjectInfo)
                    || (((WebObjectInfo) device).getAccessGranted() & access) == access) {
                result.add(entry);
            }
        }
        return result;
    }

    /**
     * Tells whether a subscription target is a report built for bulk export (report subtype 775),
     * whose results are delivered as a delimited file.
     *
     * @param target the target of a subscription content, may be null
     * @throws WebObjectsException when the target can't be read
     */
    public static boolean isBulkExportable(WebObjectInfo target) throws WebObjectsException {
        return target != null && target.getType() == 3 && target.getSubType() == 775;
    }

    /**
     * Tells whether the delivery of a subscription can take the delimited file of a bulk export
     * report: email (1), file (2) and FTP (8192) deliver files with a delimiter; the other modes
     * can't.
     *
     * @param subscription a subscription, may be null
     */
    public static boolean isBulkExportableSupportedByNCS(WebSubscription subscription) {
        if (subscription == null || subscription.getDeliveryMode() == null) {
            return false;
        }
        int mode = subscription.getDeliveryMode().getMode();
        return mode == 1 || mode == 2 || mode == 8192;
    }

    /**
     * Merges addresses and devices into one list of locations, without repeats, sorted as the
     * subscriptions source sorts its locations.
     *
     * @param addresses addresses ({@link WebSubscriptionAddress}), may be null
     * @param devices devices, may be null
     * @return the locations
     */
    public static SimpleList getLocations(SimpleList addresses, SimpleList devices) {
        return WebIServerSubscriptionsSourceImpl.addLocations(addresses, devices);
    }

    /**
     * Tells whether a content format mode delivers every page-by page: 3 (all pages, of all
     * layouts for a document), 4 (all pages on separate sheets) and 6 (all pages of the current
     * layout).
     */
    public static boolean isExpandPageByEnabled(int formatMode) {
        return formatMode == 3 || formatMode == 4 || formatMode == 6;
    }

    /**
     * Tells whether a content format mode puts each page-by page on its own sheet (4).
     */
    public static boolean isExpandUseSeparateSheetsEnabled(int formatMode) {
        return formatMode == 4;
    }
}
