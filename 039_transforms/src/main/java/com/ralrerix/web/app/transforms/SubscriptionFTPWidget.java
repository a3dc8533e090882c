/*
 * Marker for FTP delivery widgets, adding nothing beyond file widgets.
 */
package com.ralrerix.web.app.transforms;

interface SubscriptionFTPWidget extends SubscriptionFileWidget {
}
