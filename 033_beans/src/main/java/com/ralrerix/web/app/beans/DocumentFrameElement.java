package com.ralrerix.web.app.beans;

/**
 *
 * A <code>DocumentFrameElement</code> is a WebPresentationcomponent that can
 * form part of a document IFrame.
 *
 */

public interface DocumentFrameElement extends FrameElement {

	/**
	 * Returns the parent IFrame of the element or null if the element is
	 * stand-alone (i.e. represents an entire IFrame). This call is valid only
	 * after the page and its object model has been created.
	 */
	public DocumentFrameBean getDocumentFrameBean();

}
