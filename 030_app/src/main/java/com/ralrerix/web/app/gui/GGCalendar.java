package com.ralrerix.web.app.gui;

import com.ralrerix.web.beans.MarkupOutput;

public interface GGCalendar extends GuiElement {

    public MarkupOutput renderElement();

    /**
     * Nothing is written unless promptType is 14 or 15; for any other value the markup is left
     * untouched.
     */
    public void showCalendar(MarkupOutput markout, String fieldToSet, int promptType);

    /**
     * Uses the current prefixes, so calling this after the four-argument overload keeps any custom
     * prefixes.
     */
    public void setCalendarRestrictions(String stringDate1, String stringDate2);

    /**
     * stringDate1 is the maximum and stringDate2 the minimum. A null or empty argument leaves the
     * earlier value in place, so a limit cannot be cleared through this method.
     */
    public void setCalendarRestrictions(String stringDate1, String stringDate2, String dateMaxRest, String dateMinRest);

    public void showCalendar(MarkupOutput markout, String fieldToSet);

    public void displayDescriptors(MarkupOutput markout);

    public void showCalendarButton(MarkupOutput markout, String controlName);

    public void showOrHideCalendarButton(MarkupOutput markout, String display);

    public void updateOperator(MarkupOutput markout, String operator);

    public void setImage(String imageName);

    public void setCSS(String calendarCSS);

    public void setCalendarButtonName(String buttonName);

    public String getCalendarButtonName();
}
