/*
 * Supplies java.util.Comparator instances for sorting subscription lists by one column, in a
 * chosen direction. getComparator maps a column code to one of the inner comparators and builds a
 * fresh helper, so each comparator carries its own _sortAsc flag. Every inner comparator pulls one
 * string from each argument and hands both to compareString, which ignores case and orders null
 * first. Descending order swaps the two arguments instead of negating the result. When FINE
 * logging is enabled, each compare call logs its entry and exit.
 */
package com.ralrerix.web.objects;

import com.ralrerix.utils.log.Level;

import java.util.Comparator;

public class WebSubscriptionComparatorHelper {
    /**
     * Set once in the constructor and read by every inner comparator built from this instance.
     * true passes (a, b) to compareString; false passes (b, a). For example, ascending "apple" vs
     * "Banana" is negative, and descending gives the positive result of ("Banana", "apple").
     */
    private boolean _sortAsc;

    /**
     * getComparator creates one helper per returned comparator, so comparators made with different
     * directions never share this flag.
     */
    WebSubscriptionComparatorHelper(boolean sortAsc) {
        this._sortAsc = sortAsc;
    }

    // Case-insensitive comparison; null sorts before any non-null value
    int compareString(String a, String b) {
		if (a == null) {
			return b == null ? 0 : -1;
		} else if (b == null) {
			return 1;
		} else {
			// compareToIgnoreCase makes "abc" and "ABC" compare as 0, so items differing only in
			// case keep no defined order against each other. With the argument swap used for
			// descending order, null values sort last instead of first.
			return a.compareToIgnoreCase(b);
		}
    }

    /**
     * Codes 16 and 32 both select the target comparator. Any code not listed, such as 2 or 512,
     * falls back to the GUID comparator. The Comparator is raw, so each element must be castable
     * to the type the chosen comparator casts to.
     */
    public static Comparator getComparator(int subColumn, boolean sortAsc) {
        Comparator compare;
        switch (subColumn) {
        case 0:
            compare = new WebSubscriptionComparatorHelper(sortAsc).new SubscriptionAddressComparator();
            break;
        case 4:
            compare = new WebSubscriptionComparatorHelper(sortAsc).new IServerSubscriptionScheduleComparator();
            break;
        case 8:
            compare = new WebSubscriptionComparatorHelper(sortAsc).new SubscriptionDeviceComparator();
            break;
        case 16:
        case 32:
            compare = new WebSubscriptionComparatorHelper(sortAsc).new SubscriptionTargetComparator();
            break;
        case 64:
            compare = new WebSubscriptionComparatorHelper(sortAsc).new SubscriptionOwnerComparator();
            break;
        case 128:
            compare = new WebSubscriptionComparatorHelper(sortAsc).new SubscriptionRecipientComparator();
            break;
        case 256:
            compare = new WebSubscriptionComparatorHelper(sortAsc).new SubscriptionNameComparator();
            break;
        default:
            compare = new WebSubscriptionComparatorHelper(sortAsc).new SubscriptionGUIDComparator();
            break;
        }

        return compare;
    }
    
	/**
	 * Orders subscriptions by getID, ignoring case. No catch is present, so a ClassCastException
	 * from a non-subscription argument leaves the sort.
	 */
	class SubscriptionGUIDComparator implements Comparator {
		private static final String CLASSNAME = "com.ralrerix.web.objects.WebSubscriptionComparatorHelper$SubscriptionGUIDComparator";

		public int compare(Object oA, Object oB) {
			int result = 0;

			try {
				// The isLoggable check avoids building the argument array when FINE logging is
				// off.
				if (Log.logger.isLoggable(Level.FINE)) {
					Log.logger.entering(CLASSNAME, "compare", new Object[] {
							oA, oB });
				}

				if (_sortAsc) {
					result = compareString(((WebSubscription) oA).getID(), ((WebSubscription) oB).getID());
				} else {
					result = compareString(((WebSubscription) oB).getID(), ((WebSubscription) oA).getID());
				}

				return result;
			} finally {
				if (Log.logger.isLoggable(Level.FINE)) {
					Log.logger.exiting(CLASSNAME, "compare", String.valueOf(result));
				}
			}
		}
	}
	
	/**
	 * Orders by the name of getSubscriptionTrigger. A WebObjectsException is swallowed and leaves
	 * result at 0, so that pair counts as equal.
	 */
	class IServerSubscriptionScheduleComparator implements Comparator {
		private static final String CLASSNAME = "com.ralrerix.web.objects.WebSubscriptionComparatorHelper$IServerSubscriptionScheduleComparator";

