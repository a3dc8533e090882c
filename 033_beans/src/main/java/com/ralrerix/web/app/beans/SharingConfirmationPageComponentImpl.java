/*
 * Confirmation page component that differs from its parent only in the descriptor ID it sets.
 */
package com.ralrerix.web.app.beans;

public class SharingConfirmationPageComponentImpl extends CSRFConfirmationPageComponentImpl  {
	public SharingConfirmationPageComponentImpl() {
		super();
		setDescID("mstrWeb.9823");
    }
}
