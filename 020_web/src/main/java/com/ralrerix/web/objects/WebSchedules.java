package com.ralrerix.web.objects;

import java.util.Enumeration;

public interface WebSchedules {

    public WebSchedule get(int index) throws IndexOutOfBoundsException;

    public void remove(int index) throws IndexOutOfBoundsException;

    public void clear();

    public boolean isEmpty();

    public int size();

    public int getSortField();

    public void setSortField(int sortField);

    /**
     * @return the isAscending
     */
    public boolean isSortAscending();

    /**
     * @param isAscending true for ascending order, false for descending order
     */
    public void setSortAscending(boolean isAscending);

    public void sort() throws ClassCastException;

    public Enumeration elements();

    /**
     * Add the reference of WebSchedule object passed in the function to list of schedules
     * @param sch
     */
    public WebSchedule add(WebSchedule sch) throws IllegalArgumentException;

    /**
     * Stores a new WebScheduleImpl owned by this collection and copies sch into it. Throws
     * ClassCastException if sch is another WebSchedule implementation.
     */
    public WebSchedule addCopy(WebSchedule sch) throws IllegalArgumentException;

    /**
     * Write back object client schedules collection to iServer
     */
    public void save() throws WebObjectsException;

    /**
     * Unschedule all schedules of this collection on iServer
     */
    public void delete() throws WebObjectsException;
}