		public int compare(Object oA, Object oB) {
			int result = 0;

			try {
				if (Log.logger.isLoggable(Level.FINE)) {
					Log.logger.entering(CLASSNAME, "compare", new Object[] {
							oA, oB });
				}

				try {
				    if (_sortAsc) {
					    result = compareString(((WebSubscription) oA).getSubscriptionTrigger().getName(), ((WebSubscription) oB).getSubscriptionTrigger().getName());
				    } else {
					    result = compareString(((WebSubscription) oB).getSubscriptionTrigger().getName(), ((WebSubscription) oA).getSubscriptionTrigger().getName());
				    }
				} catch (WebObjectsException e) {
				}

				return result;
			} finally {
				if (Log.logger.isLoggable(Level.FINE)) {
					Log.logger.exiting(CLASSNAME, "compare", String.valueOf(result));
				}
			}
		}
	}

	/**
	 * Same ordering as the schedule comparator above, but the name comes from getTrigger. A
	 * WebObjectsException again yields 0.
	 */
	class SubscriptionScheduleComparator implements Comparator {
		private static final String CLASSNAME = "com.ralrerix.web.objects.WebSubscriptionComparatorHelper$SubscriptionScheduleComparator";

		public int compare(Object oA, Object oB) {
			int result = 0;

			try {
				if (Log.logger.isLoggable(Level.FINE)) {
					Log.logger.entering(CLASSNAME, "compare", new Object[] {
							oA, oB });
				}

				try {
				    if (_sortAsc) {
					    result = compareString(((WebSubscription) oA).getTrigger().getName(), ((WebSubscription) oB).getTrigger().getName());
				    } else {
					    result = compareString(((WebSubscription) oB).getTrigger().getName(), ((WebSubscription) oA).getTrigger().getName());
				    }
				} catch (WebObjectsException e) {
				}

				return result;
			} finally {
				if (Log.logger.isLoggable(Level.FINE)) {
					Log.logger.exiting(CLASSNAME, "compare", String.valueOf(result));
				}
			}
		}
	}

	/**
	 * Only content types 3, 55 and 14081 supply a target: 3 casts the content to the report
	 * interface, and the other two cast it to the document interface. Any other type leaves the
	 * target null.
	 */
	class SubscriptionTargetComparator implements Comparator {
		private static final String CLASSNAME = "com.ralrerix.web.objects.WebSubscriptionComparatorHelper$SubscriptionTargetComparator";

		public int compare(Object oA, Object oB) {
			int result = 0;

			try {
				if (Log.logger.isLoggable(Level.FINE)) {
					Log.logger.entering(CLASSNAME, "compare", new Object[] {
							oA, oB });
				}

				int aTypeId = ((WebSubscription) oA).getContent().getContentType();
				int bTypeId = ((WebSubscription) oB).getContent().getContentType();
				WebObjectInfo a = null;
				WebObjectInfo b = null;
				if (aTypeId == 3) {
					a = ((WebSubscriptionContentReport) ((WebSubscription) oA).getContent()).getTarget();
				} else if (aTypeId == 55 || aTypeId == 14081) {
					a = ((WebSubscriptionContentDocument) ((WebSubscription) oA).getContent()).getTarget();
				}

				if (bTypeId == 3) {
					b = ((WebSubscriptionContentReport) ((WebSubscription) oB).getContent()).getTarget();
				} else if (bTypeId == 55 || bTypeId == 14081) {
					b = ((WebSubscriptionContentDocument) ((WebSubscription) oB).getContent()).getTarget();
				}

				// A subscription with a target sorts after one without in ascending order. For
				// example, a has a target and b does not, so the method returns 1 and b comes
				// first. Two subscriptions without targets tie.
				if (a != null && b != null) {
					return _sortAsc ? compareString(a.getName(), b.getName())
							: compareString(b.getName(), a.getName());
				} else if (a != null) {
					return _sortAsc ? 1 : -1;
				} else if (b != null) {
					return _sortAsc ? -1 : 1;
				} else {
					return 0;
				}
			} catch (Exception e) {
				Log.logger.logp(Level.WARNING, CLASSNAME,
						"compare", "EXCEPTION", e);
				return 0;
			} finally {
				if (Log.logger.isLoggable(Level.FINE)) {
					Log.logger.exiting(CLASSNAME, "compare", String.valueOf(result));
				}
			}
		}
	}

	/**
	 * Orders by subscription name. Any exception is logged at WARNING and gives 0, and the single
	 * return after finally reports that value.
	 */
	class SubscriptionNameComparator implements Comparator {
		private static final String CLASSNAME = "com.ralrerix.web.objects.WebSubscriptionComparatorHelper$SubscriptionNameComparator";

