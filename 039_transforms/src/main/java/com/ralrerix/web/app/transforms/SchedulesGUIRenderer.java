/*
 * Builds a two-list "cart" form for choosing which schedules are associated with a project. The
 * selected list comes from the associated-schedules bean. The available list is every trigger in
 * the active session's schedule source whose ID does not occur in the selected-schedule string.
 * Callers set the bean and then call `prepareToRender`, which fills the selected list, then its
 * string form, then the available list and the schedule type. Only after that are
 * `renderScheduleTypes` and `renderScheduleShoppingCart` called. A pair of radio buttons toggles a
 * curtain over the cart through client script. A hidden field, whose name comes from the
 * `selectedSchedulesArgName` property, carries the selected schedules back as one delimited
 * string.
 */
package com.ralrerix.web.app.transforms;

import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.beans.AppContext;
import com.ralrerix.web.app.gui.CartImpl;
import com.ralrerix.web.app.utils.ClientSideHelper;
import com.ralrerix.web.app.utils.HTMLHelper;
import com.ralrerix.web.beans.AssociatedSchedulesBean;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.WebBeanException;
import com.ralrerix.web.objects.WebFolder;
import com.ralrerix.web.objects.WebIServerSubscriptionTrigger;
import com.ralrerix.web.objects.WebObjectInfo;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebSessionInfo;
import com.ralrerix.web.tags.InputTag;
import com.ralrerix.web.tags.Tag;
import com.ralrerix.web.tags.TagsFactory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;

class SchedulesGUIRenderer extends CartImpl
{
    private static final String CLASS_NAME = "com.ralrerix.web.app.transforms.SchedulesRenderer";

    private AssociatedSchedulesBean _scheduleBean;

    private String _scheduleType;

    private ArrayList _availableSchedules;

    private ArrayList _selectedSchedules;

    /**
     * Starts empty, so an availability lookup made before `prepareToRender` excludes no triggers.
     */
    private String _selectedSchedulesStr = "";

    /**
     * This value is compared with `_scheduleType` to decide whether the cart curtain shows. With
     * the default "0", the curtain is hidden whenever schedules are already selected.
     */
    private String _scheduleTypeToHideCartCurtain = "0";

    SchedulesGUIRenderer()
    {
        super();
        initializeCart();
    }


    SchedulesGUIRenderer( AppContext context )
    {
        super();
        // The context is stored before `initializeCart` runs. `getAvailableSchedules` later reads
        // the active session through it.
        this._appContext = context;
        initializeCart();
    }

    void prepareToRender()
    {
        try
        {
            // Order matters here. The string is built from the list just fetched, the availability
            // filter reads that string, and the schedule type reads the list.
            _selectedSchedules = getSelectedSchedules();
            _selectedSchedulesStr = buildSelectedSchedulesAsString();
            _availableSchedules = getAvailableSchedules();

            _scheduleType = getScheduleType();
        }
        catch ( WebBeanException e )
        {
            // On failure, `_availableSchedules` and `_scheduleType` keep whatever values they held
            // before this call.
            Log.logger.logp(Level.WARNING, CLASS_NAME, "prepareToRender", e.getMessage());
        }
    }

    public AssociatedSchedulesBean getScheduleBean()
    {
        return _scheduleBean;
    }

    public void setScheduleBean( AssociatedSchedulesBean scheduleBean )
    {
        _scheduleBean = scheduleBean;
    }


    public void setScheduleTypeToHideCartCurtain( String scheduleType )
    {
        _scheduleTypeToHideCartCurtain = scheduleType;
    }

    public String getScheduleType()
    {
        // Returns "0" when at least one schedule is selected and "1" when none are.
        // `_selectedSchedules` must already be set.
        return _selectedSchedules.size() > 0 ? "0" : "1";
    }

    public ArrayList getSelectedSchedules()
    {
        _selectedSchedules = new ArrayList();

        if ( getScheduleBean() != null )
        {
            // Without a bean, the result stays an empty list. With a bean, the bean's list must be
            // an `ArrayList` for this cast to succeed.
            _selectedSchedules = ( ArrayList ) getScheduleBean().getProjectAssociatedSchedules();
        }
        return _selectedSchedules;
    }

    public String getSelectedSchedulesAsString()
    {
        return _selectedSchedulesStr;
    }

    private Enumeration getSelectedItems( ArrayList aList )
    {
        Object cls;
        cls = null;
        // The local variable is unused; the result is just an enumeration over the given list.
        return Collections.enumeration( aList );
    }

