package com.ralrerix.workbench.common;

import java.util.Calendar;
import java.util.Date;

public class DateInterval { 

   // Variables
   private static final long nMilliSecsPerDay 
								= (1000 * 24 * 60 * 60);
                                                                
   /**
    * These two calendars are shared by all callers without locking, so concurrent
    * getWeeks/getMonths calls can corrupt each other's results.
    */
   private static Calendar _oCal1 =  Calendar.getInstance();
   private static Calendar _oCal2 =  Calendar.getInstance();

   private static class SortDates{
      protected Date oDate1;
      protected Date oDate2;

      /**
       * Orders the two dates so that oDate1 is never after oDate2. Null dates throw.
       */
      public SortDates(Date oDateA, Date oDateB)
      {
         if(oDateA.after(oDateB))
         {
            Date oTemp = oDateA;
            oDate1 = oDateB;
            oDate2 = oTemp;
         } else {
            oDate1 = oDateA;
            oDate2 = oDateB;
         }
      }
   };

    //****************************************************
  // Function Name  : getMilliSeconds
  //****************************************************

	public static long getMilliSeconds (Date oDate1, Date oDate2)
	{
		SortDates oDates = new SortDates(oDate1, oDate2);
		// Never negative, since the dates are ordered first.
		return (oDates.oDate2.getTime() - oDates.oDate1.getTime());
   }


   //****************************************************
   // Function Name  : getDays
   //****************************************************
   public static int getDays (Date oDate1, Date oDate2)
   {
   		long nMilliSecsDiff = getMilliSeconds(oDate1, oDate2);
   		// Any part of a day counts as a whole day, e.g. 25 hours gives 2 and 0 ms gives 0.
   		return (int) Math.ceil(nMilliSecsDiff / (double) nMilliSecsPerDay);
   }


    //****************************************************
  // Function Name  : SetCalendarInfo
  //****************************************************

  private static void SetCalendarInfo (Date oStart, Date oFinish)
  {

   	// Set the various calendar objects to easily calculate
   	// the information required for the years, months, etc
   	_oCal1.clear();
   	// Clearing before setTime drops any fields left over from the previous caller.
   	_oCal2.clear();
   	_oCal1.setTime(oStart);
   	_oCal2.setTime(oFinish);

   }   // SetCalendarInfo


   //****************************************************
   // Function Name  : getDate
   // Description    : Given a starting date and number of days returns the date
   // Return         : Date
   //****************************************************
   public static Date getDate(long nDays, Date oDate) 
   {

      // Adds whole 24-hour days with no time-zone or daylight-saving adjustment. A negative nDays
      // moves the date backwards.
      return new Date(nDays * nMilliSecsPerDay + oDate.getTime());

   }   // getDate

   
  //****************************************************
  // Function Name  : getWeeks
  //****************************************************

  public static long getWeeks (Date oDate1, Date oDate2)
  {
    
    SortDates oDates = new SortDates(oDate1, oDate2);

    // Set the various calendar objects to easily calculate
    // the information required for the years, months, etc
    SetCalendarInfo(oDates.oDate1, oDates.oDate2);
    
    // Calculate the age
    long nAge = (_oCal2.get(Calendar.YEAR) - _oCal1.get(Calendar.YEAR)) * 52;
    nAge += (_oCal2.get(Calendar.WEEK_OF_YEAR) - _oCal1.get(Calendar.WEEK_OF_YEAR));

      return nAge;

  }   // getWeeks

  
  //****************************************************
  // Function Name  : getMonths
  //****************************************************

  public static int getMonths (Date oDate1, Date oDate2)
  {
    
    SortDates oDates = new SortDates(oDate1, oDate2);

    // Set the various calendar objects to easily calculate
    // the information required for the years, months, etc
    SetCalendarInfo(oDates.oDate1, oDates.oDate2);
    
    // Calculate the age
    int nAge = (_oCal2.get(Calendar.YEAR) - _oCal1.get(Calendar.YEAR)) * 12;
    nAge += (_oCal2.get(Calendar.MONTH) - _oCal1.get(Calendar.MONTH));

      return nAge;

  }   // getMonths
} // end DateInterval class definition
