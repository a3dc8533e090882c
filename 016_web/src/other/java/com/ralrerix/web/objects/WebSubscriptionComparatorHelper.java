/*
 * Builds comparators that sort subscription-related objects, picking one from an integer key
 * passed to getComparator. Each inner comparator is bound to a fresh outer instance whose _sortAsc
 * flag fixes the direction. Most comparators read one string from each argument, such as an
 * address name, owner display name, target name or ID, and hand the pair to compareString.
 * Descending order comes from swapping the arguments to compareString, not from negating its
 * result. The comparators are raw Comparator types that cast their arguments, so callers must pass
 * the kind of object each one expects, and every compare call traces entry and exit at FINE level.
 */
package com.ralrerix.web.objects;

import com.ralrerix.utils.log.Level;

import java.util.Comparator;

public class WebSubscriptionComparatorHelper 
{

	/**
	 * Direction flag that every inner comparator reads through its enclosing instance: true gives
	 * ascending, false descending. It is set once in the constructor and never changed afterwards.
	 */
	private boolean _sortAsc = false;
	
	
	/**
	 * Package-private, so code outside this package gets comparators only through getComparator.
	 */
	WebSubscriptionComparatorHelper (boolean sortAsc)
	{
		_sortAsc = sortAsc;
	}
	
	
	/**
	 * Null-tolerant, case-insensitive comparison: a null sorts before any non-null string, and two
	 * nulls are equal. For example, (null, "a") gives -1, ("a", null) gives 1, and ("Bob", "bob")
	 * gives 0 through compareToIgnoreCase.
	 */
	int compareString(String s1, String s2)
	{
		int result = 0;
		if (s1 == null)
		{
			return (s2 == null)? 0 : -1;
		}
		if (s2 == null)
		{
			return 1;
		}
		
		result = s1.compareToIgnoreCase(s2);
	
		return result;
	}
	
	
	
	/**
	 * Keys 16 and 32 share the target comparator, and any unlisted value, including a negative
	 * one, falls through to the ID comparator. Each call builds a new helper, so comparators
	 * obtained with different sortAsc values never affect each other. For example,
	 * getComparator(256, false) yields a name comparator that puts "beta" before "Alpha".
	 */
	public static Comparator getComparator(int contactType, boolean sortAsc)
	{
		Comparator com = null;
		
		switch (contactType)
		{
		case 0:
			// The qualified new binds the inner comparator to the helper just created, which is
			// how it sees that helper's _sortAsc.
			com = (new WebSubscriptionComparatorHelper(sortAsc)).new SubscriptionAddressComparator();
			break;
		case 4:
			com = (new WebSubscriptionComparatorHelper(sortAsc)).new IServerSubscriptionScheduleComparator();
			break;
		case 8:
			com = (new WebSubscriptionComparatorHelper(sortAsc)).new SubscriptionDeviceComparator();
			break;
		case 16:
		case 32:
			com = (new WebSubscriptionComparatorHelper(sortAsc)).new SubscriptionTargetComparator();
			break;
		case 64:
			com = (new WebSubscriptionComparatorHelper(sortAsc)).new SubscriptionOwnerComparator();
			break;
		case 128:
			com = (new WebSubscriptionComparatorHelper(sortAsc)).new SubscriptionRecipientComparator();
			break;
		case 256:
			com = (new WebSubscriptionComparatorHelper(sortAsc)).new SubscriptionNameComparator();
			break;
		default:
			com = (new WebSubscriptionComparatorHelper(sortAsc)).new SubscriptionGUIDComparator();
			break;
		}
		return com;
	}
	
	class DeviceComparator implements Comparator
	{
		/**
		 * Binary name of the inner class, passed to the logger as the source class for the entry
		 * and exit traces.
		 */
		private static final String CLASSNAME = "com.ralrerix.web.objects.WebSubscriptionComparatorHelper$DeviceComparator"; //$NON-NLS-1$

