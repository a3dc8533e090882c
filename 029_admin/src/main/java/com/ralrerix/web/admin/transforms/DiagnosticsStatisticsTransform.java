package com.ralrerix.web.admin.transforms;

import com.ralrerix.utils.HashList;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.admin.beans.DiagnosticsBean;
import com.ralrerix.web.app.utils.HTMLHelper;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.WebEvent;
import com.ralrerix.web.tags.InputTag;
import com.ralrerix.web.tags.SelectTag;
import com.ralrerix.web.tags.Tag;

/**
 * 
 * DiagnosticsStatisticsTransform is used to show the statistics settings
 * of the diagnostics menu.
 *
 */
public class DiagnosticsStatisticsTransform extends AbstractDiagnosticsTransform
{

    /**
     * The four CSS fragments stay empty until initializeCss() runs, so rows rendered before that
     * get bare "<TD >" cells with no class.
     */
    private String cssHeader = "";
    private String cssError = "";
    private String cssNote = "";
    private String cssValuesTable = "";    

    private final static String CLASS_NAME = "com.ralrerix.web.admin.transforms.DiagnosticsStatisticsTransform";
    
    public String getDescription()
    {
    	String value = "This transform is used to show the statistics contents.";
        // The description is logged only at FINE. The return value does not depend on the log
        // level.
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.logp(Level.FINE,
            			    CLASS_NAME,
            			    "getDescription",
            			    "Property value",
            			    value );
        return value;
    }
    
   
    /**
     * Initialize CSS (Cascading Styles Sheets) information
     * 
     */
    @Override
    public void initializeCss()
    {
        if (Log.logger.isLoggable(Level.FINE)) //$NON-NLS-1$
            Log.logger.entering(CLASS_NAME,"initializeCss");                 //$NON-NLS-1$

        super.initializeCss();
        cssHeader = " CLASS=\"mstrAdminPropertiesName mstrTitle\" ";
        cssError = " CLASS=\"mstrTitle mstrStandardHighlighted\" ";
        cssNote = " CLASS=\"mstrAdminPropertiesNote\" ";
        cssValuesTable = " CLASS=\"mstrAdminProperties\" ";

        if (Log.logger.isLoggable(Level.FINE)) //$NON-NLS-1$
            Log.logger.exiting(CLASS_NAME,"initializeCss");             //$NON-NLS-1$
    }

    
    /**
     * Render the HTML output
     * 
     * @param out the MarkupOutput object in which the HTML output will be added.
     * 
     */
    @Override
    public void renderDiagnosticOutput( MarkupOutput out )
    {
        if ( Log.logger.isLoggable(Level.FINE)) //$NON-NLS-1$
            Log.logger.entering(CLASS_NAME,"renderDiagnosticOutput",out);                 //$NON-NLS-1$

        DiagnosticsBean bean = getDiagnosticsBean();
        WebEvent event = getApplyDiagnosticsEvent(bean);
        WebEvent eventDefaults = getLoadDefaultsEvent(bean);

        if (event != null) 
        {
            Tag divTag = getTagsFactory().newDivTag();
            divTag.setCssClass("mstrPanelPortrait");

            renderDialogHeader(divTag.getContent());
            
            Tag div = divTag.addChild("div");
            div.setCssClass("body");
            MarkupOutput bodyOut = div.getContent();
            
            // The form is opened here and closed by the literal "</FORM>" below. The table, its
            // rows, the buttons and the hidden inputs must all be appended in between so they are
            // submitted together with the apply event.
            bean.getEventManager().generateOpenFormForEvent(bodyOut, 0, event, "", "POST");                    
            // This table is closed only after the buttons and hidden inputs are written, so those
            // end up inside the same table markup.
            bodyOut.append("<TABLE CELLSPACING=\"0\" CELLPADDING=\"0\" " + cssValuesTable + " >\n");
            renderStatisticsSetup(bodyOut);
            // The apply and load-defaults events are passed together, so one form serves both
            // buttons.
            renderSubmitButtons(bodyOut, event, eventDefaults, getDescriptor(118), getDescriptor(507));
            // The hidden inputs travel with whichever button submits the form, so both events see
            // the same page and visibility values.
            renderFormHiddenInputs(bodyOut, event, eventDefaults);
            bodyOut.append("</TABLE>");
            bodyOut.append("</FORM>");
            // Nothing reaches out until the whole div tree is built. The header and body are
            // rendered in a single call here.
            divTag.render(out);
        } 
        else 
        {
            // Without an apply event no form can be opened, so only an error block is written and
            // the defaults event is never used.
            Log.logger.logp(Level.WARNING, CLASS_NAME, "renderDiagnosticOutput", "Cannot render form: applyEvent is null." );
            displayError(out, CLASS_NAME, "renderDiagnosticOutput", null, getErrorTitle(null), getErrorMessage(null));
        }

        if ( Log.logger.isLoggable(Level.FINE)) //$NON-NLS-1$
            Log.logger.exiting(CLASS_NAME,"renderDiagnosticOutput");             //$NON-NLS-1$
    }

    
    
    
    /**
     * 
     * 	renderFormHiddenInputs
     * 
     * 	Renders hidden input tags.
     * 
     * 	@param out: MarkupOutput to be updated with the data to be shown.
     *  @param applyEvent: the event that is bound to the "Apply" button.
     *  @param applyDefaults: the event that is bound to the "Load Defaults" button.
     * 
     * 
     */
    public void renderFormHiddenInputs ( MarkupOutput out,
            							 WebEvent applyEvent,
            							 WebEvent applyDefaults )
    {
        if ( Log.logger.isLoggable(Level.FINE))
            Log.logger.entering(CLASS_NAME,"renderFormHiddenInputs", new Object [] {out, applyEvent,applyDefaults});   

        // Selected diagnostics page and the visibility flags of each section.
        InputTag input = HTMLHelper.newInputHidden( getArgumentName(applyEvent,62001),
                                                    String.valueOf( 2),
                                                    newNamespaceEncoder());
        input.render( out );
        
        // Only showStatistics is "true", so after a submit only the statistics section is marked
        // visible.
        input = HTMLHelper.newInputHidden( "showConfiguration", "false", newNamespaceEncoder());
        input.render( out );

        input = HTMLHelper.newInputHidden( "showStatistics", "true", newNamespaceEncoder());
        input.render( out );
        
        input = HTMLHelper.newInputHidden( "showViewLogs", "false", newNamespaceEncoder());
        input.render( out );
        
        if ( Log.logger.isLoggable(Level.FINE))
            Log.logger.exiting(CLASS_NAME,"renderFormHiddenInputs");   
    }
          

