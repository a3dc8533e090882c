package com.ralrerix.web.app.transforms;

import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.utils.HTMLHelper;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.WebEvent;
import com.ralrerix.web.tags.Tag;
import com.ralrerix.web.objects.WebDisplayUnits;
import com.ralrerix.web.objects.WebObjectInfo;

/**
 * The <CODE>FolderRadioButtonTransform</CODE> class displays 
 * a folder contents along with radio buttons.
 */
@Deprecated
public class FolderRadioButtonTransform extends AbstractFolderTransform
{
    /**
     * Contains the list of items held in the folder.
     */
    private WebDisplayUnits _itemsList = null;

    private WebEvent _openObjectEvent;

    private static final String CLASS_NAME = "com.ralrerix.web.app.transforms.FolderRadioButtonTransform";

    public void renderList(MarkupOutput out, WebDisplayUnits itemList)
    {
        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.entering(
                    CLASS_NAME,
                    "renderList", new Object[]
                            { out, itemList });
        }

        // Obtain the events used in rendering of the list.
        // Display the given units in a table.

        WebEvent openEvent = getOpenObjectEvent();

        HTMLHelper.generateTABLE(out, indent, "100%", "0", "0", "0", "", _cssGlobal);

        // generate the form
        if (openEvent != null)
        {
            // open the form tag for the event
            getEventManager().generateOpenFormForEvent(out, 0, openEvent);

            // render hidden info
            renderFormInputInfo(out, openEvent);
        }
        out.append("\n");
        indent++;

        _itemsList = itemList;

        // check for a user defined layout
        if (renderLayout(out) == false)
            renderItems(out);

        indent--;

        // close the form
        if (openEvent != null)
        {
            // render hidden elements

            HTMLHelper.generateHiddenInputsForEvent(out, newHiddenInputBuilder(), indent, openEvent);
            out.append("</FORM>");
        }

