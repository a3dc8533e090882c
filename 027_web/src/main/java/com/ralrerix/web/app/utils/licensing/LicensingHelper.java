package com.ralrerix.web.app.utils.licensing;

import com.ralrerix.utils.licensing.ProductLicenseInfo;
import com.ralrerix.web.beans.Messages;

/**
 * Reads the licence states the licence manager reports ({@link ProductLicenseInfo#getStatus()}):
 * <ul>
 * <li>0: licensed;</li>
 * <li>1: licensed, activation pending (the days left are those of the grace period);</li>
 * <li>2: temporary licence running (the days left are those before it expires);</li>
 * <li>-1: activation grace period over;</li>
 * <li>-2: temporary licence expired;</li>
 * <li>any other value, or no information: not licensed.</li>
 * </ul>
 * A product is functional while licensed with a status of 0 or more.
 */
public class LicensingHelper {

    private LicensingHelper() {
    }

    public static boolean isLicensedProduct(ProductLicenseInfo info) {
        return info != null && info.getStatus() >= -2 && info.getStatus() <= 2;
    }

    public static boolean isFunctionalProduct(ProductLicenseInfo info) {
        return isLicensedProduct(info) && info.getStatus() >= 0;
    }

    public static boolean containsLicensedProduct(ProductLicenseInfo[] infos) {
        for (int i = 0; infos != null && i < infos.length; i++) {
            if (isLicensedProduct(infos[i])) {
                return true;
            }
        }
        return false;
    }

    public static boolean containsFunctionalProduct(ProductLicenseInfo[] infos) {
        for (int i = 0; infos != null && i < infos.length; i++) {
            if (isFunctionalProduct(infos[i])) {
                return true;
            }
        }
        return false;
    }

    /**
     * @return the first licensed product that is not functional, null if none
     */
    public static ProductLicenseInfo getNonfunctionalProductForError(ProductLicenseInfo[] infos) {
        for (int i = 0; infos != null && i < infos.length; i++) {
            if (isLicensedProduct(infos[i]) && !isFunctionalProduct(infos[i])) {
                return infos[i];
            }
        }
        return null;
    }

    /**
     * @return whether the user is to be told of a pending activation or a running temporary
     *         licence: administrators, who act on it, are
     */
    public static boolean showExpirationWarning(ProductLicenseInfo info, boolean isAdminUser) {
        return isAdminUser && info != null && (info.getStatus() == 1 || info.getStatus() == 2);
    }

    public static String getLicensingMessage(ProductLicenseInfo info, Messages messages) {
        return getLicensingMessage(info, messages, false);
    }

    /**
     * @param withDaysLeft whether the days left are told, for the states that have them
     * @return the message telling the licence state of the product
     */
    public static String getLicensingMessage(ProductLicenseInfo info, Messages messages, boolean withDaysLeft) {
        if (!isLicensedProduct(info)) {
            return getString(messages, "mstrWeb.3964", "The license to run this product on this server is not valid or cannot be found.");
        }
        String message;
        switch (info.getStatus()) {
        case 1:
            message = getString(messages, "mstrWeb.3968", "Product activation") + ": the product must be activated.";
            break;
        case -1:
            message = getString(messages, "mstrWeb.3968", "Product activation") + ": the activation grace period is over.";
            break;
        case 2:
            message = getString(messages, "mstrWeb.3965", "Temporary license expiration") + ": the temporary license is running.";
            break;
        case -2:
            message = getString(messages, "mstrWeb.3965", "Temporary license expiration") + ": the temporary license has expired.";
            break;
        default:
            return null;
        }
        if (withDaysLeft && info.getStatus() > 0) {
            message += " Days left: " + info.getDaysLeft() + ".";
        }
        return message;
    }

    private static String getString(Messages messages, String id, String defaultText) {
        String text = (messages != null) ? messages.getString(id) : null;
        return (text == null || text.length() == 0) ? defaultText : text;
    }
}