    /**
     * renderStatisticsModeRow
     * 
     * Renders the HTML code for that row corresponding to the Statistics Mode configuration in the menu used to set 
     * the diagnostics configuration parameters.
     * 
     * @param out MarkupOutput object in which the HTML output is rendered.
     * @param event event under which the object will be modified.
     * @param bean object that contains information about a group of configuration parameters.
     * 
     */
    public void renderStatisticsModeRow(MarkupOutput out, WebEvent event, DiagnosticsBean bean)
    {
        if (Log.logger.isLoggable(Level.FINE)) //$NON-NLS-1$
            Log.logger.entering(CLASS_NAME,"renderStatisticsModeRow",new Object [] { out, event, bean });             //$NON-NLS-1$

        // Each failed guard logs a warning and writes nothing. The surrounding table still
        // renders, just without this row.
        if ( event == null )
        {
            Log.logger.logp(Level.WARNING, CLASS_NAME, "renderStatisticsModeRow", "Event not provided. No HTML output will be generated");            
        }
        else if ( bean == null )
        {
            Log.logger.logp(Level.WARNING,CLASS_NAME,"renderStatisticsModeRow", "Bean not provided. No HTML output will be generated");            
        }
        else
        {
            // The argument name becomes the drop-down id. If the event lacks argument 62014, the
            // row is skipped rather than rendered with an unnamed field.
            String argName = getArgumentName(event,62014);
            if ( argName == null )
            {
                Log.logger.logp(Level.WARNING, CLASS_NAME, "renderStatisticsModeRow", "Argument provided (62014) not found in event (" + event.getID() + "). No HTML output will be generated");            
            }
            else
            {
                out.append("<TR>");
                out.append("<TD ");
                out.append(cssHeader);
                out.append(">");

                out.append(getDescriptor(2707));
                out.append("</TD>");
                out.append("<TD ");
                out.append(cssGlobal);
                out.append(">");
                
                HashList list = new HashList();
                
                // Options appear in insertion order, so 8 is listed first even though it is the
                // largest key. The option whose key matches bean.getStatisticsMode() is
                // preselected.
                list.add(String.valueOf( 8 ), HTMLHelper.encode(getDescriptor(2709)));
                list.add(String.valueOf( 1 ), HTMLHelper.encode(getDescriptor(2710)));
                list.add(String.valueOf( 2 ), HTMLHelper.encode(getDescriptor(2711)));
                list.add(String.valueOf( 3 ), HTMLHelper.encode(getDescriptor(2712)));
                

                SelectTag dropDownBox = getTagsFactory().newDropDownBoxTag();
                dropDownBox.setId(argName);
                // The current mode is taken from the bean, so the row reflects the server value
                // rather than any unsubmitted choice.
                dropDownBox.addOptions(list, bean.getStatisticsMode());        
                
                dropDownBox.render(out);
                out.append("</TD>");
                out.append("</TR>");
            }
        }

        if (Log.logger.isLoggable(Level.FINE)) //$NON-NLS-1$
            Log.logger.exiting(CLASS_NAME,"renderStatisticsModeRow");             //$NON-NLS-1$

    }
    
    
    

    /**
     * renderStatisticsPathRow
     * 
     * Renders the HTML code for that row corresponding to the Statistics Path Location configuration in the menu used to set 
     * the diagnostics configuration parameters.
     * 
     * @param out MarkupOutput object in which the HTML output is rendered.
     * @param event event under which the object will be modified.
     * @param bean object that contains information about a group of configuration parameters.
     * 
     */
    
