package com.ralrerix.web.tags;

/**
 * Implemented by tags that are notified once parsing has added all their
 * children.
 */
public interface LayoutParserAware {
	/**
	 * As soon as all children have been added to the tag through parsing, this method will be called
	 * It allows tags to do some additional processing based on information on child tags.
	 */
	public void childrenAdded();
}