        /**
         * Orders devices by name. Both arguments must be WebSubscriptionDevice instances;
         * otherwise the cast throws ClassCastException, which is not caught here.
         */
        public int compare(Object oRow1, Object oRow2)
        { 
		       int result = 0;
		       
		       try
		       {
		    	   // The level check keeps the argument array from being built when FINE tracing
		    	   // is off.
		    	   if (Log.logger.isLoggable(Level.FINE)) 
			    		Log.logger.entering(CLASSNAME, "compare", new Object[]{oRow1, oRow2});  //$NON-NLS-1$
		    	   WebSubscriptionDevice sub1 = null;
		    	   WebSubscriptionDevice sub2 = null;
		    	   
		    	   sub1 = (WebSubscriptionDevice)oRow1;
		    	   sub2 = (WebSubscriptionDevice)oRow2;
	
		    	   String s1 = sub1.getName();
		    	   String s2 = sub2.getName();
		       
		           // Swapping the arguments for descending order also moves nulls, which
		           // compareString puts first, to the end of the list.
		           if (_sortAsc)
		           {
		        	   result = compareString(s1, s2);
		           }
		           else
		           {
		        	   result = compareString(s2, s1);
		           }
		           
		           return result;
		       }
	    	   finally{
	    		   if (Log.logger.isLoggable(Level.FINE)) 
	    			   Log.logger.exiting(CLASSNAME, "compare", String.valueOf(result));
	    		   
	    	   }
        }
	}
	
	
	
	class SubscriptionAddressComparator implements Comparator
	{
		private static final String CLASSNAME = "com.ralrerix.web.objects.WebSubscriptionComparatorHelper$SubscriptionAddressComparator"; //$NON-NLS-1$

        /**
         * Orders subscriptions by the name of their address. A null subscription, or one without
         * an address, contributes a null name, which sorts first when ascending and last when
         * descending.
         */
        public int compare(Object oRow1, Object oRow2)
        { 
		       int result = 0;
		       
		       try
		       {
		    	   if (Log.logger.isLoggable(Level.FINE)) 
			    		Log.logger.entering(CLASSNAME, "compare", new Object[]{oRow1, oRow2});  //$NON-NLS-1$
		    	   
		    	   WebSubscription sub1 = null;
		    	   WebSubscription sub2 = null;
		    	   
		    	   sub1 = (WebSubscription)oRow1;
		    	   sub2 = (WebSubscription)oRow2;

		    	   String s1 = null;
		    	   String s2 = null;
		    	   
		    	   // When an address lookup throws WebObjectsException, any name already read is
		    	   // kept. For example, if the second lookup fails, s1 holds the first name and s2
		    	   // stays null, so the first subscription sorts after the second when ascending.
		    	   try{
		    		   if (sub1 != null && sub1.getAddress() != null)
		    		   {
		    	    	   s1 = sub1.getAddress().getName();
		    		   }
		    	   
		    		   if (sub2 != null && sub2.getAddress() != null)
		    		   {
		    			   s2 = sub2.getAddress().getName();
		    		   }
		    	   }
		    	   catch(WebObjectsException e)
		    	   {
		    		   // ignored; an unreadable address compares as null
		    	   }
			       
		           if (_sortAsc)
		           {
		        	   result = compareString(s1, s2);
		           }
		           else
		           {
		        	   result = compareString(s2, s1);
		           }
		           
		           return result;
		       }
	    	   finally{
	    		   if (Log.logger.isLoggable(Level.FINE)) 
	    			   Log.logger.exiting(CLASSNAME, "compare", String.valueOf(result));
	    	   }
        }
	}
	
	class LocationComparator implements Comparator
	{
		private static final String CLASSNAME = "com.ralrerix.web.objects.WebSubscriptionComparatorHelper$LocationComparator"; //$NON-NLS-1$

        /**
         * Checks the type before casting. An argument that is null or not a
         * WebSubscriptionLocation is treated as having a null display name, so it sorts among the
         * nulls instead of throwing.
         */
        public int compare(Object oRow1, Object oRow2)
        { 
		       int result = 0;
		       
		       try
		       {
		    	   if (Log.logger.isLoggable(Level.FINE)) 
			    		Log.logger.entering(CLASSNAME, "compare", new Object[]{oRow1, oRow2});  //$NON-NLS-1$
		    	   WebSubscriptionLocation loc1 = null;
		    	   WebSubscriptionLocation loc2 = null;
		    	   
		    	   String s1 = null;
		    	   String s2 = null;
		    	   
		    	   if (oRow1 != null && oRow1 instanceof WebSubscriptionLocation)
		    	   {
		    		   loc1 = (WebSubscriptionLocation) oRow1;
		    	   	   s1 = loc1.getDisplayName();
		    	   }
		    	   
		    	   
		    	   if (oRow2 != null && oRow2 instanceof WebSubscriptionLocation)
		    	   {
		    		   loc2 = (WebSubscriptionLocation) oRow2;
		    		   s2 = loc2.getDisplayName();
		    	   }
	
		       
		           if (_sortAsc)
		           {
		        	   result = compareString(s1, s2);
		           }
		           else
		           {
		        	   result = compareString(s2, s1);
		           }
		           
		           return result;
		       }
	    	   finally{
	    		   if (Log.logger.isLoggable(Level.FINE)) 
	    			   Log.logger.exiting(CLASSNAME, "compare", String.valueOf(result));
	    		   
	    	   }
        }
	}
	