		public int compare(Object oA, Object oB) {
			int result = 0;
			try {
				if (Log.logger.isLoggable(Level.FINE)) {
					Log.logger.entering(CLASSNAME, "compare", new Object[] {
							oA, oB });
				}

				String aName = ((WebSubscription) oA).getName();
				String bName = ((WebSubscription) oB).getName();
				if (_sortAsc) {
					result = compareString(aName, bName);
				} else {
					result = compareString(bName, aName);
				}
			} catch (Exception e) {
				Log.logger.logp(Level.WARNING, CLASSNAME,
						"compare", "EXCEPTION", e);
				result = 0;
			} finally {
				if (Log.logger.isLoggable(Level.FINE)) {
					Log.logger.exiting(CLASSNAME, "compare", String.valueOf(result));
				}
			}

			return result;
		}
	}

	/**
	 * Follows address, then device, then name on each subscription. Only WebObjectsException is
	 * caught and turned into 0. Other exceptions pass out of compare.
	 */
	class SubscriptionDeviceComparator implements Comparator {
		private static final String CLASSNAME = "com.ralrerix.web.objects.WebSubscriptionComparatorHelper$SubscriptionDeviceComparator";

		public int compare(Object oA, Object oB) {
			int result = 0;

			try {
				if (Log.logger.isLoggable(Level.FINE)) {
					Log.logger.entering(CLASSNAME, "compare", new Object[] {
							oA, oB });
				}

				String aName = null;
				String bName = null;

				try {
					aName = ((WebSubscription) oA).getAddress().getDevice().getName();
					bName = ((WebSubscription) oB).getAddress().getDevice().getName();

					if (_sortAsc) {
						result = compareString(aName, bName);
					} else {
						result = compareString(bName, aName);
					}
				} catch (WebObjectsException e) {
					result = 0;
				}
			} finally {
				if (Log.logger.isLoggable(Level.FINE)) {
					Log.logger.exiting(CLASSNAME, "compare", String.valueOf(result));
				}
			}

			return result;
		}
	}

	/**
	 * Uses the contact name of the first recipient only. An empty recipient list or a failing
	 * lookup throws, is logged, and makes the pair equal.
	 */
	class SubscriptionRecipientComparator implements Comparator {
		private static final String CLASSNAME = "com.ralrerix.web.objects.WebSubscriptionComparatorHelper$SubscriptionRecipientComparator";

		public int compare(Object oA, Object oB) {
			int result = 0;

			try {
				if (Log.logger.isLoggable(Level.FINE)) {
					Log.logger.entering(CLASSNAME, "compare", new Object[] {
							oA, oB });
				}

				String aName = ((WebSubscription) oA).getRecipients().get(0).getContact().getName();
				String bName = ((WebSubscription) oB).getRecipients().get(0).getContact().getName();
				if (_sortAsc) {
					result = compareString(aName, bName);
				} else {
					result = compareString(bName, aName);
				}
			} catch (Exception e) {
				Log.logger.logp(Level.WARNING, CLASSNAME,
						"compare", "EXCEPTION", e);
				result = 0;
			} finally {
				if (Log.logger.isLoggable(Level.FINE)) {
					Log.logger.exiting(CLASSNAME, "compare", String.valueOf(result));
				}
			}

			return result;
		}
	}

	/**
	 * Orders by the owner's display name. Errors are logged at WARNING and treated as equal.
	 */
	class SubscriptionOwnerComparator implements Comparator {
		private static final String CLASSNAME = "com.ralrerix.web.objects.WebSubscriptionComparatorHelper$SubscriptionOwnerComparator";

		public int compare(Object oA, Object oB) {
			int result = 0;

			try {
				if (Log.logger.isLoggable(Level.FINE)) {
					Log.logger.entering(CLASSNAME, "compare", new Object[] {
							oA, oB });
				}

				String aName = ((WebSubscription) oA).getOwner().getDisplayName();
				String bName = ((WebSubscription) oB).getOwner().getDisplayName();
				if (_sortAsc) {
					result = compareString(aName, bName);
				} else {
					result = compareString(bName, aName);
				}
			} catch (Exception e) {
				Log.logger.logp(Level.WARNING, CLASSNAME,
						"compare", "EXCEPTION", e);
				result = 0;
			} finally {
				if (Log.logger.isLoggable(Level.FINE)) {
					Log.logger.exiting(CLASSNAME, "compare", String.valueOf(result));
				}
			}

			return result;
		}
	}

	/**
	 * Orders on the personalized flag alone; equal flags give 0. In ascending order a personalized
	 * a returns 1, so non-personalized subscriptions come first, and descending reverses this.
	 */
	class SubscriptionPersonalizationComparator implements Comparator {
        private static final String CLASSNAME = "com.ralrerix.web.objects.WebSubscriptionComparatorHelper$SubscriptionPersonalizationComparator";
    
