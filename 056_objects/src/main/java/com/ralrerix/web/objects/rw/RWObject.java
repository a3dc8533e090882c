package com.ralrerix.web.objects.rw;

import com.ralrerix.web.objects.WebHyperLinkContainer;

/**
 * Report-writer object exposing a value, tooltip and hyperlink.
 */
public abstract interface RWObject extends RWUnit, WebHyperLinkContainer {
	public abstract Object getValue();

	public abstract String getToolTip();

	public abstract String getHyperLink();

	/**
	 * Whether the object is hidden in the document's data, though it stays in the layout.
	 */
	public abstract boolean isHidden();
}
