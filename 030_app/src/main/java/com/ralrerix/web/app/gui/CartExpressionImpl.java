/*
 * Renders an expression prompt cart as HTML. It shows a list of available objects, with attributes
 * optionally expanded into their forms, an operator drop-down, a value input, add/remove buttons,
 * a list of the expressions already selected, and an AND/OR match selector. Settings live in named
 * properties that initializeCart seeds and the render methods read back through getProperty.
 * renderCart calls the pieces in a fixed order, and two fields carry state between them:
 * renderAvailable sets _isCalendarVisible, which renderOperators and renderCalendarScript later
 * read, and renderSelected counts items into _selectedSize, which renderMatch reads. Each selected
 * expression is written by pointing a lazily built ExpressionObject at a node key and letting a
 * reused PromptExpressionTransform emit its markup.
 */
package com.ralrerix.web.app.gui;

import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.transforms.PromptExpressionTransform;
import com.ralrerix.web.app.utils.ClientSideHelper;
import com.ralrerix.web.app.utils.ExpressionHelper;
import com.ralrerix.web.app.utils.HTMLHelper;
import com.ralrerix.web.beans.ExpressionObject;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.WebBeanFactory;
import com.ralrerix.web.objects.WebAttribute;
import com.ralrerix.web.objects.WebAttributeForm;
import com.ralrerix.web.objects.WebAttributeForms;
import com.ralrerix.web.objects.WebDimensionAttribute;
import com.ralrerix.web.objects.WebDisplayUnit;
import com.ralrerix.web.objects.WebExpression;
import com.ralrerix.web.objects.WebNode;
import com.ralrerix.web.objects.WebObjectInfo;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebOperatorNode;
import com.ralrerix.web.objects.WebShortcut;
import com.ralrerix.web.tags.InputTag;
import com.ralrerix.web.tags.SelectTag;
import com.ralrerix.web.tags.Tag;
import com.ralrerix.web.tags.UnmodifiableException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.StringTokenizer;

/**
 * Adds expression-specific rendering to the base cart. getProperty, setProperty, getDescriptor,
 * getTagsFactory, getSelectTag, renderLabel and the add/remove/up/down renderers are inherited,
 * not defined in this class.
 */
public class CartExpressionImpl extends CartImpl implements CartExpression
{
    /**
     * Built on first use from the cartExpressionObj property and then cached. While that property
     * is unset it stays null, and renderSelected then writes no expression items at all.
     */
    private ExpressionObject _expressionObject = null ;
    
    /**
     * Created once by getExpressionTransform and reused for every selected item. Because the same
     * instance is kept, any setting renderSelected puts on it remains in place for later calls.
     */
    private PromptExpressionTransform _expressionTransform = null ;
    
    /**
     * Used both as the logger source class and as the value returned by toString.
     */
    private static final String CLASS_NAME = "com.ralrerix.web.app.gui.CartExpressionImpl" ;
    
    /**
     * Optional calendar helper supplied through setCalendar. While it is null, isCalendarAvailable
     * returns false and no calendar button, onchange hook or init script is written.
     */
    private GGCalendar _calendar = null;

    /**
     * Running count of expression items written by renderItem. It is only ever incremented in this
     * class, so a repeated renderSelected on the same instance starts from the earlier total.
     * renderMatch shows the match selector only when the count exceeds 1, and renderSelected adds
     * its placeholder option only while it is 0.
     */
    private int _selectedSize = 0;

    // this is a class level variable because it is set in renderAvailable
    // and is used in other methods
    private boolean _isCalendarVisible ;

    /**
     * Calls super.initializeCart first and then seeds every expression-cart property with a
     * default. Render methods cast many of these values straight to Integer, Boolean, String or
     * String[], so any override must keep the same boxed type or rendering throws
     * ClassCastException.
     */
    @Override
	public void initializeCart()
    {
        if ( Log.logger.isLoggable( Level.FINE ) )
        {
            Log.logger.entering( CLASS_NAME, "initializeCart" ) ;
        }

        super.initializeCart() ;

        // Labels are looked up as localized descriptors by numeric id. The colon is appended here,
        // so renderLabel receives the final text.
        setProperty( "operatorLabel", getDescriptor( 528 ) + ":" ) ;
        setProperty( "operatorArgumentName", "operator_1" ) ;
        setProperty( "inputArgumentName", "input_1" ) ;
        setProperty( "inputValue", "" ) ;
        setProperty( "inputLabel", getDescriptor( 527 ) + ":" ) ;
        setProperty( "inputSize", 15 ) ;
        setProperty( "selectedLabel", getDescriptor( 3488 ) ) ;
        setProperty( "availableLabel", getDescriptor( 2024 ) ) ;
        // With matchAvailable TRUE, renderMatch draws the two radio buttons. With FALSE it writes
        // only a hidden input that carries matchValue.
        setProperty( "matchAvailable", Boolean.TRUE ) ;
        // renderMatch compares this value with 19 and 20 to decide which radio is checked, so the
        // default of 19 pre-checks the first choice.
        setProperty( "matchValue", 19 ) ;
        setProperty( "matchArgumentName", "andOrMatch" ) ;
        setProperty( "expandAttributeForms", Boolean.TRUE ) ;
        setProperty( "expandAttributeFormsType", 0 ) ;
        // operatorValue is handed to ExpressionHelper as the preselected operator. operatorType 1
        // selects displayPromptOperators with the false flag and also allows the calendar onchange
        // hook in renderOperators.
        setProperty( "operatorValue", 17 ) ;
        setProperty( "operatorType", 1 ) ;
        // An empty array adds no custom onchange call in renderAvailable, because that call is
        // built only when the array has a function name plus at least one argument.
        setProperty( "changeSelected", new String[ 0 ] ) ;
        setProperty( "buttonNextInputAvailable", Boolean.FALSE ) ;
        setProperty( "buttonNextInputLabel", "Click" ) ;
        setProperty( "buttonNextInputJSOnClick", "" ) ;
        setProperty( "buttonNextInputArgument", "cartButton" ) ;
        setProperty( "buttonNextInputArgument", "cartButton" ) ;
        setProperty( "truncateSelMode", Boolean.FALSE ) ;
        // Both truncation settings are copied onto the transform at the start of every
        // renderSelected pass.
        setProperty( "truncateSelModeSize", 100 ) ;
        setProperty( "includeInfoExpSelectedList", Boolean.FALSE ) ;
        setProperty( "opsOnChangeJS", new String[ 0 ] ) ;
        setProperty( "disableOpsBasedOnDatatype", Boolean.FALSE ) ;
        // An empty separator leaves the transform's own separator untouched, because
        // renderSelected only sets non-empty values.
        setProperty( "expValSep", "" ) ;
        // 0 restricts the available list to ID forms and 1 to non-ID forms;
        // isValidAttributeFormDisplayType applies this value.
        setProperty( "availAttrFormDisplayType", 2 ); 
                                                    //2 is Both ID and Regular forms

        setProperty( "IncludeExcludeAvailable", Boolean.FALSE ) ;
        // IncludeExcludeArgument is the shared name of the two radio inputs written by
        // renderIncludeExcludeOption.
        setProperty( "IncludeExcludeArgument", "includeExclude" ) ;
        // "include" pre-checks the first radio and "exclude" the second. Any other value,
        // including null, leaves both unchecked.
        setProperty( "IncludeExcludeArgumentValue", "include" ) ;
        setProperty( "IncludeArgumentLabel", getDescriptor( 3945 ) ) ;
        setProperty( "ExcludeArgumentLabel", getDescriptor( 3946 ) ) ;
        
        // Starts false so that no calendar hook is written until renderAvailable finds a
        // qualifying attribute form.
        _isCalendarVisible = false;
        
        if ( Log.logger.isLoggable( Level.FINE ) )
        {
            Log.logger.exiting( CLASS_NAME, "initializeCart" ) ;
        }
    }

