package com.ralrerix.webapi;

/**
 *  Type of dynamic date or time property.
 */
public interface EnumDSSXMLDynamicTime{
    /**
     * end of time, infinity date
     */
    public static final int DssXmlTimeEnd = 0x0;

    /**
     * beginning of time, special date 1
     */
    public static final int DssXmlTimeBeginning = 0x1;

    /**
     * value: as of date, special date 2
     */
    public static final int DssXmlTimeNow = 0x2;

    /**
     * value: current date
     */
    public static final int DssXmlTimeToday = 0x3;
    
    /**
     * value: current week
     */
    public static final int DssXmlTimeThisWeek = 0x4;

    /**
     * value: current month
     */
    public static final int DssXmlTimeThisMonth = 0x5;

    /**
     * value: current year
     */
    public static final int DssXmlTimeThisYear = 0x6;
    
    /**
     * value: this Sunday
     */
    public static final int DssXmlTimeThisSunday = 0x7;
    
    /**
     * value: this Monday
     */
    public static final int DssXmlTimeThisMonday = 0x8;

    /**
     * value: this Tuesday
     */
    public static final int DssXmlTimeThisTuesday = 0x9;

    /**
     * value: this Wednesday
     */
    public static final int DssXmlTimeThisWednesday = 0x0A;
    
    /**
     * value: this Thursday
     */
    public static final int DssXmlTimeThisThursday = 0x0B;

    /**
     * value: this Friday
     */
    public static final int DssXmlTimeThisFriday = 0x0C;

    /**
     * value: this Saturday
     */
    public static final int DssXmlTimeThisSaturday = 0x0D;

    /**
     * Not dynamic time
     */
    public static final int DssXmlTimeNotDynamicTime = -100;

    /**
     * Invalid dynamic time
     */
    public static final int DssXmlTimeInvalidTime = -101;
    
    
    /**
     * Flag for static date.
     */
    public static final int DssXmlTimeStaticDate = 0x20;
    
    /**
     * Flag for dynamic hour.
     */
    public static final int DssXmlTimeDynamicHour = 0x40;

    /**
     * Flag for dynamic minute.
     */
    public static final int DssXmlTimeDynamicMinute = 0x80;
    
    /**
     * Flag for business days.
     */
    public static final int DssXmlBusinessDaysAware = 0x100;
}