	@SuppressWarnings("unused")
	class SubscriptionPersonalizationComparator implements Comparator
	{
		private static final String CLASSNAME = "com.ralrerix.web.objects.WebSubscriptionComparatorHelper$SubscriptionPersonalizationComparator"; //$NON-NLS-1$

        /**
         * Orders subscriptions by whether they are personalized. Any exception, including a failed
         * cast, is logged at WARNING and the pair is reported as equal.
         */
        public int compare(Object oRow1, Object oRow2)
        { 
		       int result = 0;
		       
		       try
		       {
		    	   if (Log.logger.isLoggable(Level.FINE)) 
			    		Log.logger.entering(CLASSNAME, "compare", new Object[]{oRow1, oRow2});  //$NON-NLS-1$
		    	   WebSubscription s1 = null;
		    	   WebSubscription s2 = null;
		    	   
		    	   s1 = (WebSubscription)oRow1;
		    	   s2 = (WebSubscription)oRow2;
		       
		    	   boolean bPer1 = s1.isPersonalized();
		    	   boolean bPer2 = s2.isPersonalized();
		    	   
		    	   if (bPer1 && bPer2)
		    		   return 0;
		    	   
		    	   // Only the first subscription is personalized at this point, so it sorts after
		    	   // the second when ascending and before it when descending.
		    	   if (bPer1)
		    		   return (_sortAsc) ? 1 : -1;
		    	   
		    	   return (_sortAsc) ? -1 : 1;
		    	   
		       }
		       catch (Exception e)
		       {
		    	   Log.logger.logp(Level.WARNING, CLASSNAME, "compare", "EXCEPTION", e); //$NON-NLS-1$ //$NON-NLS-2$
		    	   return 0;
		       }
		       finally{
		    	   if (Log.logger.isLoggable(Level.FINE)) 
		    		   Log.logger.exiting(CLASSNAME, "compare", String.valueOf(result));
		       }
        }
	}
	
	class SubscriptionOwnerComparator implements Comparator
	{
		private static final String CLASSNAME = "com.ralrerix.web.objects.WebSubscriptionComparatorHelper$SubscriptionOwnerComparator"; //$NON-NLS-1$

        /**
         * Orders subscriptions by the display name of their owner. Any exception is logged as a
         * warning, and the pair then compares as 0.
         */
        public int compare(Object oRow1, Object oRow2)
        { 
		       int result = 0;
		       
		       try
		       {
		    	   if (Log.logger.isLoggable(Level.FINE)) 
			    		Log.logger.entering(CLASSNAME, "compare", new Object[]{oRow1, oRow2});  //$NON-NLS-1$
		    	   WebSubscription s1 = null;
		    	   WebSubscription s2 = null;
		    	   
		    	   s1 = (WebSubscription)oRow1;
		    	   s2 = (WebSubscription)oRow2;

		    	   // getOwner is dereferenced directly. A null owner raises NullPointerException,
		    	   // and the catch below turns it into a result of 0.
		    	   String u1 = s1.getOwner().getDisplayName();
		    	   String u2 = s2.getOwner().getDisplayName();
	   
		           if (_sortAsc)
		           {
		        	   result = compareString(u1, u2);
		           }
		           else
		           {
		        	   result = compareString(u2, u1);
		           }
		           
		           return result;
		       }
		       catch (Exception e)
		       {
		    	   Log.logger.logp(Level.WARNING, CLASSNAME, "compare", "EXCEPTION", e); //$NON-NLS-1$ //$NON-NLS-2$
		    	   return 0;
		       }
	    	   finally{
	    		   if (Log.logger.isLoggable(Level.FINE)) 
	    			   Log.logger.exiting(CLASSNAME, "compare", String.valueOf(result));
	    		   
	    	   }
        }
	}
	