        out.append("</TABLE>\n");

        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.exiting(
                    CLASS_NAME,
                    "renderList");
        }
    }

    /***************************************************************************
     * Iterates through each item in the list and renders it.
     * 
     * @param out
     *          Markup output object.
     */
    public void renderItems(MarkupOutput out)
    {
        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.entering(
                    CLASS_NAME,
                    "renderItems", out);
        }

        WebObjectInfo item;
        // set once a visible item is rendered; the Next button is not displayed for an empty list
        boolean emptyList = false;
        WebEvent openEvent = getOpenObjectEvent();

        for (int x = 0; x < _itemsList.size(); x++)
        {
            item = (WebObjectInfo) (_itemsList.get(x));
            if( isObjectVisible(item) ){
                // Initialize first object when entering folder the first time
                if ( getRequestKeys() != null && getRequestKeys().getValue("objectID") == null )
                {
                    getRequestKeys().add("objectID", item.getID());
                    initializeSelectedItemsList();
                }
                
                renderObject(out, item);
                emptyList = true;
            }
        }

        if (emptyList && openEvent != null)
            renderNextButton(out);

        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.exiting(
                    CLASS_NAME,
                    "renderItems");
        }
    }

     public void renderNextButton(MarkupOutput out)
    {
        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.entering(
                    CLASS_NAME,
                    "renderNextButton", out);
        }

        // Add the requested event to the output

        WebEvent openEvent = getOpenObjectEvent();

        if (openEvent != null)
        {
            // start row
            HTMLHelper.generateIndent(out, indent);
            out.append("<TR>\n");
            indent++;

            // to get right align
            HTMLHelper.generateIndent(out, indent);
            out.append("<TD COLSPAN=2 ALIGN=RIGHT");
            
			out.append(_cssGlobalItem);

            // button label is a localized descriptor
            out.append(">");
            HTMLHelper.newInputSubmit(String.valueOf(openEvent.getID()), getDescriptor(2392), 
                    newNamespaceEncoder())
                    .render(out);
            // Add a space at the end of the button to give some space in between
            out.append("&nbsp;&nbsp;");
            out.append("</TD>\n");
            indent--;
            HTMLHelper.generateIndent(out, indent);
            out.append("</TR>\n");
        }

        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.exiting(
                    CLASS_NAME,
                    "renderNextButton");
        }
    }

    public String getDescription()
    {
        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.entering(
                    CLASS_NAME,
                    "getDescription");
        }

        String s = "This is the Transform that makes a radio button list of objects of the specified type.";
        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.exiting(
                    CLASS_NAME,
                    "getDescription", s);
        }
        return s;
    }

    /***************************************************************************
     * Render a specific item in this list as a Radio button.
     * 
     * @param out -
     *          the markup output to render and add HTML to.
     * @param info -
     *          The item to render.
     */
    
    public void renderObject(MarkupOutput out, WebObjectInfo info)
    {
        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.entering(
                    CLASS_NAME,
                    "renderObject", new Object[]
                            { out, info });
        }

        String szName = getObjectName(info);
        String szDescription = getObjectDescription(info);
        // get the open event
        WebEvent openEvent = getOpenObjectEvent();

        // start row
        HTMLHelper.generateIndent(out, indent);
        out.append("<TR>\n");
        indent++;

        // this is the radio button cell
        if (openEvent != null) {
            HTMLHelper.generateIndent(out, indent);
            out.append("<TD WIDTH=1%");
            out.appendHtml(_cssGlobalItem);
            out.append(">");
            renderRadioButtonForObject(out, openEvent, info, isObjectSelected(info));
            out.append("</TD>\n");
        }

        // this is the name/description cell
        HTMLHelper.generateIndent(out, indent);
        out.append("<TD WIDTH=99%");
        out.append(_cssGlobalItem);
        out.append(">");

		 // render the name 
        renderSpanStart(out, isObjectSelected(info) ? _cssSelectedItemName : _cssItemName);
        out.appendHtml(szName);
        renderSpanEnd(out, isObjectSelected(info) ? _cssSelectedItemName : _cssItemName);

        // render description if any to the right of the name
        if (szDescription != null && szDescription.length() > 0)
        {
            renderSpanStart(out, _cssItemDescription);
            out.append("&nbsp;--&nbsp;");
            Tag descriptionTag = getTagsFactory().newSpanTag();
            descriptionTag.addTextChild(szDescription);
            descriptionTag.render(out);
            renderSpanEnd(out, _cssItemDescription);
        }

        out.append("</TD>\n");
        indent--;

        // close the row
        HTMLHelper.generateIndent(out, indent);
        out.append("</TR>\n");

        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.exiting(
                    CLASS_NAME,
                    "renderObject");
        }
    }

    protected WebEvent getOpenObjectEvent()
    {
        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.entering(
                    CLASS_NAME,
                    "getOpenObjectEvent");
        }
        
        WebEvent evt = _openObjectEvent;
        
        if (evt == null) {
            _openObjectEvent = getFolderBean().getWebEvent(4001);
            if (_openObjectEvent != null) {
                _openObjectEvent.setArgumentValue(4115, String.valueOf(1));
            }

            evt = _openObjectEvent;
        }
        
        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.exiting(
                    CLASS_NAME,
                    "getOpenObjectEvent", evt);
        }
        return evt;
    }

    protected void renderRadioButtonForObject(MarkupOutput out, WebEvent evt, WebObjectInfo item, boolean selected)
    {
        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.entering(
                    CLASS_NAME,
                    "renderRadioButtonForObject", new Object[]
                            { out, evt, item });
        }

        // check for selected items and mark it

        HTMLHelper.newInputRadio(evt.getArgumentName(1001), item.getID(), selected, newNamespaceEncoder())
                .render(out);

        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.exiting(
                    CLASS_NAME,
                    "renderRadioButtonForObject");
        }
    }

    /***************************************************************************
     * Renders hidden argument info into the output devices form.
     * 
     * @param out
     *          The output device that we are to add the hidden arguments to.
     * 
     * @param we
     *          The web event from which we get the hidden arguments
     */
    protected void renderFormInputInfo(MarkupOutput out, WebEvent we)
    {
        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.entering(
                    CLASS_NAME,
                    "renderFormInputInfo", new Object[]
                            { out, we });
        }

        // we don't generate any hidden inputs from here now

        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.exiting(
                    CLASS_NAME,
                    "renderFormInputInfo");
        }
    }

} // end FolderRadioButtonTransform