    /**
     * Builds the whole cart as a tree of div tags and renders it to out only once, at the end.
     * Every sub-renderer writes into the content of its container tag, so the document order is:
     * the available block, the add/remove buttons, the selected block, the optional up/down
     * buttons, the extras, and a spacer.
     */
    @Override
    public void renderCart( MarkupOutput out, Enumeration available, Enumeration selected )
    {
        if ( Log.logger.isLoggable( Level.FINE ) )
        {
            Log.logger.entering( CLASS_NAME, "renderCart", new Object[]
            { out, available, selected } ) ;
        }

        /** ***************** Declare local variables ********************** */
        Tag tempTag = null ;
        Tag cartTag = null ; // outer container

        // cssPrefix must be set, because toString on a null value throws. Every class name below
        // is this prefix plus a fixed suffix; for example, the prefix "pc_" gives "pc_cart" and
        // "pc_list".
        String cssPrefix = getProperty( "cssPrefix" ).toString() ;

          // BEGIN
        cartTag = getTagsFactory().newDivTag();
        cartTag.setCssClass( cssPrefix + "cart" ) ;

            // AVAILABLE
        tempTag = cartTag.addChild( "div" ) ;
        tempTag.setCssClass( cssPrefix + "available" ) ;

            Tag mstrBrowser = tempTag.addChild( "div" );
            mstrBrowser.setCssClass( cssPrefix + "mstrBrowser" ) ;
      
                // Available Label
                Tag browserHeader = mstrBrowser.addChild( "div" );
                browserHeader.setCssClass( cssPrefix + "listHeader" ) ;
                renderLabel( browserHeader.getContent(),(String) getProperty( "availableLabel" ) );
                
                // Writes the incremental-fetch controls into the same header div as the available
                // label.
                renderIncrementalFetch( browserHeader.getContent() );
                
                Tag available_list = mstrBrowser.addChild( "div" );
                available_list.setCssClass( cssPrefix + "list" ) ;
                // This call has to come before renderOperators and renderInput, because it is
                // where _isCalendarVisible becomes true, and both of those methods read the flag.
                renderAvailable( available_list.getContent(), available ) ;
                
                Tag tempOperator = mstrBrowser.addChild( "div" ) ;
                tempOperator.setCssClass( cssPrefix + "operator" ) ;
                
                    // Operator Label
                    renderLabel( tempOperator.getContent(), getProperty( "operatorLabel" ).toString() ) ;
                    renderOperators( tempOperator.getContent() );
                
                Tag tempInputDiv = mstrBrowser.addChild( "div" ) ;
                tempInputDiv.setCssClass( cssPrefix + "value" ) ;
                
                    // Input Label
                    renderLabel( tempInputDiv.getContent(), getProperty( "inputLabel" ).toString() ) ;
                    renderInput( tempInputDiv.getContent() ) ;
                    
                    // optional button in the input row
                    if ( ( Boolean ) getProperty( "buttonNextInputAvailable" ) )
                    {
                        Tag tempButtonRow = mstrBrowser.addChild( "div" ) ;
                        tempButtonRow.setCssClass( cssPrefix + "level" );
                        renderLabel( tempButtonRow.getContent(), "&nbsp;" ) ;
                        // The new row receives only the non-breaking-space label. The button
                        // itself is written into the value div's content, after the input field,
                        // and renderButtonNextInput checks the same property again.
                        renderButtonNextInput( tempInputDiv.getContent() ) ;
                    }
                    
                    Tag prmRadioDiv = mstrBrowser.addChild("div");
                    prmRadioDiv.setCssClass( cssPrefix + "prmRadio") ;
                    // Written every time, whatever IncludeExcludeAvailable says, because
                    // renderIncludeExcludeOption does not check that property.
                    renderIncludeExcludeOption(prmRadioDiv.getContent());
                
            // CONTROL BUTTONS (1 of 2) - these are the Add/Remove buttons
            Tag tempUp = cartTag.addChild( "div" ) ;
            tempUp.setCssClass( cssPrefix + "buttons" ) ;
            // The add and remove buttons come from the superclass and share one buttons div
            // between the two lists.
            renderAdd( tempUp.getContent() ) ;
            renderRemove( tempUp.getContent() ) ;

            // SELECTED
            tempTag = cartTag.addChild( "div" ) ;
            tempTag.setCssClass( cssPrefix + "selected" ) ;
            
                //move ALL of the selected to an mstrBrowser Div
                mstrBrowser = tempTag.addChild( "div" );
                mstrBrowser.setCssClass( cssPrefix + "mstrBrowser" ) ;
                
                    // Selected label
                    browserHeader = mstrBrowser.addChild( "div" );
                    browserHeader.setCssClass( cssPrefix + "listHeader" ) ;
                    renderLabel( browserHeader.getContent(),(String) getProperty( "selectedLabel" ) );
                    
                    Tag selected_list = mstrBrowser.addChild( "div" );
                    selected_list.setCssClass( cssPrefix + "list" ) ;
                    // This call has to come before renderMatch below, because it fills
                    // _selectedSize, and that count decides whether the match selector is
                    // displayed.
                    renderSelected( selected_list.getContent(), selected ) ;                    
            
            // CONTROL BUTTONS (2 of 2) - these are the Up/Down buttons
            // Only create this div if up and down arrow are needed
            if( ((Boolean)getProperty( "upAndDownAvailable" )).booleanValue() == true ){
                Tag tempDown = cartTag.addChild( "div" ) ;
                tempDown.setCssClass( cssPrefix + "buttons" ) ;           
                renderUp( tempDown.getContent() ) ;
                renderDown( tempDown.getContent() ) ;
            }
            
            // EXTRA ITEMS (1 of 2) - these are the "&" and "|" buttons
            Tag tempExtras = cartTag.addChild( "div" ) ;
            tempExtras.setCssClass( cssPrefix + "extras" );
            // Placed after renderSelected so that _selectedSize already holds the item count when
            // the AND/OR div picks its display style.
            renderMatch( tempExtras.getContent() ) ;
            if ( isCalendarAvailable() )
            {
                // The calendar button is tied to the available list's argument name, the same name
                // that the onchange script built in renderAvailable passes.
                _calendar.showOrHideCalendarButton( tempExtras.getContent(), ( String ) getProperty( "availableArgumentName" ) );
            }
            
            
            // EXTRA ITEMS (2 of 2) - this is the SPACER
            cartTag.addChild( "div" ).setCssClass( cssPrefix + "mstrSpacer" );
            
        // END

        cartTag.render(out);

        if ( Log.logger.isLoggable( Level.FINE ) )
        {
            Log.logger.exiting( CLASS_NAME, "renderCart" ) ;
        }
    }

    
    /**
     * Check if the display type of the attribute form matches the chosen
     * available attribute forms display type.
     * 
     * @param af
     *            the attribute form
     * 
     * @return true if it is valid
     */
    private boolean isValidAttributeFormDisplayType( WebAttributeForm af )
    {
        if ( Log.logger.isLoggable( Level.FINE ) )
        {
            Log.logger.entering( CLASS_NAME, "isValidAttributeFormDisplayType", new Object[]{ af } ) ;
        }

        // Treats availAttrFormDisplayType as a filter: 0 passes only ID forms, 1 passes only
        // non-ID forms, and 2 passes every form. Any other value leaves isValid false, so
        // renderAvailable drops every form of every expanded attribute.
        boolean isValid = false ;
        boolean idForm = af.isIDForm();
        // The property must hold an Integer; anything else throws ClassCastException, and null
        // throws NullPointerException.
        switch ( ( ( Integer ) getProperty( "availAttrFormDisplayType" ) )
                .intValue() )
        {
            case 0: // ID Form only
                if ( idForm )
                {
                    isValid = true ;
                }
                break ;

            case 1: // Regular Form only
                if ( !idForm )
                {
                    isValid = true ;
                }
                break ;

            case 2: // Both
                isValid = true ;
                break ;

            default:
                break ;
        }

        if ( Log.logger.isLoggable( Level.FINE ) )
        {
            Log.logger.exiting( CLASS_NAME, "isValidAttributeFormDisplayType",
                    String.valueOf( isValid ) ) ;
        }

        return isValid ;
    }