    private String buildSelectedSchedulesAsString()
    {
        if ( _selectedSchedules.size() > 0 )
        {
            StringBuilder results = new StringBuilder();

            for ( int jj = 0; jj < _selectedSchedules.size(); jj++ )
            {
                WebIServerSubscriptionTrigger wst = ( WebIServerSubscriptionTrigger ) _selectedSchedules.get( jj );
                // Each entry has the form "id~type~name" and ends with the U+001F separator. For
                // example, triggers X1 (type 7, "Daily") and X2 (type 7, "Weekly") give
                // "X1~7~Daily" + U+001F + "X2~7~Weekly" + U+001F.
                results.append( wst.getID() + "~" + wst.getType() + "~" + wst.getDisplayName() + '\u001F' );
            }
            // Drops the final separator, so the example becomes "X1~7~Daily" + U+001F +
            // "X2~7~Weekly". The size check above keeps this from running on an empty builder.
            return results.toString().substring( 0, results.length() - 1 );
        }
        return "";
    }

    public ArrayList getAvailableSchedules() throws WebBeanException
    {
        if ( Log.logger.isLoggable(Level.FINE) )
        {
            Log.logger.entering( CLASS_NAME, "getAvailableSchedules");
        }

        ArrayList availableScheduleList = new ArrayList();
        try
        {
            // Needs an active session that is a `WebSessionInfo`. Every trigger in the schedule
            // source is then scanned.
            WebFolder wt = ( ( WebSessionInfo ) getAppContext().getAppSessionManager().getActiveSession() ).getFactory().getScheduleSource().getTriggers();

            for ( int ii = 0; ii < wt.size(); ii++ )
            {
                WebObjectInfo trigger = wt.get( ii );

                // Only interested in those not currently in the "selected" list
                if ( _selectedSchedulesStr.indexOf( trigger.getID() ) <= -1 )
                {
                    availableScheduleList.add( trigger );
                }
            }
        }
        catch ( WebObjectsException cannotHappen )
        {
            // Wraps object-layer failures so that callers handle only `WebBeanException`.
            throw new WebBeanException( cannotHappen );
        }

        if ( Log.logger.isLoggable(Level.FINE) )
        {
            Log.logger.exiting( CLASS_NAME, "getAvailableSchedules", availableScheduleList );
        }

        return availableScheduleList;
    }

    private Enumeration getAvailableItems()
    {

        return Collections.enumeration( _availableSchedules );
    }

    public void renderScheduleTypes( MarkupOutput mout )
    {
        if ( Log.logger.isLoggable(Level.FINE) )
        {
            Log.logger.entering( CLASS_NAME, "renderScheduleTypes", new Object[]{mout} );
        }

        String scheduleTypeArgName = ( String ) getProperty( "scheduleTypeArgName" );
        InputTag radioTag = null;
        Tag divTag;

        Tag labelTag = null;

        divTag = TagsFactory.getInstance().newDivTag();
        // The "1" radio is checked when nothing is selected. Clicking it calls `toggleCartCurtain`
        // with true, and clicking the "0" radio below passes false. Both read the
        // `scheduleTypeArgName` and `cartIndex` properties, which the caller must set.
        radioTag = HTMLHelper.newInputRadio( scheduleTypeArgName, "1", "1".equalsIgnoreCase( _scheduleType ), newNamespaceEncoder() );
        // The "_1" and "_0" suffixes make each radio ID unique, and the matching label's "for"
        // attribute points at it.
        radioTag.setAttribute( "id", scheduleTypeArgName + "_1" );
        radioTag.setAttribute( "onclick", "toggleCartCurtain(" + getProperty( "cartIndex" ) + ", true)" );

        divTag.addChild( radioTag );
        labelTag = getTagsFactory().newTag( "label" );
        labelTag.setAttribute( "for", scheduleTypeArgName + "_1" );
        labelTag.addTextChild( getDescriptor( 9021 ) );
        divTag.addChild( labelTag );
        divTag.render( mout );

        divTag = TagsFactory.getInstance().newDivTag();
        radioTag = HTMLHelper.newInputRadio( scheduleTypeArgName, "0", "0".equalsIgnoreCase( _scheduleType ), newNamespaceEncoder() );
        radioTag.setAttribute( "id", scheduleTypeArgName + "_0" );
        radioTag.setAttribute( "onclick", "toggleCartCurtain(" + getProperty( "cartIndex" ) + ", false)" );
        divTag.addChild( radioTag );
        labelTag = getTagsFactory().newTag( "label" );
        labelTag.setAttribute( "for", scheduleTypeArgName + "_0" );
        labelTag.addTextChild( getDescriptor( 9022 ) );
        divTag.addChild( labelTag );
        divTag.render( mout );

        if ( Log.logger.isLoggable(Level.FINE) )
        {
            Log.logger.exiting( CLASS_NAME, "renderScheduleTypes" );
        }
    }