	class SubscriptionRecipientComparator implements Comparator
	{
		private static final String CLASSNAME = "com.ralrerix.web.objects.WebSubscriptionComparatorHelper$SubscriptionRecipientComparator"; //$NON-NLS-1$

        public int compare(Object oRow1, Object oRow2)
        { 
		       int result = 0;
		       
		       try
		       {
		    	   if (Log.logger.isLoggable(Level.FINE)) 
			    		Log.logger.entering(CLASSNAME, "compare", new Object[]{oRow1, oRow2});  //$NON-NLS-1$
		    	   WebSubscription s1 = null;
		    	   WebSubscription s2 = null;
		    	   
		    	   s1 = (WebSubscription)oRow1;
		    	   s2 = (WebSubscription)oRow2;
		       
		    	   // Only the first recipient's contact name counts. An empty recipient list makes
		    	   // get(0) throw, and the catch below turns that into 0.
		    	   String r1 = s1.getRecipients().get(0).getContact().getName();
		    	   String r2 = s2.getRecipients().get(0).getContact().getName();
	   
		           if (_sortAsc)
		           {
		        	   result = compareString(r1, r2);
		           }
		           else
		           {
		        	   result = compareString(r2, r1);
		           }
		           
		           return result;
		       }
		       catch (Exception e)
		       {
		    	   Log.logger.logp(Level.WARNING, CLASSNAME, "compare", "EXCEPTION", e); //$NON-NLS-1$ //$NON-NLS-2$
		    	   return 0;
		       }
	    	   finally{
	    		   if (Log.logger.isLoggable(Level.FINE)) 
	    			   Log.logger.exiting(CLASSNAME, "compare", String.valueOf(result));
	    		   
	    	   }
        }
	}
	
	class SubscriptionDeviceComparator implements Comparator
	{
		private static final String CLASSNAME = "com.ralrerix.web.objects.WebSubscriptionComparatorHelper$SubscriptionDeviceComparator"; //$NON-NLS-1$

        /**
         * Orders subscriptions by the name of the device on their address.
         */
        public int compare(Object oRow1, Object oRow2)
        { 
		       int result = 0;
		       
		       try
		       {
		    	   if (Log.logger.isLoggable(Level.FINE)) 
			       		Log.logger.entering(CLASSNAME, "compare", new Object[]{oRow1, oRow2});  //$NON-NLS-1$
		    	   WebSubscription s1 = null;
		    	   WebSubscription s2 = null;
		    	   
		    	   s1 = (WebSubscription)oRow1;
		    	   s2 = (WebSubscription)oRow2;
		       
		    	   String d1;
		    	   String d2;
		    	   
		    	   // Only WebObjectsException is caught here, and it returns 0. Other exceptions,
		    	   // such as a failed cast or a null anywhere in the address-to-device chain,
		    	   // propagate to the caller of compare.
		    	   try{

		        	   d1 = s1.getAddress().getDevice().getName();
		        	   d2 = s2.getAddress().getDevice().getName();
		           
		        	   if (_sortAsc)
		        	   {
		        		   result = compareString(d1, d2);
		        	   }
		        	   else
		        	   {
		        		   result = compareString(d2, d1);
		        	   }
		    	   }
		    	   catch(WebObjectsException e)
		    	   {
		    		   return 0;
		    	   }
		           
		           return result;
		       }
		       finally{
		    	   if (Log.logger.isLoggable(Level.FINE)) 
		    		   Log.logger.exiting(CLASSNAME, "compare", String.valueOf(result));
		    	   
		       }
        }
	}
	
	class SubscriptionNameComparator implements Comparator
	{
		private static final String CLASSNAME = "com.ralrerix.web.objects.WebSubscriptionComparatorHelper$SubscriptionNameComparator"; //$NON-NLS-1$