    /**
     * Displays the elements that are available for selection.
     * 
     * @param out
     *            the MarkupOutput object. This object is
     *            used to output the HTML for this object
     * @param available
     *            the elements that are available for selection.
     */
    @Override
    public void renderAvailable( MarkupOutput out, Enumeration available )
    {
        if ( Log.logger.isLoggable( Level.FINE ) )
        {
            Log.logger.entering( CLASS_NAME, "renderAvailable", new Object[]
            { out, available } ) ;
        }

        /** ********************** Declare local variables. ********************* */
        Object displayUnit = null ;
        String attrFormAttrs = "" ;
        // Becomes true once any unselected option has been written, and decides whether the "none"
        // placeholder is added at the end.
        boolean isOptionAvailable = false ;
        // outputMode gates all client script: when it is false, the select gets no onchange or
        // eventURL attributes and no calendar hook.
        boolean doOutput = ( ( Boolean ) getProperty( "outputMode" ) )
                .booleanValue() ;

        /** ***************************************************************** */

        String[] addDblClickArgs = ( String[] ) getProperty( "addDblClickArgumentList" ) ;
        String[] changeSelected = ( String[] ) getProperty( "changeSelected" ) ;
        String availArgName = getProperty( "availableArgumentName" ).toString() ;
        String availSize = getProperty( "availableSize" ).toString() ;

        // We want the select tag's content which is the inner HTML
        Tag selectTag = getSelectTag( availArgName, availSize,
                null, addDblClickArgs ) ;
        String availArg = ( String ) getProperty( "availableArgumentName" ) ;
        if ( doOutput )
        {
            // The onchange script is built from up to three parts in a fixed order: the calendar
            // toggle, the custom changeSelected call, and the operator update.
            StringBuffer onChange = new StringBuffer() ;
            if ( isCalendarAvailable() )
            {
                // The wrapper runs showOrHideCalendarButton only when the client-side
                // CalendarScript value is truthy.
                onChange.append( "if (CalendarScript) {" ) ;
                onChange.append( "showOrHideCalendarButton('" ) ; //$NON-NLS-1$
                onChange.append( availArg ) ;
                onChange.append( "','" ) ; //$NON-NLS-1$
                onChange.append( _calendar.getCalendarButtonName() ) ;
                onChange.append( "');" ) ; //$NON-NLS-1$
                onChange.append( "}" ) ; //$NON-NLS-1$
            }

            // The first entry is the function name and the rest are its arguments. For example,
            // {"f", "a", "b"} gives "f(a, b);". A single-entry array adds nothing.
            if ( changeSelected.length > 1 )
            {
                onChange.append( changeSelected[ 0 ] ).append( "(" ).append(
                        changeSelected[ 1 ] ) ;
                for ( int i = 2 ; i < changeSelected.length ; i++ )
                {
                    onChange.append( ", " ).append( changeSelected[ i ] ) ;
                }
                onChange.append( ");" ) ;
            }

            Boolean disableOpsBasedOnDatatype = ( Boolean ) getProperty( "disableOpsBasedOnDatatype" ) ;
            // The null check lets a missing property count as false here, whereas renderOperators
            // unboxes the same property directly.
            if ( disableOpsBasedOnDatatype != null && disableOpsBasedOnDatatype )
            {
                // enable/disable operators based on the data type
                // of the selected unit
                onChange.append( "updateOperatorsListBasedOnUnitDatatype('" ) ;
                onChange.append( availArg ) ;
                onChange.append( "', '" ) ; //$NON-NLS-1$
                onChange.append( getProperty( "operatorArgumentName" ) ) ;
                onChange.append( "', 0);" ) ; //$NON-NLS-1$
            }

            // The attribute is set even when the script is empty.
            selectTag.setAttribute( "onchange", onChange.toString() ) ;

            // Add eventURL attribute to the select
            String eventURL = (String)getProperty("eventURL");
            // eventURL is copied onto the select only when it is non-empty.
            if ( eventURL != null && eventURL.length() > 0 )
            {
                selectTag.setAttribute( "eventURL", eventURL ) ;
            }
        }

        /** ***************************************************************** */
        /**
         * If there is objects that can be selected (for example, attributes and
         * metrics) then display them
         */
        if ( available != null )
        {
            // When this is true, each attribute is replaced in the list by its usable forms
            // instead of being offered on its own.
            boolean useSubqAttrauteForms = ( ( Boolean ) getProperty( "expandAttributeForms" ) )
                    .booleanValue() ;
            // While this flag is true, the next unselected option written is marked highlighted.
            // It turns false after the first option is written, or as soon as a highlighted,
            // unselected item is found before any option is written. So the first option receives
            // a default highlight only when nothing already highlighted comes before it.
            boolean firstItemInOptionIsHighlighted = true;

            while ( available.hasMoreElements() )
            {
                boolean canBeHighlighted = true;
                displayUnit = available.nextElement() ;

                if ( displayUnit != null )
                {
                	// get the object instance if the display unit is a shortcut
                	if ( ((WebDisplayUnit) displayUnit).isObjectInfo() && displayUnit instanceof WebShortcut)
                	{
                		WebObjectInfo wo = ( (WebShortcut) displayUnit ).getTarget();
                		if ( wo != null )
                		{
                			displayUnit = wo;
                		}
                	}
                	
                    // Units that cannot be highlighted are skipped entirely and produce no option.
                    if ( ( ( WebDisplayUnit ) displayUnit ).canHighlight() )
                    {
                        List optionItemList = new ArrayList() ;
                        WebDimensionAttribute dimensionAttribute = null;
                        boolean isDirty = false;
                        // A dimension attribute that is neither highlighted nor an entry point is
                        // not offered itself. Otherwise it is replaced by its underlying
                        // attribute, which may then be expanded into forms below.
                        if ( displayUnit instanceof WebDimensionAttribute )
                        {
                            dimensionAttribute = ( WebDimensionAttribute ) displayUnit ;
                            if ( 	  !dimensionAttribute.isHighlighted() &&  
                            		  !dimensionAttribute.isEntryPoint()
                            	)
                            {
                            	canBeHighlighted = false ;
                            }
                            else
                            {
                                displayUnit = dimensionAttribute.getAttribute() ; 
                            }
                            
                            // A dirty filter that has at least one subexpression marks the
                            // dimension attribute for a second, filtered entry; that entry is
                            // added only in the non-expanded branch.
                            if (dimensionAttribute.getFilter() != null &&
                            	dimensionAttribute.getFilter().getExpression() != null &&
                            	dimensionAttribute.getFilter().getExpression().getSubExpressionCount() > 0)
                            {
                            	if ( dimensionAttribute.getFilter().isDirty() )
                            	{
                            		isDirty = true;
                            	}
                            }
                        }

                        if ( useSubqAttrauteForms && displayUnit instanceof WebAttribute )
                        {
                            WebAttribute attr = ( WebAttribute ) displayUnit ;
                            // Details are loaded only when missing. A WebObjectsException is
                            // logged as a warning and rendering continues with the attribute
                            // unchanged.
                            if ( !attr.hasDetails() )
                            {
                                try
                                {
                                    attr.getElementSource().setBlockCount( 0 ) ;
                                    attr.addDetails( true ) ;
                                }
                                catch (WebObjectsException e)
                                {
                                	Log.logger.logp( Level.WARNING, CLASS_NAME, "renderAvailable", //$NON-NLS-1$
                                            "(" + e.getErrorCode() + ") Error updating WebAttribute instance: " //$NON-NLS-1$ //$NON-NLS-2$     
                                            + e.getMessage());
                                }
                            }
                            // -1 means an explicit list of form IDs taken from customAttrForms.
                            // Any other value is passed through getAttributeForms to
                            // attr.getForms.
                            int formExpansion = ( ( Integer ) getProperty( "expandAttributeFormsType" ) )  
                            										.intValue() ;

                            List toAddAttributeForms = null;
                            if (formExpansion ==-1) // Choose custom attr forms to show
                            {
                                WebAttributeForms attributeForms = attr.getForms();

                                // Indexing the forms by ID lets the comma-separated
                                // customAttrForms list choose forms in its own order. For example,
                                // "F2,F1,X" yields F2 then F1 when no form X exists.
                                // StringTokenizer skips empty tokens and throws
                                // NullPointerException if the property is null.
                                HashMap map = new HashMap();                                    
                                for ( int i = 0; i < attributeForms.size(); i++)
                                {                                       
                                        map.put(attributeForms.get(i).getID(), attributeForms.get(i));
                                } 

                                StringTokenizer st = new StringTokenizer((String) getProperty("customAttrForms"), ",");
                                toAddAttributeForms = new ArrayList(st.countTokens());

                                while (st.hasMoreTokens()) // Using token to retrieve the attribute forms
                                {
                                        WebAttributeForm af = (WebAttributeForm)map.get(st.nextToken());
                                    if (af != null)
                                    {
                                       toAddAttributeForms.add(af);
                                    }
                                }
                            }
                            else 
                            {                           
                                    // getAttributeForms can return null; in that case
                                    // toAddAttributeForms stays null and this attribute
                                    // contributes no options.
                                    WebAttributeForms attributeForms = getAttributeForms(attr) ;
                                if (attributeForms != null)
                            	{
                                    toAddAttributeForms = Collections.list(attributeForms.elements()); 
                                }
                            }
                            
                            if (toAddAttributeForms != null)
                            {                               
                                // HiddenAttributeForms is split on commas and matched exactly,
                                // including whitespace, so "F1, F2" hides "F1" and " F2" but not
                                // "F2".
                                String hiddenFormsStr = (String)getProperty("HiddenAttributeForms");
                                Set<String> hiddenFormsIds = null;

                                // retrieve the hidden form IDs from the component
                                if ( hiddenFormsStr != null )
                                {
                                    hiddenFormsIds = new HashSet<String>();
                                    String[] s = hiddenFormsStr.split(",");
                                    if ( s!=null )
                                    {
                                        for (int i = 0; i < s.length; i++)
                                        {                                       
                                            hiddenFormsIds.add( s[i] );
                                        }
                                    }
                                }
                                
                                for ( int i = 0; i < toAddAttributeForms.size(); i++ )
                                {                       
                                    WebAttributeForm af = (WebAttributeForm)toAddAttributeForms.get(i);

                                    // only add attribute forms that are not in the hidden IDs set
                                    if ( ( hiddenFormsIds == null || !hiddenFormsIds.contains( af.getID() ) )  
                                            && af!=null
                                            && af.getBaseAttributeFormDataType() > 0 
                                            && isValidAttributeFormDisplayType(af)
                                            && af.canBeUsedInReportLimits())
                                    {
                                        optionItemList.add( af ) ;
                                        
                                        // One highlighted, unselected form among the kept forms is
                                        // enough to stop the default highlight from going to the
                                        // first option.
                                        if ( af.isHighlighted() && !af.isSelected() )
                                        {
                                            firstItemInOptionIsHighlighted = false;
                                        }
                                    }
                                }
                            }
                        }
                        else
                        {
                            // This branch covers non-attribute units and dimension attributes when
                            // form expansion is off or not applicable; it lists the unit itself if
                            // allowed and the dirty dimension attribute as an extra entry.
                            if ( canBeHighlighted )
                            {
                                optionItemList.add( displayUnit ) ;
                            }
                            // The dirty dimension attribute is added after the unit itself, so the
                            // same object can appear twice: once plainly and once with the
                            // filtered marker.
                            if ( isDirty && dimensionAttribute != null )
                            {
                                optionItemList.add( dimensionAttribute ) ; 
                            }

                            if ( firstItemInOptionIsHighlighted &&
                                 ((WebDisplayUnit) displayUnit).isHighlighted() &&
                                 !((WebDisplayUnit) displayUnit).isSelected() )
                            {
                                firstItemInOptionIsHighlighted = false;
                            }
                        }

                        for ( Object obj : optionItemList )
                        {
                            String idValue ;
                            String nameValue ;
                            String isFiltered = "";

                            // 21 is an attribute form
                            if ( ( ( WebDisplayUnit ) obj )
                                    .getDisplayUnitType() == 21 )
                            {
                                String formName = ( ( WebAttributeForm ) obj )
                                        .getUseName() ;
                                // The form's use name is preferred, with its plain name as the
                                // fallback when the use name is null or empty.
                                if ( formName == null || formName.length() == 0 )
                                {
                                    formName = ( ( WebAttributeForm ) obj ).getName() ;
                                }
                                // The label joins the attribute and the form; for example,
                                // attribute "Region" with form "DESC" gives "Region(DESC)".
                                nameValue = ( ( WebDisplayUnit ) displayUnit ).getDisplayName() +  "(" //$NON-NLS-1$
                                        + formName + ")" ; //$NON-NLS-1$
                                // Builds an extra attribute string for the option, for example
                                // DATATYPE="6". This string is passed to generateOPTION along with
                                // the option.
                                attrFormAttrs = "DATATYPE"
                                        + "=\"" + String.valueOf( ( ( WebAttributeForm ) obj ).getBaseAttributeFormDataType() ) ; //$NON-NLS-1$
                                attrFormAttrs = attrFormAttrs + "\"" ;
                                
                                // if the highlighted item, or first field, is a 
                                // date type enable the calendar button
                                if ( 	( ( ( WebDisplayUnit ) obj ).isHighlighted() || 
                                		 firstItemInOptionIsHighlighted ) || 
                                		( (WebAttributeForm) obj).getBaseAttributeFormDataType() == 14
                                	)							
                                {
                                	_isCalendarVisible = true;
                                }
                                
                                idValue = ((WebDisplayUnit) displayUnit).getID()

                                        + "~" + ( ( WebDisplayUnit ) displayUnit ).getDisplayUnitType()
                                        + "~" 
                                        + ( ( WebDisplayUnit ) displayUnit ).getDisplayName()
                                        + "\u001f"
 
                                        + ( ( WebDisplayUnit ) obj ).getID()

                                        + "~" + ( ( WebDisplayUnit ) obj ).getDisplayUnitType()
                                        + "~"
                                        + formName
                                        + "\u001f" 
                                        + ( ( WebAttributeForm ) obj ).getBaseAttributeFormDataType() ; //$NON-NLS-1$
                            }
                            else
                            {
                                // A plain unit's value is id~type~name, where the name is the
                                // display name without any filtered marker.
                                nameValue = ( ( WebDisplayUnit ) obj ).getDisplayName() ;
                                int typeOfObject = ( ( WebDisplayUnit ) obj ).getDisplayUnitType() ;

                                if ( obj instanceof WebDimensionAttribute )
                                {
                                    WebDimensionAttribute dimAtt = ( WebDimensionAttribute ) obj;
                                    WebAttribute attr = dimAtt.getAttribute();
                                    if (attr != null && attr.getElementSource() != null)
                                    {
                                        if (attr.getElementSource().getFilter() != null &&
                                            attr.getElementSource().getFilter().getExpression() != null &&
                                            attr.getElementSource().getFilter().getExpression().getSubExpressionCount() > 0)
                                        {
                                            if ( attr.getElementSource().getFilter().isDirty() )
                                            {
                                                // The filtered marker is appended to the option
                                                // label only, never to the value.
                                                isFiltered = " *" + getDescriptor( 2834 ) + "*";
                                            }
                                        }
                                    }
                                   
                                    
                                    // When the lock type is anything other than 1, the type
                                    // written into the value comes from the underlying attribute
                                    // instead of the dimension attribute.
                                    int currentTypeOfObject = dimAtt.getLockType();
                                    if (currentTypeOfObject != 1){
                                    	WebAttribute currentAtt = dimAtt.getAttribute();
                                    	if (currentAtt !=null){
                                    		typeOfObject = currentAtt.getDisplayUnitType();
                                    	}
                                    
                                    }
                                }
                                idValue = ( ( WebDisplayUnit ) obj ).getID() + "~" + typeOfObject
                                        + "~"
                                        + nameValue ;
                            }

                            // Objects already selected are not offered again in the available
                            // list.
                            if (!((WebDisplayUnit) obj).isSelected())
                            {
                                // The option is highlighted either because the object itself is
                                // highlighted or because the default highlight is still pending.
                                HTMLHelper
                                        .generateOPTION( selectTag.getContent(), 1,
                                                         idValue,
                                                         nameValue + isFiltered,
                                                         (((WebDisplayUnit) obj).isHighlighted() || firstItemInOptionIsHighlighted),
                                                         attrFormAttrs ) ;
                                        
                                        isOptionAvailable = true;
                                
                                if ( firstItemInOptionIsHighlighted )
                                {
                                    firstItemInOptionIsHighlighted = false;
                                }
                            }
                        }
                    }
                }
            }
        }

        // The placeholder is written when there was no enumeration, when the last element read was
        // null, or when no option was written.
        if ( available == null || (displayUnit == null) || (!isOptionAvailable) )
        {
            HTMLHelper.generateOPTION( selectTag.getContent(), 1, "-none-", //$NON-NLS-1$
                                       "--- " + getDescriptor( 512 ) + " ---", //$NON-NLS-1$ //$NON-NLS-2$
                                       false, "", false ) ; //$NON-NLS-1$
        }
        
        // The select and all of its collected options are written to out in one step.
        selectTag.render( out ) ;

        if ( Log.logger.isLoggable( Level.FINE ) )
        {
            Log.logger.exiting( CLASS_NAME, "renderAvailable" ) ;
        }
    }

