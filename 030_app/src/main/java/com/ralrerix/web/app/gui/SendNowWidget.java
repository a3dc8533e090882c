package com.ralrerix.web.app.gui;

/**
 * <code>SendNowWidget</code> represents "Send Now Widget" UI widget. It allows
 * to configure parameters for sending now an the object (report or document).
 */
@Deprecated
public interface SendNowWidget extends DefaultSubscriptionWidget {

}