        public int compare(Object oA, Object oB) {
            int result = 0;
			try {
				if (Log.logger.isLoggable(Level.FINE)) {
					Log.logger.entering(CLASSNAME, "compare", new Object[] {
							oA, oB });
				}
				
				WebSubscription oA1 = (WebSubscription) oA;
				WebSubscription oB1 = (WebSubscription) oB;
				boolean aPersonalized = oA1.isPersonalized();
				boolean bPersonalized = oB1.isPersonalized();
				if ((aPersonalized && bPersonalized) || (!aPersonalized && !bPersonalized)) {
					return 0;
				} else if (aPersonalized) {
					return _sortAsc ? 1 : -1;
				} else {
					return _sortAsc ? -1 : 1;
				}
			} catch (Exception e) {
				Log.logger.logp(Level.WARNING, CLASSNAME,
						"compare", "EXCEPTION", e);
				return 0;
			} finally {
				if (Log.logger.isLoggable(Level.FINE)) {
					Log.logger.exiting(CLASSNAME, "compare", String.valueOf(result));
				}
			}
        }
    }
    
    /**
     * Arguments are expected to be locations, not subscriptions. A null or other-typed argument
     * gets a null name, which compareString places first in ascending order.
     */
    class LocationComparator implements Comparator {
		private static final String CLASSNAME = "com.ralrerix.web.objects.WebSubscriptionComparatorHelper$LocationComparator";

		public int compare(Object oA, Object oB) {
			int result = 0;

			try {
				if (Log.logger.isLoggable(Level.FINE)) {
					Log.logger.entering(CLASSNAME, "compare", new Object[] {
							oA, oB });
				}

				String aName = null;
				String bName = null;

				if (oA != null && oA instanceof WebSubscriptionLocation) {
					aName = ((WebSubscriptionLocation) oA).getDisplayName();
				}

				if (oB != null && oB instanceof WebSubscriptionLocation) {
					bName = ((WebSubscriptionLocation) oB).getDisplayName();
				}

				if (_sortAsc) {
					result = compareString(aName, bName);
				} else {
					result = compareString(bName, aName);
				}

				return result;
			} finally {
				if (Log.logger.isLoggable(Level.FINE)) {
                    Log.logger.exiting(CLASSNAME, "compare", String.valueOf(result));
				}
			}
		}
	}
    
    /**
     * A null subscription or null address leaves that name null. If a WebObjectsException hits b
     * after a's name was read, only bName stays null, so ascending returns 1 and b comes first.
     */
    class SubscriptionAddressComparator implements Comparator {
		private static final String CLASSNAME = "com.ralrerix.web.objects.WebSubscriptionComparatorHelper$SubscriptionAddressComparator";

		public int compare(Object oA, Object oB) {
			int result = 0;
			try {
				if (Log.logger.isLoggable(Level.FINE)) {
					Log.logger.entering(CLASSNAME, "compare", new Object[] {
							oA, oB });
				}

				String aName = null;
				String bName = null;

				try {
					if (oA != null && ((WebSubscription) oA).getAddress() != null) {
						aName = ((WebSubscription) oA).getAddress().getName();
					}
					if (oB != null && ((WebSubscription) oB).getAddress() != null) {
						bName = ((WebSubscription) oB).getAddress().getName();
					}
				} catch (WebObjectsException e) {
				}
				if (_sortAsc) {
					result = compareString(aName, bName);
				} else {
					result = compareString(bName, aName);
				}
			} finally {
				if (Log.logger.isLoggable(Level.FINE)) {
					Log.logger.exiting(CLASSNAME, "compare", String.valueOf(result));
				}
			}

			return result;
		}
	}
    
    /**
     * Arguments are devices themselves, compared by getName ignoring case. A ClassCastException
     * from other types is not caught.
     */
    class DeviceComparator implements Comparator {
		private static final String CLASSNAME = "com.ralrerix.web.objects.WebSubscriptionComparatorHelper$DeviceComparator";

		public int compare(Object oA, Object oB) {
			int result = 0;

			try {
				if (Log.logger.isLoggable(Level.FINE)) {
					Log.logger.entering(CLASSNAME, "compare", new Object[] {
							oA, oB });
				}

				WebSubscriptionDevice aName = null;
				WebSubscriptionDevice bName = null;

				String displayNameA = ((WebSubscriptionDevice) oA).getName();
				String displayNameB = ((WebSubscriptionDevice) oB).getName();

				if (_sortAsc) {
					result = compareString(displayNameA, displayNameB);
				} else {
					result = compareString(displayNameB, displayNameA);
				}

				return result;
			} finally {
				if (Log.logger.isLoggable(Level.FINE)) {
					Log.logger.exiting(CLASSNAME, "compare", String.valueOf(result));
				}
			}
		}
	}
}