    /**
     * Get attribute forms from an attribute based upon the form types (ID forms
     * only, regular forms only or both id forms and regular forms) specified in
     * the configuration.
     * 
     * @param attr
     *            The attribute for which we get a list of forms
     * @return A list of the forms (could be null depending on the form types
     *         requested in the configuration)
     */
	protected WebAttributeForms getAttributeForms(WebAttribute attr)
	{
		if ( Log.logger.isLoggable( Level.FINER ) )
		{
			Log.logger.entering( CLASS_NAME, "getAttributeForms", new Object[]{attr} ) ;
		}
		
		// Returns null when attr is null.
		WebAttributeForms attributeForms = null;
		
		if ( attr != null )
		{
			// The configured value is passed through unchanged. renderAvailable handles -1 itself
			// and never reaches this method with that value.
			int formExpansion = ((Integer) getProperty("expandAttributeFormsType")).intValue();

			// Uses the same on-demand detail loading as renderAvailable. A failure is logged
			// together with the exception, and the forms are requested anyway.
			if ( !attr.hasDetails() )
			{
				try
				{
					attr.getElementSource().setBlockCount(0);
					attr.addDetails(true);
				}
				catch ( WebObjectsException e )
				{
					Log.logger.logp( Level.WARNING, CLASS_NAME,
							"getAttributeForms", e.getMessage(), e ); //$NON-NLS-1$
				}
			}

			attributeForms = attr.getForms(formExpansion);
		}

		if ( Log.logger.isLoggable( Level.FINER ) )
		{
			Log.logger.exiting( CLASS_NAME, "getAttributeForms", attributeForms ) ; //$NON-NLS-1$
		}

		return attributeForms;
	}