    public void renderStatisticsPathRow(MarkupOutput out, WebEvent event, DiagnosticsBean bean)
    {
        if (Log.logger.isLoggable(Level.FINE)) //$NON-NLS-1$
            Log.logger.entering(CLASS_NAME,"renderStatisticsPathRow",new Object [] { out, event, bean });             //$NON-NLS-1$

        if ( event == null )
        {
            Log.logger.logp(Level.WARNING, CLASS_NAME, "renderStatisticsPathRow", "Event not provided. No HTML output will be generated");            
        }
        else if ( bean == null )
        {
            Log.logger.logp(Level.WARNING,CLASS_NAME,"renderStatisticsPathRow", "Bean not provided. No HTML output will be generated");            
        }
        else
        {
            // A missing argument 62015 suppresses the whole path row, including the key-handling
            // script below.
            String argName = getArgumentName(event,62015);
            if ( argName == null )
            {
                Log.logger.logp(Level.WARNING, CLASS_NAME, "renderStatisticsPathRow", "Argument provided (62015) not found in event (" + event.getID() + "). No HTML output will be generated");            
            }
            else
            {
                out.append("<TR>");
                out.append("<TD ");
                // getErrorField() is dereferenced directly, so the bean must return a non-null
                // value here. When it names this argument, the label is drawn with the error style
                // instead of the header style.
                if ( bean.getErrorField().equals( argName))
                    out.append(cssError);
                else
                    out.append(cssHeader);
                
                out.append(">");

                out.append(getDescriptor(2708));
                out.append("</TD>");
                out.append("<TD ");
                out.append(cssGlobal);
                out.append(">");
                
                // The current location is written as the initial text of the input, and HTMLHelper
                // builds the tag from it.
                String fileName = bean.getStatisticsFileLocation();
                    	
                // The field is 50 characters wide and accepts at most 255 characters.
                InputTag input = HTMLHelper.newInputText( argName, fileName, "50", "255", newNamespaceEncoder());
                // The event ID is passed as the element id to focus. Enter in this field therefore
                // moves focus to the element carrying that id.
                input.setAttribute("onkeydown","handleKeyDown('" + event.getID()+"')");
                input.render( out );

                out.append("<BR />");

                out.append("<SPAN ");
                out.append(cssNote);
                out.append(" >");
                
                out.append( getDescriptor(3443));
                out.append("</SPAN>");
                
                // The handler is emitted inline inside this cell, once per call to this method, so
                // rendering the row twice defines the function twice.
                Tag script = getTagsFactory().newScriptTag();
                script.addTextChild("function handleKeyDown(targetButton) {\n");
                script.addTextChild(" var e = window.event;\n");
                // Only Enter (keyCode 13) is handled. The script reads window.event, and when that
                // is null the keystroke is left alone.
                script.addTextChild(" if (e != null && e.keyCode == 13) {\n");
                script.addTextChild("  var obj = document.getElementById(targetButton);\n");
                // Focus is moved only if the element exists and supports focus(). Otherwise the
                // key press has no effect.
                script.addTextChild("  if (obj && obj.focus) obj.focus();\n");
                script.addTextChild(" }\n");
                script.addTextChild("}\n");
                script.render(out);        

                
                out.append("</TD>");
                out.append("</TR>");
            }
        }

        if (Log.logger.isLoggable(Level.FINE)) //$NON-NLS-1$
            Log.logger.exiting(CLASS_NAME,"renderStatisticsPathRow");             //$NON-NLS-1$

    }
    
    
    /**
     * 
     * @param out MarkupOutput object in which the setup information is rendered.
     */
    public void renderStatisticsSetup (MarkupOutput out )
    {

        if ( Log.logger.isLoggable(Level.FINE))
            Log.logger.entering(CLASS_NAME,"renderStatisticsSetup", out);   

        // Get the apply diagnostics parameters configuration event.
        DiagnosticsBean bean = getDiagnosticsBean();
        // The bean and event are looked up again instead of being passed in from
        // renderDiagnosticOutput. A null result still reaches the row methods, which log a warning
        // and skip their output.
        WebEvent event = getApplyDiagnosticsEvent(bean);

        // Render each of the rows.
        renderStatisticsModeRow(out, event, bean);
        renderStatisticsPathRow(out, event, bean);
        
        if ( Log.logger.isLoggable(Level.FINE))
            Log.logger.exiting(CLASS_NAME,"renderStatisticsSetup");   
    }

    
    /**
     * Returns the Title for the current transform.
     * @return String representing the title of the transform.
     */
    @Override
    protected String getTitle()
    {
    	String value = getDescriptor(2706);
        // The title is logged at FINER, one level below the description logging in getDescription.
        if (Log.logger.isLoggable(Level.FINER))
            Log.logger.logp(Level.FINER,
            			    CLASS_NAME,
            			    "getTitle",
            			    "Property value",
            			    value );
        return value;
    }

    
}
