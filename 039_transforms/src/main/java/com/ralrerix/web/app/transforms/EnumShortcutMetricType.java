/*
 * Integer codes for shortcut metric aggregations: 0 is Reserved, and Count, Min, Max, Avg and Sum
 * take 1 to 5.
 */
package com.ralrerix.web.app.transforms;

public interface EnumShortcutMetricType
{
    public static final int Reserved = 0;
    public static final int Count    = 1;
    public static final int Min      = 2;
    public static final int Max      = 3;
    public static final int Avg      = 4;
    public static final int Sum      = 5;
}