    /**
     * Renders the expressions that have been selected by the user, grouped
     * into included and excluded items when include/exclude is available.
     * 
     * @param out
     *            the MarkupOutput object. This object is
     *            used to output the HTML for this object.
     * @param selected
     *            the selected expression nodes.
     */
    @Override
    public void renderSelected( MarkupOutput out, Enumeration selected )
    {
        if ( Log.logger.isLoggable( Level.FINE ) )
        {
            Log.logger.entering( CLASS_NAME, "renderSelected", new Object[]
            { out, selected } ) ;
        }

        // Declare local variables
        Object displayUnit = null ;
        String resultStr = "" ;
        String includeExcludeText = "" ;
        // get values set in the constructor
        String classStyle = ( String ) getProperty( "selectedStyle" ) ;
        String elemName = ( String ) getProperty( "selectedArgumentName" ) ;
        String elemSize = ( ( Integer ) getProperty( "selectedSize" ) ).toString() ;
        boolean doOutput = ( ( Boolean ) getProperty( "outputMode" ) ).booleanValue() ;

        SelectTag selectTag = ( SelectTag ) getSelectTag( elemName, elemSize,
                classStyle,
                ( String[] ) getProperty( "removeDblClickArgumentList" ) ) ;

        // If no expression object can be built, nothing is enumerated, and only the placeholder
        // can be written.
        ExpressionObject expObj = getExpressionObject() ;
        PromptExpressionTransform transform = getExpressionTransform() ;

        if ( expObj != null && selected != null )
        {

            // Each branch inside drains the enumeration, so for a non-empty enumeration this body
            // runs exactly once and the transform is configured before the first item.
            while ( selected.hasMoreElements() )
            {
                // Picks the transform's render mode from outputMode: 1 when it is true and 2
                // otherwise.
                if ( doOutput )
                {
                    transform
                            .setRenderMode( 1 ) ;
                }
                else
                {
                    transform
                            .setRenderMode( 2 ) ;
                }
                transform.setTruncateMode( ( ( Boolean ) getProperty( "truncateSelMode" ) ).booleanValue() ) ;
                transform.setTruncateSize( ( ( Integer ) getProperty( "truncateSelModeSize" ) ).intValue() ) ;
                transform.setIncludeExtraSelectedInfo( ( ( Boolean ) getProperty( "includeInfoExpSelectedList" ) ).booleanValue() ) ;
                String expValSep =  ( String ) getProperty( "expValSep" ) ;
                // The separator is applied only when it is non-empty, so the default "" keeps the
                // transform's current separator.
                if ( expValSep != null && expValSep.length() > 0 )
                {
                    transform.setExpressionValueSeparator( expValSep ) ;
                }
                // With include/exclude on, items are split into two groups, each shown under its
                // own header option, and NOT nodes are rendered as excluded items.
                if ( ( ( Boolean ) getProperty( "IncludeExcludeAvailable" ) )
                        .booleanValue() )
                {
                    // with include/exclude, values are rendered with empty
                    // prefixes and NOT nodes are rendered as excluded items
                    transform.setPrependEmptySpaces( true ) ;
                    transform.setExcludeForNOTNodes( true ) ;

                    // break into two parts: NOT nodes (the exclude) and the
                    // rest (the include)
                    ArrayList notList = new ArrayList() ;
                    ArrayList listWithoutNot = new ArrayList() ;

                    while ( selected.hasMoreElements() )
                    {
                        displayUnit = selected.nextElement() ;
                        // Every enumerated element must be a WebNode, otherwise a
                        // ClassCastException is thrown here.
                        WebNode tmpNode = ( WebNode ) displayUnit ;
                        if ( tmpNode.getNodeType() == 4 ) // operator node
                        {
                            WebOperatorNode tempNode = ( WebOperatorNode ) tmpNode ;
                            if ( tempNode.getFunction() == 21 ) // NOT
                            {
                                // A NOT node contributes its first child to the exclude group; a
                                // NOT node with no children is dropped. Other operator nodes go
                                // whole into the include group.
                                if ( tmpNode.getChildCount() > 0 )
                                {
                                    notList.add( tmpNode.getChild( 0 ) ) ;
                                }
                            }
                            else
                            {
                                listWithoutNot.add( tmpNode ) ;
                            }
                        }
                        else
                        // no NOT expression
                        {
                            listWithoutNot.add( tmpNode ) ;
                        }
                    }

                    // display items without NOT first
                    if ( listWithoutNot.size() > 0 )
                    {
                        // The header option's value is "include" in DHTML mode, otherwise the key
                        // of the first included node. Header options do not add to _selectedSize.
                        Tag optionTag = getTagsFactory().newTag( "Option" ) ;
                        if ( isDhtml() )
                        {
                            optionTag.setAttribute( "value",
                                    "include" ) ;
                        }
                        else
                        {
                            optionTag
                                    .setAttribute(
                                            "value", String.valueOf( ( ( WebNode ) listWithoutNot.get( 0 ) ).getKey() ) ) ; //$NON-NLS-1$
                        }

                        optionTag.addTextChild( getDescriptor( 3947 ) ) ;
                        optionTag.render( selectTag.getContent() ) ;
                    }

                    // Each renderItem call writes one expression and adds one to _selectedSize.
                    for ( int i = 0 ; i < listWithoutNot.size() ; i++ )
                    {
                        renderItem( ( WebNode ) listWithoutNot.get( i ),
                                selectTag, expObj, transform ) ;
                    }


                    // display items with NOT which indicate EXCLUDE

                    if ( notList.size() > 0 )
                    {
                        // The exclude header mirrors the include header: its value is "exclude" in
                        // DHTML mode, otherwise the key of the first excluded child.
                        Tag optionTag = getTagsFactory().newTag( "Option" ) ;
                        if ( isDhtml() )
                        {
                            optionTag.setAttribute( "value",
                                    "exclude" ) ;
                        }
                        else
                        {
                            optionTag.setAttribute( "value", String //$NON-NLS-1$
                                    .valueOf( ( ( WebNode ) notList.get( 0 ) )
                                            .getKey() ) ) ;
                        }

                        optionTag.addTextChild( getDescriptor( 3948 ) ) ;
                        optionTag.render( selectTag.getContent() ) ;
                    }

                    for ( int i = 0 ; i < notList.size() ; i++ )
                    {
                        renderItem( ( WebNode ) notList.get( i ), selectTag,
                                expObj, transform ) ;
                    }
                }
                else
                {
                    // Without include/exclude, nodes are rendered in enumeration order with no
                    // headers.
                    while ( selected.hasMoreElements() )
                    {
                        renderItem( ( WebNode ) selected.nextElement(),
                                selectTag, expObj, transform ) ;
                    }
                }

            }
        }

        // do the following only if nothing is selected
        if ( _selectedSize == 0 )
        {
            // Runs only while the counter is still zero, so any earlier rendered item, even one
            // from a previous call, suppresses the placeholder.
            String blankOptionValue = "" ;
            // With useDefault, the value is "-default-" in output mode, or else the defaultValue
            // property; the label comes from descriptor 267.
            if ( ( ( Boolean ) getProperty( "useDefault" ) ).booleanValue() )
            {
                if (doOutput)
                {
                    blankOptionValue = "-default-";    
                }
                else
                {
                    blankOptionValue = ( String ) getProperty( "defaultValue" ) ;
                }
                
                HTMLHelper.generateOPTION( selectTag.getContent(), 1,
                        blankOptionValue,
                        "--- " + getDescriptor( 267 ) + " ---", //$NON-NLS-1$ //$NON-NLS-2$
                        false, "", false  ) ; //$NON-NLS-1$ //$NON-NLS-2$
            }
            else
            {
                // Without useDefault, the value is "-none-" in output mode, or else the
                // blankOptionValue property; the label comes from descriptor 512.
                if (doOutput)
                {
                    blankOptionValue = "-none-";    
                }
                else
                {
                    blankOptionValue = ( String ) getProperty( "blankOptionValue" ) ;
                }

                HTMLHelper.generateOPTION( selectTag.getContent(), 1,
                        blankOptionValue,
                        "--- " + getDescriptor( 512 ) + " ---", //$NON-NLS-1$ //$NON-NLS-2$
                        false, "", false  ) ; //$NON-NLS-1$
            }
        }

        selectTag.render( out ) ;

        if ( Log.logger.isLoggable( Level.FINE ) )
        {
            Log.logger.exiting( CLASS_NAME, "renderSelected" ) ;
        }
    }

    
    /**
     * Sets the shared expression object's active ID to this node's key, then runs the transform on
     * that object so it writes option markup into the select's content. Each call adds one to
     * _selectedSize, so the count includes expressions but not headers or placeholders.
     */
    private void renderItem( WebNode tempNode, SelectTag optionTag, ExpressionObject expObj, PromptExpressionTransform transform  ) throws ClassCastException, UnmodifiableException 
    {

        ( expObj ).setActiveExpID( tempNode.getKey() ) ;  
        transform.transform( expObj, optionTag.getContent() ) ; 

        _selectedSize+= 1;
    }