        public int compare(Object oRow1, Object oRow2)
        { 
		       int result = 0;
		       
		       try
		       {
		    	   if (Log.logger.isLoggable(Level.FINE)) 
			    		Log.logger.entering(CLASSNAME, "compare", new Object[]{oRow1, oRow2});  //$NON-NLS-1$
		    	   WebSubscription s1 = null;
		    	   WebSubscription s2 = null;
		    	   
		    	   s1 = (WebSubscription)oRow1;
		    	   s2 = (WebSubscription)oRow2;
		       
		    	   String n1 = s1.getName();
		    	   String n2 = s2.getName();
		    	   
		           if (_sortAsc)
		           {
		        	   result = compareString(n1, n2);
		           }
		           else
		           {
		        	   result = compareString(n2, n1);
		           }

		           return result;
		       }
		       catch (Exception e)
		       {
		    	   Log.logger.logp(Level.WARNING, CLASSNAME, "compare", "EXCEPTION", e); //$NON-NLS-1$ //$NON-NLS-2$
		    	   return 0;
		       }
	    	   finally{
	    		   if (Log.logger.isLoggable(Level.FINE)) 
	    			   Log.logger.exiting(CLASSNAME, "compare", String.valueOf(result));
	    	   }
        }
	}
	
	
	class SubscriptionTargetComparator implements Comparator
	{
		private static final String CLASSNAME = "com.ralrerix.web.objects.WebSubscriptionComparatorHelper$SubscriptionTargetComparator"; //$NON-NLS-1$

        /**
         * Orders subscriptions by the name of their content's target object. The content type
         * decides which content interface is cast to in order to read that target.
         */
        public int compare(Object oRow1, Object oRow2)
        { 
		       int result = 0;
		       
		       try
		       {
		    	   if (Log.logger.isLoggable(Level.FINE)) 
			    		Log.logger.entering(CLASSNAME, "compare", new Object[]{oRow1, oRow2});  //$NON-NLS-1$
		    	   WebSubscription s1 = null;
		    	   WebSubscription s2 = null;
		    	   
		    	   s1 = (WebSubscription)oRow1;
		    	   s2 = (WebSubscription)oRow2;
		       
		    	   int iType1 = s1.getContent().getContentType();
		    	   int iType2 = s2.getContent().getContentType();
		    	   
		    	   WebObjectInfo info1 = null;
		    	   WebObjectInfo info2 = null;
		    	   
		    	   // Type 3 is read through the report content interface, and types 55 and 14081
		    	   // through the document content interface. Any other type leaves the target
		    	   // null.
		    	   if (iType1 == 3)
		    	   {
		    		   info1 = ((WebSubscriptionContentReport) s1.getContent()).getTarget();
		    	   }
		    	   else if (iType1 == 55 || iType1 == 14081)
		    	   {
		    		   info1 = ((WebSubscriptionContentDocument) s1.getContent()).getTarget();
		    	   }
		    	   
		    	   if (iType2 == 3)
		    	   {
		    		   info2 = ((WebSubscriptionContentReport) s2.getContent()).getTarget();
		    	   }
		    	   else if (iType2 == 55 || iType2 == 14081)
		    	   {
		    		   info2 = ((WebSubscriptionContentDocument) s2.getContent()).getTarget();
		    	   }
		    	   
		    	   // When both targets are present, the names decide, using the same null-first
		    	   // rule from compareString.
		    	   if (info1 != null && info2 != null)
		    	   {
		    		   String n1 = info1.getName();
		    		   String n2 = info2.getName();
		    	   
		    		   return (_sortAsc) ? compareString(n1, n2) : compareString(n2, n1);
		    	   }
		    	   else if (info1 != null)
		    	   {
		    		   return (_sortAsc) ? 1 : -1;
		    	   }
		    	   else if (info2 != null)
		    	   {
		    		   return (_sortAsc) ? -1 : 1;
		    	   }
		           
		           return 0;
		       }
		       catch (Exception e)
		       {
		    	   Log.logger.logp(Level.WARNING, CLASSNAME, "compare", "EXCEPTION", e); //$NON-NLS-1$ //$NON-NLS-2$
		    	   return 0;
		       }
	    	   finally{
	    		   if (Log.logger.isLoggable(Level.FINE)) 
	    			   Log.logger.exiting(CLASSNAME, "compare", String.valueOf(result));
	    	   }
        }
	}
	
	class SubscriptionScheduleComparator implements Comparator
	{
		private static final String CLASSNAME = "com.ralrerix.web.objects.WebSubscriptionComparatorHelper$SubscriptionScheduleComparator"; //$NON-NLS-1$