    public void renderScheduleShoppingCart( MarkupOutput mout )
    {
        if ( Log.logger.isLoggable(Level.FINE) )
        {
            Log.logger.entering( CLASS_NAME, "renderScheduleShoppingCart", mout );
        }
        setProperty( "searchAvailable", Boolean.FALSE );
        setProperty( "incrementalFetchAvailable", Boolean.FALSE );
        setProperty( "outputMode", Boolean.TRUE );
        setProperty( "availableSize", 8 );
        setProperty( "selectedSize", 8 );
        setProperty( "optionTitleValue", Boolean.TRUE );
        setProperty( "showEmptyDescriptor", Boolean.TRUE );
        setProperty( "availableLabel", getDescriptor( 1408 ) );
        setProperty( "selectedLabel", getDescriptor( 1409 ) );
        setProperty( "availableArgumentName", "availableSchedulesList" );
        setProperty( "selectedArgumentName", "selectedSchedulesList" );
        setProperty( "upAndDownAvailable", Boolean.FALSE );

        setProperty( "renderCartCurtain", (Boolean.TRUE) );
        //set to true only if _scheduleTypeToHideCartCurtain is not equals to _scheduleType
        setProperty( "showCartCurtain", !_scheduleTypeToHideCartCurtain.equalsIgnoreCase( _scheduleType ) );

        String selectedSchedulesArgname = ( String ) getProperty( "selectedSchedulesArgName" );
        // Each array is a client function name followed by the quoted available-list,
        // selected-list and hidden-field names. The `selectedSchedulesArgName` property must be
        // set beforehand, or "'null'" is passed.
        String[] addArgList = new String[]
        {
            "AddItemsToList",
            "'" + getProperty( "availableArgumentName" ) + "'",
            "'" + getProperty( "selectedArgumentName" ) + "'",
            "'" + selectedSchedulesArgname + "'"
        };

        setProperty( "addArgumentList", addArgList );
        String[] addAllArgList = new String[]
        {
            "AddAllItemsToList",
            "'" + getProperty( "availableArgumentName" ) + "'",
            "'" + getProperty( "selectedArgumentName" ) + "'",
            "'" + selectedSchedulesArgname + "'"
        };

        setProperty( "addAllArgumentList", addAllArgList );
        String[] removeArgList = new String[]
        {
            "RemoveItemsFromList",
            "'" + getProperty( "availableArgumentName" ) + "'",
            "'" + getProperty( "selectedArgumentName" ) + "'",
            "'" + selectedSchedulesArgname + "'"
        };

        setProperty( "removeArgumentList", removeArgList );

        String[] removeAllArgList = new String[]
        {
            "RemoveAllItemsToList",
            "'" + getProperty( "availableArgumentName" ) + "'",
            "'" + getProperty( "selectedArgumentName" ) + "'",
            "'" + selectedSchedulesArgname + "'"
        };

        setProperty( "removeAllArgumentList", removeAllArgList );

        Enumeration availableItems = getAvailableItems();
        Enumeration selectedItems = getSelectedItems( _selectedSchedules );
        // Cart.js is loaded before the inline variables and the cart markup that rely on it.
        HTMLHelper.generateDynamicScript( mout, getAppContext(), "Cart.js", "cartScript" );

        // Default descriptor and hidden field name for Cart.js
        if ( isDhtml() )
        {
            StringBuilder inLineScript = new StringBuilder();
            
            inLineScript.append("var sDefaultDescriptor = '" + getDescriptor(267) + "';\n");
            
            // This line is being used by our javascript function to populate hidden list
            inLineScript.append("var sHiddenName = '" + selectedSchedulesArgname + "';\n");
            ClientSideHelper.addInlineScript(mout, getAppContext(), inLineScript);
        }
        // The hidden field starts out with the selection string built in `prepareToRender`.
        HTMLHelper.newInputHidden( selectedSchedulesArgname, _selectedSchedulesStr, newNamespaceEncoder() ).render( mout );
        renderCart( mout, availableItems, selectedItems );
        if ( Log.logger.isLoggable(Level.FINE) )
        {
            Log.logger.exiting( CLASS_NAME, "renderScheduleShoppingCart" );
        }
    }

    protected void renderAddRemoveButtonsInCart( MarkupOutput mout, Object test )
    {
        // All four buttons are always rendered, in add, add-all, remove, remove-all order; the
        // second parameter is not read.
        renderAdd( mout );
        renderAddAll( mout );
        renderRemove( mout );
        renderRemoveAll( mout );
    }
}