    /**
     * Displays a set of two radio buttons that allow users to choose whether
     * two or more qualifications will be evaluated as "AND" or "OR". These
     * buttons are shown only if the property "matchAvailable" is true.
     * Otherwise, a hidden input is inserted in the HTML.
     * 
     * @param out
     *            The MarkupOutput object. This object is
     *            used to output the HTML for this object.
     * 
     * @see CartImpl
     */
    @Override
    public void renderMatch( MarkupOutput out )
    {
        if ( Log.logger.isLoggable( Level.FINE ) )
        {
            Log.logger.entering( CLASS_NAME, "renderMatch", new Object[]
            { out } ) ;
        }

        String cssPrefix = getProperty( "cssPrefix" ).toString() ;

        String match_name = ( String ) getProperty( "matchArgumentName" ) ;
        int match_value = ( ( Integer ) getProperty( "matchValue" ) ).intValue() ;

        // only show this tag when the config property is true
        if ( ( ( Boolean ) getProperty( "matchAvailable" ) ).booleanValue() )
        {
            // cartIndex must be an Integer. The container id becomes, for example, ANDOR_0 for
            // index 0.
            String cartIndex = ( ( Integer ) getProperty( "cartIndex" ) )
                    .toString() ;

            //
            // ANDOR SELECTOR
            //
            Tag tempTag = getTagsFactory().newDivTag() ;
            tempTag.setCssClass( cssPrefix + "andor" );
            tempTag.setId( "ANDOR_" + cartIndex );
            // Depends on renderSelected having already run: with one selected item the div is
            // written with display:none, and with two or more it is visible.
            if ( _selectedSize > 1 )
            {
                tempTag.setStyle( "display:block" ) ;
            }
            else
            {
                tempTag.setStyle( "display:none" ) ;
            }
            
            // andor/title
            Tag tempSpan = tempTag.addChild( "div" );
            tempSpan.setCssClass( cssPrefix + "title" );
            tempSpan.addTextChild( getDescriptor( 533 ) );
            
            // andor/1st choice
            Tag firstChoice = tempTag.addChild( "div" );
            // The radio values are "19" and "20", and a radio is checked when matchValue equals
            // its value. Any other matchValue leaves both unchecked.
            HTMLHelper.newInputRadio( match_name, String.valueOf( 19 ), match_value == 19, newNamespaceEncoder() )
                .render( firstChoice.getContent() ) ;
            
            renderLabel( firstChoice.getContent(), getDescriptor( 534 ));
            
            // andor/2nd choice
            Tag secondChoice = tempTag.addChild( "div" );
            HTMLHelper.newInputRadio( match_name, String.valueOf( 20 ), match_value == 20, newNamespaceEncoder() )
                .render( secondChoice.getContent() );
        
            renderLabel( secondChoice.getContent(), getDescriptor( 535 ));
            tempTag.render( out ) ;
        }
        else
        {            
            HTMLHelper.newInputHidden( match_name, String.valueOf( match_value ), newNamespaceEncoder() ).render( out ) ;
        }

        if ( Log.logger.isLoggable( Level.FINE ) )
        {
            Log.logger.exiting( CLASS_NAME, "renderMatch" ) ;
        }
    }

