/*
 * Groups up to five visualizations that share one id into a single widget, one for the general
 * (Flash or DHTML) slot and one for each mobile device kind. addVisualization routes each
 * visualization by its view mode and ORs a matching flag into the type bit mask. getName takes its
 * title from the first slot that is filled and resolves it through the app context's messages when
 * a descriptor id is set.
 */
package com.ralrerix.web.app.utils;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.web.app.beans.AppContext;
import com.ralrerix.web.config.Visualization;

public class GridWidget
{
    /**
     * Flags are separate bits combined into _type, so one widget can report several kinds at once.
     */
    public static final int TYPE_FLASH               = 0x01;
    public static final int TYPE_DTHML               = 0x02;
    public static final int TYPE_IPHONE              = 0x04;
    public static final int TYPE_IPAD                = 0x04;
    public static final int TYPE_ANDROID             = 0x08;
    public static final int TYPE_ANDROID_TABLET      = 0x10;

    private String _id;
    private int _type;
    private Visualization _visualization;
    private Visualization _iPhoneVisualization;
    private Visualization _iPadVisualization;
    private Visualization _androidVisualization;
    private Visualization _androidTabletVisualization;
    private AppContext _appContext;
    public String propsEditor;

    /**
     * With this constructor the widget has no visualization until addVisualization is called, so
     * getName returns "" and getType returns 0.
     */
    public GridWidget(String id, AppContext appContext)
    {
        _appContext = appContext;
        _id = id;
    }

    /**
     * Takes the widget id from the visualization before adding it.
     */
    public GridWidget(Visualization v, AppContext appContext)
    {
        _id = v.getId();
        _appContext = appContext;
        addVisualization(v);
    }

    // View modes: 50 flash, 51 DHTML, 70 iPhone, 71 iPad, 72 Android, 73 Android tablet
    public void addVisualization(Visualization v)
    {
        // Modes 50 and 51 both fill _visualization, so a later call for either one replaces the
        // earlier one, while both type bits stay set. Unlisted modes change nothing. Example:
        // adding modes 51 and 72 leaves _type at 0x02 | 0x08 = 0x0A.
        if (v.getViewMode() == 50){
            setTypeFlash();
            _visualization = v ;
        }
        else if (v.getViewMode() == 51){ 
            setTypeDhtml();
            _visualization = v ;
        }
        else if (v.getViewMode() == 70){ 
            setTypeIPhone();
            _iPhoneVisualization = v ;
        }
        else if (v.getViewMode() == 71){ 
            setTypeIPad();
            _iPadVisualization = v ;
        }
        else if (v.getViewMode() == 72){ 
            setTypeAndroid();
            _androidVisualization = v ;
        }
        else if (v.getViewMode() == 73){ 
            setTypeAndroidTablet();
            _androidTabletVisualization = v ;
        }
    }

    /**
     * Slots are checked in a fixed priority: general, iPhone, iPad, Android, then Android tablet.
     */
    public String getName()
    {
        if (null != _visualization)
        {
            return getWidgetTitle(_visualization.getDescriptor(), _visualization.getDescriptorId());
        }
        else if (null != _iPhoneVisualization)
        {
            return getWidgetTitle(_iPhoneVisualization.getDescriptor(), _iPhoneVisualization.getDescriptorId());
        }
        else if (null != _iPadVisualization)
        {
            return getWidgetTitle(_iPadVisualization.getDescriptor(), _iPadVisualization.getDescriptorId());
        }
        else if (null != _androidVisualization)
        {
            return getWidgetTitle(_androidVisualization.getDescriptor(), _androidVisualization.getDescriptorId());
        }
        else if (null != _androidTabletVisualization)
        {
            return getWidgetTitle(_androidTabletVisualization.getDescriptor(), _androidTabletVisualization.getDescriptorId());
        }
        else
            return "";
    }
    
    private String getWidgetTitle(String descriptor, String descriptorId)
    {
        String title = descriptor;
        // With a descriptor id, the title is looked up in the localised messages.
        if (StringUtils.isNotEmpty(descriptorId))
        {
            // If descriptorId is non-empty, the localised message replaces the descriptor;
            // otherwise the raw descriptor is returned, even when it is null.
            title = _appContext.getMessages().getString(descriptorId);
        }
        
        return title;
    }

    public String getId()
    {
        return _id;
    }

    public int getType()
    {
        return _type;
    }

    public Visualization getVisualization()
    {
        return _visualization;
    }

    public Visualization getIPhoneVisualization()
    {
        return _iPhoneVisualization;
    }

    public Visualization getIPadVisualization()
    {
        return _iPadVisualization;
    }

    public Visualization getAndroidVisualization(){
        return _androidVisualization;
    }

    public Visualization getAndroidTabletVisualization(){
        return _androidTabletVisualization;
    }

    /**
     * These setters only ever add bits; no shown code clears one.
     */
    void setTypeFlash()
    {
        _type |= TYPE_FLASH;
    }

    void setTypeDhtml()
    {
        _type |= TYPE_DTHML;
    }

    void setTypeIPhone()
    {
        _type |= TYPE_IPHONE;
    }

    void setTypeIPad()
    {
        _type |= TYPE_IPAD;
    }

    void setTypeAndroid(){
        _type |= TYPE_ANDROID;
    }

    void setTypeAndroidTablet(){
        _type |= TYPE_ANDROID_TABLET;
    }

}
