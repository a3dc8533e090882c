package com.ralrerix.web.app.taglibs;

import com.ralrerix.utils.MSTRCheckedException;
import com.ralrerix.utils.ValidationHelper;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.utils.BeanHelper;
import com.ralrerix.web.beans.FolderBean;
import com.ralrerix.web.beans.InboxBean;
import com.ralrerix.web.beans.SubscriptionFolderBean;
import com.ralrerix.web.beans.WebComponent;

import java.util.StringTokenizer;

/**
 * Helper class that will search on a bean to determine the number of objects
 * on it. If the number is greater than the maxObjects supplied as a parameter,
 * the class returns a TRUE. Otherwise, it returns a FALSE.
 *
 * For folder beans, maxObjects is a list of "type:max" pairs separated by ";".
 * The result is TRUE if the count of objects of any listed type or subtype
 * is greater than its maximum.
 */
public class IfDisplayMoreTagHelper extends AbstractIfTagHelper {
	private final static String CLASS_NAME = "com.ralrerix.web.app.taglibs.IfDisplayMoreTagHelper";

	/**
	 * Name of the item.
	 */
	private String _name = null;

	private String _maxObjects = null;

	/**
	 * Releases the helper class.
	 */
	@Override
	public void cleanState() {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "cleanState");
		}

		super.cleanState();

		this._name = null;
		this._maxObjects = null;

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "cleanState");
		}
	}

	/**
	 * Checks for the number of elements on the bean.
	 *
	 * @see com.ralrerix.web.app.taglibs.AbstractIfTagHelper#checkCondition()
	 * @return TRUE if the number of elements is greater than the one specified on maxObjects. FALSE otherwise.
	 */
	@Override
	public boolean checkCondition() throws MSTRCheckedException {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "checkCondition");
		}

		boolean result = false;

		if (_mstrPage == null) {
			return result;
		}

		WebComponent currBean = null;

		try {

			if ((currBean = _mstrPage.getRoot().searchChild(this._name)) != null) {
				if (currBean instanceof FolderBean) {
					if (_maxObjects != null && _maxObjects.length() > 0 && _maxObjects.indexOf(";") >= 0 && _maxObjects.indexOf(":") >= 0) {
						// The list must contain both ";" and ":" to be parsed. A single pair such
						// as "4:10" without a ";" is ignored and gives false. "4:10;" works.
						StringTokenizer tokenizer = new StringTokenizer(_maxObjects, ";");
						String currValue = null;
						StringTokenizer pairTokenizer;
						while (tokenizer.hasMoreTokens()) {
							currValue = tokenizer.nextToken();
							pairTokenizer = new StringTokenizer(currValue, ":");
							// Entries that do not split into exactly two parts are skipped
							// silently.
							if (pairTokenizer.countTokens() == 2) {
								String objectType = pairTokenizer.nextToken();
								String maxCount = pairTokenizer.nextToken();
								if (ValidationHelper.isValidInt(objectType) && ValidationHelper.isValidInt(maxCount)) {
									// A type counts as exceeding its limit if either its type
									// count or its subtype count is over the max. For example,
									// "8:5;" is true when the folder has 6 objects of type 8.
									// Earlier matches are kept by the OR.
									result = result || BeanHelper.getFolderObjectTypeCount((FolderBean) currBean, Integer.parseInt(objectType)) > Integer.parseInt(maxCount);
									result = result || BeanHelper.getFolderObjectSubTypeCount((FolderBean) currBean, Integer.parseInt(objectType)) > Integer.parseInt(maxCount);
								} else {
									Log.logger.logp(Level.WARNING, CLASS_NAME, "checkCondition", "CUSTOMIZATION: One of the elements of the maxObjects property (" + this._maxObjects
											+ ") on the IfDisplayMore tag is not a number. Page: " + _mstrPage.getName() + ".");
								}
							}
						}
					}
				} else if (currBean instanceof SubscriptionFolderBean) {
					// Subscription folders and inboxes take maxObjects as a single integer, not as
					// pairs.
					if (ValidationHelper.isValidInt(_maxObjects)) {
						result = BeanHelper.getSubscriptionsCount((SubscriptionFolderBean) currBean) > Integer.parseInt(_maxObjects);
					}
				} else if (currBean instanceof InboxBean) {
					if (ValidationHelper.isValidInt(_maxObjects)) {
						result = BeanHelper.getInboxObjectCount((InboxBean) currBean) > Integer.parseInt(_maxObjects);
					}
				}
			} else {
				// A bean name that is not found only logs a warning and yields false.
				Log.logger.logp(Level.WARNING, CLASS_NAME, "checkCondition",
						"CUSTOMIZATION: " + _name + " is not a valid name for the IfDisplayMore tag on the " + _mstrPage.getName() + " page.");
			}
		} catch (Exception ex) {
			Log.logger.logp(Level.WARNING, CLASS_NAME, "checkCondition",
					"Could not obtain bean (" + this._name + ") value successfully (" + ex.getMessage() + "). Method will default to false.");
			throw new MSTRCheckedException(ex);
		} finally {
			if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.exiting(CLASS_NAME, "checkCondition", String.valueOf(result));
			}
		}

		return result;
	}

	/**
	 * Stores the name of the bean to be searched.
	 *
	 * @param name Bean name.
	 */
	public void setName(String name) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASS_NAME, "setName", "Property value", name);
		}
		this._name = name;
	}

	/**
	 * Stores the list of values
	 *
	 * @param maxObjects Max number of objects allowed.
	 */
	public void setMaxObjects(String maxObjects) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASS_NAME, "setMaxObjects", "Property value", maxObjects);
		}
		this._maxObjects = maxObjects;
	}
}