    /**
     * This method renders the appropriate drop down menu for the type of
     * operators necessary.
     * 
     * @param out
     *            the MarkupOutput object. This object is
     *            used to output the HTML for this object.
     */
    @Override
    public void renderOperators( MarkupOutput out )
    {
        if ( Log.logger.isLoggable( Level.FINE ) )
        {
            Log.logger.entering( CLASS_NAME, "renderOperators", new Object[]
            { out } ) ;
        }

        /**
         * get the name of the operator, the type of operator that should be
         * shown and the current operator the answer
         */
        String elemName = ( String ) getProperty( "operatorArgumentName" ) ;
        // type chooses which ExpressionHelper method fills the options. Types 1 and 4 also allow
        // the calendar onchange hook.
        int type = ( ( Integer ) getProperty( "operatorType" ) ).intValue() ;
        // A non-null RestrictedOperator overrides type and value entirely; the restricted list is
        // filled instead.
        Integer restricted = ( Integer ) getProperty( "RestrictedOperator" ) ;
        int value = ( ( Integer ) getProperty( "operatorValue" ) ).intValue() ;
        boolean doOutput = ( ( Boolean ) getProperty( "outputMode" ) ).booleanValue() ;
        // Unboxed directly, so a null property throws here, unlike the null-tolerant check in
        // renderAvailable.
        boolean doDisableOpsBasedOnDatatype = ( ( Boolean ) getProperty( "disableOpsBasedOnDatatype" ) ).booleanValue() ;

        Tag opTag = getTagsFactory().newTag( "select" ) ;
        opTag.setId( elemName ) ;
        StringBuffer onChangeHandler = new StringBuffer() ;        
        if ( doOutput )
        {
            // A custom handler is built from the first entry as the function and the rest as
            // arguments. {"f", "x", "y"} gives "f(x, y); " and {"f"} gives "f(); ".
            String[] onChange = ( String[] ) getProperty( "opsOnChangeJS" ) ;
            if ( onChange.length > 0 )
            {
                onChangeHandler.append( onChange[ 0 ] ).append( "(" ) ;
                for ( int i = 1 ; i < onChange.length ; i++ )
                {
                    onChangeHandler.append( onChange[ i ] ) ;
                    if ( i < onChange.length - 1 )
                    {
                        onChangeHandler.append( ", " ) ;
                    }
                }
                onChangeHandler.append( "); " ) ;
            }
            else
            {
                // The default handler passes the select id, the input name and the calendar button
                // name, or null if there is none. With the defaults and no calendar, it gives
                // "hideValueTextbox('operator_1', 'input_1', null); ".
                onChangeHandler.append( "hideValueTextbox('" ) ;
                onChangeHandler.append( elemName ).append( "', '" ) ;
                onChangeHandler
                        .append( getProperty( "inputArgumentName" ) ) ;
                onChangeHandler.append( "', " ) ;
                if ( _calendar != null
                		&& _calendar.getCalendarButtonName() != null
                        && _calendar.getCalendarButtonName().length() > 0 )
                {
                    onChangeHandler.append( "'" + _calendar.getCalendarButtonName()
                            + "'" ) ;
                }
                else
                {
                    onChangeHandler.append( "null" ) ;
                }
                onChangeHandler.append( "); " ) ;
            }

            // Appended after the handler above, with this passed as the argument.
            if ( doDisableOpsBasedOnDatatype )
            {
                // enable/disable operators when changing attribute forms
                onChangeHandler.append( "onChangeCheckForDisabledOps(this);" ) ;
            }
        }

        // this handles showing the calendar button when the user is editing
        if ( type == 1
                || type == 4 )
        {
            if ( doOutput )
            {
                if ( _isCalendarVisible )
                {
                    onChangeHandler.append( "if (CalendarScript) { updateOperator('" ) ; //$NON-NLS-1$
                    onChangeHandler.append( elemName ).append( "'); }" ) ; //$NON-NLS-1$
                }
            }
        }

        StringBuilder initScript = null;

        if ( restricted != null )
        {
            ExpressionHelper.displayRestrictedPromptOperators( opTag.getContent(),
                    getMessages(), restricted ) ;
        }
        else
        {

            // Types 1 and 2 differ only in the boolean flag passed to displayPromptOperators.
            // Types 4, 5 and 6 go to displayPromptMDXOperators. Any other type leaves the select
            // empty.
            switch ( type )
            {
                case 1:
                    ExpressionHelper.displayPromptOperators( opTag.getContent(),
                            getMessages(), value, type, false ) ;
                    break ;

                case 2:
                    ExpressionHelper.displayPromptOperators( opTag.getContent(),
                            getMessages(), value, type, true ) ;
                    break ;

                case 4:
                    ExpressionHelper.displayPromptMDXOperators( opTag.getContent(),
                            getMessages(), value, false ) ;
                    break ;

                case 5:
                    ExpressionHelper.displayPromptMDXOperators( opTag.getContent(),
                            getMessages(), value, true ) ;
                    break ;

                case 6:
                	 ExpressionHelper.displayPromptMDXOperators( opTag.getContent(),
                             getMessages(), value, false, true ) ;
                    break ;

                default:
                    break ;
            }
        }

        // The init script makes the same updateOperatorsListBasedOnUnitDatatype call that the
        // available list's onchange makes, so the operator list is adjusted on load and not only
        // after a change.
        if ( doOutput && doDisableOpsBasedOnDatatype ){


            initScript = new StringBuilder();
            initScript.append( "updateOperatorsListBasedOnUnitDatatype('" ) ; //$NON-NLS-1$
            initScript.append( getProperty( "availableArgumentName" ) ) ; //$NON-NLS-1$
            initScript.append( "', '" ) ; //$NON-NLS-1$
            initScript.append( elemName ) ; //$NON-NLS-1$
            initScript.append( "', 0);" ) ; //$NON-NLS-1$
        }

        String onChange = onChangeHandler.toString() ;
        // The onchange attribute is written only when at least one handler part was added.
        if ( onChange.length() > 0 )
        {
            opTag.setAttribute( "onchange", onChange ) ;
        }
        opTag.render( out ) ;

        // The inline script is added to out after the select has been rendered.
        if ( initScript != null ){
            ClientSideHelper.addInlineScript( out, this._appContext, initScript);
        }

        if ( Log.logger.isLoggable( Level.FINE ) )
        {
            Log.logger.exiting( CLASS_NAME, "renderOperators" ) ;
        }
    }

    /**
     * Render input box
     * 
     * @see CartImpl
     */
    @Override
    public void renderInput( MarkupOutput out )
    {
        if ( Log.logger.isLoggable( Level.FINE ) )
        {
            Log.logger.entering( CLASS_NAME, "renderInput", out ) ;
        }
        String argName = ( String ) getProperty( "inputArgumentName" ) ;
        String cssPrefix = getProperty( "cssPrefix" ).toString() ;
        
        // The text input takes its name, value and size from properties; inputSize is written as a
        // string, for example "15".
        Tag inputTextTag = HTMLHelper.newInputText( argName,
                                                    ( String ) getProperty( "inputValue" ),
                                                     getProperty( "inputSize" ).toString(),
                                                     "", newNamespaceEncoder() ) ;
        // Only this class name carries the cssPrefix; the button next to the input uses the fixed
        // class "mstrButton".
        inputTextTag.setCssClass( cssPrefix + "mstrInputText" );
        inputTextTag.render( out ) ;
        
        // The calendar is bound to this input's argument name.
        renderCalendarScript( out, argName );

        if ( Log.logger.isLoggable( Level.FINE ) )
        {
            Log.logger.exiting( CLASS_NAME, "renderInput" ) ;
        }
    }
    
    /**
     * Render calendar icon and script
     * 
     * @param out
     *            the output to render to
     * @param argName
     *            the name of the input the calendar is bound to
     */
    protected void renderCalendarScript( MarkupOutput out, String argName )
    {
        if ( Log.logger.isLoggable( Level.FINE ) )
        {
            Log.logger.entering( CLASS_NAME, "renderCalendarScript", new Object[]
            { out, argName } ) ;
        }

        // Both the calendar and the script require outputMode and a non-null _calendar.
        if ( isCalendarAvailable() )
        {
            _calendar.showCalendar( out, argName );

            // The calendar itself is always shown when available, but the init script is added
            // only after renderAvailable has found a qualifying form.
            if ( _isCalendarVisible ){
		  		StringBuilder calendarInitScript = new StringBuilder();
		
				// The script calls loadInit for CalendarScript with a showOrHideCalendarButton
				// call, then runs updateOperator if CalendarScript is set. With the names "avail",
				// "btn" and "operator_1", it yields loadInit('CalendarScript',
				// 'showOrHideCalendarButton("avail","btn")');if (CalendarScript) {
				// updateOperator('operator_1'); }
				calendarInitScript.append( "loadInit('CalendarScript', 'showOrHideCalendarButton(\"" ) ; //$NON-NLS-1$
				calendarInitScript.append( ( String ) getProperty( "availableArgumentName" ) ) ;
				calendarInitScript.append( "\",\"" ) ; //$NON-NLS-1$
				calendarInitScript.append( _calendar.getCalendarButtonName() ) ;
				calendarInitScript.append( "\")');" ); //$NON-NLS-1$
				calendarInitScript.append( "if (CalendarScript) { updateOperator('" ) ; //$NON-NLS-1$
				calendarInitScript.append( getProperty( "operatorArgumentName" ) ) ;
				calendarInitScript.append( "'); }" ) ; //$NON-NLS-1$
				ClientSideHelper.addInlineScript( out, this._appContext, calendarInitScript);  
           }           
  
        }
        if ( Log.logger.isLoggable( Level.FINE ) )
        {
            Log.logger.exiting( CLASS_NAME, "renderCalendarScript" ) ;
        }
    }

    /**
     * Render the button next to the input box
     * 
     * @see CartImpl
     */
    @Override
    public void renderButtonNextInput( MarkupOutput out )
    {
        if ( Log.logger.isLoggable( Level.FINE ) )
        {
            Log.logger.entering( CLASS_NAME, "renderButtonNextInput", out ) ;
        }

        // only show this button if the config property is true
        if ( ( ( Boolean ) getProperty( "buttonNextInputAvailable" ) )
                .booleanValue() )
        {
            // The same value is used as both the id and the name of the button.
            String id = ( String ) getProperty( "buttonNextInputArgument" ) ;
            String onclick = ( String ) getProperty( "buttonNextInputJSOnClick" ) ;
            String value = ( String ) getProperty( "buttonNextInputLabel" ) ;
            InputTag inputTag = getTagsFactory().newInputButtonTag() ;

            inputTag.setAttribute( "id", id ) ;
            inputTag.setAttribute( "name", id ) ;
            inputTag.setValue( value ) ;
            inputTag.setCssClass( "mstrButton" ) ;
            // The onclick attribute is set even when the script is the empty default.
            inputTag.setAttribute( "onclick", onclick ) ;
            inputTag.render( out ) ;
        }

        if ( Log.logger.isLoggable( Level.FINE ) )
        {
            Log.logger.exiting( CLASS_NAME, "renderButtonNextInput" ) ;
        }

    }
    