        /**
         * Orders subscriptions by the name from getTrigger. Only WebObjectsException is handled
         * inside, so a null trigger or a failed cast propagates to the caller.
         */
        public int compare(Object oRow1, Object oRow2)
        { 
		       int result = 0;
		       
		       try
		       {
		    	   if (Log.logger.isLoggable(Level.FINE)) 
			    		Log.logger.entering(CLASSNAME, "compare", new Object[]{oRow1, oRow2});  //$NON-NLS-1$
		    	   WebSubscription s1 = null;
		    	   WebSubscription s2 = null;
		    	   
		    	   s1 = (WebSubscription)oRow1;
		    	   s2 = (WebSubscription)oRow2;
		       
		    	   try{
			           if (_sortAsc)
			           {
			        	   result = compareString(s1.getTrigger().getName(), s2.getTrigger().getName());
			           }
			           else
			           {
			        	   result = compareString(s2.getTrigger().getName(), s1.getTrigger().getName());
			           }
		    	   }
		    	   catch(WebObjectsException e)
		    	   {
		    		   // ignored; the subscriptions compare as equal
		    	   }

		           return result;
		       }
	    	   finally{
	    		   if (Log.logger.isLoggable(Level.FINE)) 
	    			   Log.logger.exiting(CLASSNAME, "compare", String.valueOf(result));
	    	   }
        }
	}
	
	class IServerSubscriptionScheduleComparator implements Comparator{
		private static final String CLASSNAME = "com.ralrerix.web.objects.WebSubscriptionComparatorHelper$IServerSubscriptionScheduleComparator"; //$NON-NLS-1$

        /**
         * Same ordering as the comparator above, but keyed on getSubscriptionTrigger. This is the
         * comparator getComparator returns for key 4.
         */
        public int compare(Object oRow1, Object oRow2)
        { 
		       int result = 0;
		       
		       try
		       {
		    	   if (Log.logger.isLoggable(Level.FINE)) 
			    		Log.logger.entering(CLASSNAME, "compare", new Object[]{oRow1, oRow2});  //$NON-NLS-1$
		    	   WebSubscription s1 = null;
		    	   WebSubscription s2 = null;
		    	   
		    	   s1 = (WebSubscription)oRow1;
		    	   s2 = (WebSubscription)oRow2;
		       
		    	   try{
			           if (_sortAsc)
			           {
			        	   result = compareString(s1.getSubscriptionTrigger().getName(), s2.getSubscriptionTrigger().getName());
			           }
			           else
			           {
			        	   result = compareString(s2.getSubscriptionTrigger().getName(), s1.getSubscriptionTrigger().getName());
			           }

		    	   }
		    	   catch(WebObjectsException e)
		    	   {
		    		   // ignored; the subscriptions compare as equal
		    	   }
		           
		           return result;
		       }
	    	   finally{
	    		   if (Log.logger.isLoggable(Level.FINE)) 
	    			   Log.logger.exiting(CLASSNAME, "compare", String.valueOf(result));
	    		   
	    	   }
        }
	}
	
	class SubscriptionGUIDComparator implements Comparator
	{
		private static final String CLASSNAME = "com.ralrerix.web.objects.WebSubscriptionComparatorHelper$SubscriptionGUIDComparator"; //$NON-NLS-1$

        /**
         * Orders subscriptions by their ID string, case-insensitively through compareString. It is
         * the fallback for every key that getComparator does not list. There is no catch, so a
         * failed cast or a null argument propagates to the sort.
         */
        public int compare(Object oRow1, Object oRow2)
        { 
		       int result = 0;
		       
		       try
		       {
		    	   if (Log.logger.isLoggable(Level.FINE)) 
			    		Log.logger.entering(CLASSNAME, "compare", new Object[]{oRow1, oRow2});  //$NON-NLS-1$
		    	   WebSubscription s1 = null;
		    	   WebSubscription s2 = null;
		    	   
		    	   s1 = (WebSubscription)oRow1;
		    	   s2 = (WebSubscription)oRow2;
		       
		           if (_sortAsc)
		           {
		        	   result = compareString(s1.getID(), s2.getID());
		           }
		           else
		           {
		        	   result = compareString(s2.getID(), s1.getID());
		           }

		           return result;
		       }
	    	   finally{
	    		   if (Log.logger.isLoggable(Level.FINE)) 
	    			   Log.logger.exiting(CLASSNAME, "compare", String.valueOf(result));
	    		   
	    	   }
        }
	}
	
	
}
