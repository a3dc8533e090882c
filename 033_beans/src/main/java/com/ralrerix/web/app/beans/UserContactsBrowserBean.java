/*
 * Contacts browser that also exposes the currently selected contact elements.
 */
package com.ralrerix.web.app.beans;

import com.ralrerix.web.objects.SimpleList;

public interface UserContactsBrowserBean extends ContactsBrowserBean {

	public SimpleList getSelectedContactElements();

}