    /**
     * Combine all subcomponents of this component into one row.
     * 
     * @param out
     *            the MarkupOutput object. This object is
     *            used to output the HTML for this object.
     * 
     * @see CartImpl
     */
    @Override
    public void renderExpression( MarkupOutput out )
    {
        if ( Log.logger.isLoggable( Level.FINE ) )
        {
            Log.logger.entering( CLASS_NAME, "renderExpression", out ) ;
        }

        // Writes the operator and the input stacked with line breaks, without the available list.
        // _isCalendarVisible therefore keeps whatever value an earlier renderAvailable left, false
        // after initializeCart.
        renderLabel( out, ( String ) getProperty( "operatorLabel" ) ) ;
        out.append( "<BR />\n" ) ;
        renderOperators( out ) ;
        out.append( "<BR />\n" ) ;
        renderLabel( out, ( String ) getProperty( "inputLabel" ) ) ;
        out.append( "<BR />\n" ) ;
        renderInput( out ) ;
        renderButtonNextInput( out ) ;

        if ( Log.logger.isLoggable( Level.FINE ) )
        {
            Log.logger.exiting( CLASS_NAME, "renderExpression" ) ;
        }
    }

    /**
     * Gets the class name of this object as a String object. The Class name is:
     * "com.ralrerix.web.app.gui.CartExpressionImpl".
     * 
     * @return the name of this class
     * 
     * @see Class
     * @see Object
     * @see String
     */
    @Override
    public String toString()
    {
        if ( Log.logger.isLoggable( Level.FINE ) )
        {
            Log.logger.entering( CLASS_NAME, "toString" ) ;
        }

        if ( Log.logger.isLoggable( Level.FINE ) )
        {
            Log.logger.exiting( CLASS_NAME, "toString", CLASS_NAME ) ;
        }

        // Always returns the fixed class name, whatever the instance state.
        return CLASS_NAME ;
    }

    /**
     * This method sets the calendar object property on this class so that it
     * can be used within the class.
     * 
     */
    @Override
    public void setCalendar( GGCalendar calendar )
    {
        if ( Log.logger.isLoggable( Level.FINE ) )
        {
            Log.logger.entering( CLASS_NAME, "setCalendar", calendar ) ;
        }

        // Any renderAvailable, renderOperators or renderCalendarScript call that runs after this
        // sees the new calendar.
        _calendar = calendar ;

        if ( Log.logger.isLoggable( Level.FINE ) )
        {
            Log.logger.exiting( CLASS_NAME, "setCalendar" ) ;
        }
    }

    /**
     * This method gets calendar object property on this class so that it can be
     * used within the class.
     * 
     */
    @Override
    public GGCalendar getCalendar()
    {
        if ( Log.logger.isLoggable( Level.FINE ) )
        {
            Log.logger.entering( CLASS_NAME, "getCalendar" ) ;
        }

        if ( Log.logger.isLoggable( Level.FINE ) )
        {
            Log.logger.exiting( CLASS_NAME, "getCalendar", _calendar ) ;
        }

        return _calendar ;
    }

    /**
     * Returns whether the calendar can be shown: output mode is on and a
     * calendar object has been set.
     * 
     */
    @Override
	public boolean isCalendarAvailable()
    {
        if ( Log.logger.isLoggable( Level.FINE ) )
        {
            Log.logger.entering( CLASS_NAME, "isCalendarAvailable" ) ;
        }

        // outputMode must be non-null: with outputMode false or no calendar set, every calendar
        // feature in the class is skipped.
        boolean isCalendarAvailable = ( ( Boolean ) getProperty( "outputMode" ) )
                .booleanValue()
                && _calendar != null ;

        if ( Log.logger.isLoggable( Level.FINE ) )
        {
            Log.logger.exiting( CLASS_NAME, "isCalendarAvailable",
                    new Object[]
                    { isCalendarAvailable ? Boolean.TRUE : Boolean.FALSE } ) ;
        }

        return isCalendarAvailable ;
    }
    
    @Override
	public int getSelectedSize()
    {
        if ( Log.logger.isLoggable( Level.FINE ) )
        {
            Log.logger.entering( CLASS_NAME, "getSelectedSize") ;
        }
        
        // Meaningful only after renderSelected has run; it then returns the running total of
        // rendered items.
        final int ret = _selectedSize;

        if ( Log.logger.isLoggable( Level.FINE ) )
        {
            Log.logger.exiting( CLASS_NAME, "getSelectedSize",  String.valueOf(ret) ) ;
        }
        
        return ret;
    }


    /**
     * This method gets the expression object from the WebBeanFactory.
     * 
     * 
     */
    private ExpressionObject getExpressionObject()
    {
        if ( Log.logger.isLoggable( Level.FINEST ) )
        {
            Log.logger.entering( CLASS_NAME, "getExpressionObject" ) ;
        }

        // Once built, the object is cached, and later changes to cartExpressionObj are not picked
        // up.
        if ( _expressionObject == null )
        {
            if ( getProperty( "cartExpressionObj" ) != null )
            {
                WebExpression expObj = ( WebExpression ) getProperty( "cartExpressionObj" ) ;
                if ( expObj != null )
                {
                    // The property must hold a WebExpression. The object is created through the
                    // shared factory instance together with the application context.
                    _expressionObject = WebBeanFactory.getInstance().newExpressionObject( expObj,
                                                                                          getAppContext() ) ;
                }
            }
        }
        

        if ( Log.logger.isLoggable( Level.FINEST ) )
        {
            Log.logger.exiting( CLASS_NAME, "getExpressionObject",
                    _expressionObject ) ;
        }

        return _expressionObject ;
    }

    /**
     * This method gets the expressionTransform object
     * 
     * @return the prompt expression transform
     */
    protected PromptExpressionTransform getExpressionTransform()
    {
        if ( Log.logger.isLoggable( Level.FINEST ) )
        {
            Log.logger.entering( CLASS_NAME, "getExpressionTransform" ) ;
        }

        // Created on the first call and returned unchanged on every call after that.
        if ( _expressionTransform == null )
        {
            _expressionTransform = new PromptExpressionTransform() ;
        }

        if ( Log.logger.isLoggable( Level.FINEST ) )
        {
            Log.logger.exiting( CLASS_NAME, "getExpressionTransform",
                    _expressionTransform ) ;
        }

        return _expressionTransform ;
    }
    /* Render the include/exclude radio buttons */
    @Override
    public void renderIncludeExcludeOption( MarkupOutput out )
    {


        if ( Log.logger.isLoggable( Level.FINE ) )
        {
            Log.logger.entering( CLASS_NAME, "renderIncludeExcludeOption", out ); //$NON-NLS-1$
        }

        // Writes two radios that share one name, each followed by a span holding its label. A
        // radio is checked only when the current value exactly matches "include" or "exclude".
        String includeExcludeArgument = (String)getProperty( "IncludeExcludeArgument");
        String includeExcludeArgumentValue = (String)getProperty( "IncludeExcludeArgumentValue");
        String cssPrefix = getProperty( "cssPrefix" ).toString() ;
        
        Tag inputTag = HTMLHelper.newInputRadio( includeExcludeArgument, 
                                                 "include", 
                                                 "include".equals( includeExcludeArgumentValue), 
                                                 newNamespaceEncoder());                                     
        inputTag.setCssClass( cssPrefix + "radio" );
        inputTag.render( out ); 
        Tag spanTag = getTagsFactory().newSpanTag();
        spanTag.addTextChild( ( String ) getProperty( "IncludeArgumentLabel" ) );
        spanTag.render( out );
              
        
        // String.valueOf of the literal is just "exclude", so both radios follow the same pattern.
        inputTag = HTMLHelper.newInputRadio( includeExcludeArgument, 
                                             String.valueOf("exclude"), 
                                             "exclude".equals( includeExcludeArgumentValue), 
                                             newNamespaceEncoder());
       
        inputTag.setCssClass( cssPrefix + "radio" );
        inputTag.render( out ); 
        spanTag = getTagsFactory().newSpanTag();
        spanTag.addTextChild( ( String ) getProperty( "ExcludeArgumentLabel" ) );
        spanTag.render( out );        

   
        if ( Log.logger.isLoggable( Level.FINE ) )
        {
            Log.logger.exiting( CLASS_NAME, "renderIncludeExcludeOption" ); //$NON-NLS-1$
        }
    }
}
