package com.ralrerix.web.app.beans;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.serialization.FlatStateSerializer;
import com.ralrerix.utils.serialization.FlatStateTokenizer;
import com.ralrerix.web.app.utils.TemplateParser;
import com.ralrerix.web.beans.RWBean;
import com.ralrerix.web.beans.ReportBean;
import com.ralrerix.web.beans.ViewBean;
import com.ralrerix.web.beans.WebBeanException;

import java.util.ArrayList;

/**
 * Abstract implementation of the ViewBeanParserBean.
 * This class abstracts the ability to obtain the view bean.
 *
 */
public abstract class AbstractViewBeanParserBean extends AbstractPersistableFrameElement implements ViewBeanParserBean
{
    private static final String CLASS_NAME = "com.ralrerix.web.app.beans.AbstractViewBeanParserBean";

    /**
     * Only read and written through the deprecated index accessors; nothing else in this class
     * uses it.
     */
    private int _activeElementIndex = 0;
    /**
     * Empty means no view is selected; getViewBean() then returns null for an RWBean target.
     */
    private String _viewBeanKey = "";
    private TemplateParser _templateParser;

    /**
     * Gets the Current active view bean element index.
     * <p>
     * Use this method to get current the active view bean index. The Index
     * relates to the list of view beans obtained by getTemplateElementList()
     * </p>
     *
     * @return int
     */
    @Deprecated
    public int getActiveElementIndex()
    {
        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.logp(Level.FINE, CLASS_NAME, "getActiveElementIndex",
                    "Property value", String.valueOf(_activeElementIndex));
        }

        return _activeElementIndex;
    }

    /**
     * Set the Active view bean element index.
     *
     * @param inActiveElementIndex
     */
    @Deprecated
    public void setActiveElementIndex(int inActiveElementIndex)
    {
        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.logp(Level.FINE, CLASS_NAME, "setActiveElementIndex",
                    "Property value", String.valueOf(inActiveElementIndex));
        }

        _activeElementIndex = inActiveElementIndex;
    }


    /**
     * Sets the active view bean key
     * 
     * @param inActiveViewKey
     */
    public void setActiveViewKey(String inActiveViewKey)
    {

        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.entering(CLASS_NAME, "setActiveViewKey", inActiveViewKey);
        }

        // The key changes which view bean is resolved, so dependent child state is invalidated
        // right after it is set.
        this._viewBeanKey = inActiveViewKey;

        invalidateChildrenState();

        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.exiting(CLASS_NAME, "setActiveViewKey");
        }
    }

    /**
     * Gets the active view bean key
     * 
     * @return String
     */
    public String getActiveViewKey()
    {
        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.logp(Level.FINE, CLASS_NAME, "getActiveViewKey", "Property value", _viewBeanKey);
        }

        return _viewBeanKey;
    }


    /**
     * Gets the view bean elements present on the grid view.
     * This method will return a collection of elements representing all the
     * template elements that exist on the view bean.
     * 
     * @deprecated Use TemplateElementsBean.getTemplateElementsList() instead.
     *
     * @return ArrayList
     */
    @Deprecated
    public ArrayList getTemplateElementList()
    {
        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.entering(CLASS_NAME, "getTemplateElementList");
        }

        ArrayList rList = null;

        // The parser is built once and then kept, so a later change of the active view key does
        // not rebuild it.
        if (_templateParser == null)
        {
            try
            {
                // Only checks the key for null, not for emptiness, so an empty key still reaches
                // getViewBean(), which returns null for an RWBean target.
                if (getTargetBean() instanceof RWBean && _viewBeanKey != null)
                {
                    ViewBean viewBean = (ViewBean)getViewBean();
                    if (viewBean != null)
                    {
                        _templateParser = new TemplateParser(viewBean);
                    }
                }
                else if (getTargetBean() instanceof ReportBean)
                {
                    ReportBean reportBean = (ReportBean)getTargetBean();
                    if (reportBean != null
                            && reportBean.getViewBean() != null)
                    {
                        _templateParser = new TemplateParser(
                                reportBean.getViewBean());
                    }
                }
            }
            catch (WebBeanException e)
            {
                // ignored: no template parser is created and null is returned
            }
        }

        if (_templateParser != null)
        {
            rList = _templateParser.getTemplateElementList();
        }

        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.exiting(CLASS_NAME, "getTemplateElementList",
                    _templateParser);
        }

        return rList;
    }


    /**
     * Get the view bean.
     * 
     * @return ViewBean
     */
    public ViewBean getViewBean()
    {
        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.entering(CLASS_NAME, "getViewBean");
        }

        ViewBean viewBean = null;

        try
        {
            if (getTargetBean() instanceof RWBean && StringUtils.isNotEmpty(getActiveViewKey()))
            {
                viewBean = (ViewBean) ((RWBean) getTargetBean())
                        .getDefinitionWebBean(getActiveViewKey());
            }
            else if (getTargetBean() instanceof ReportBean)
            {
                viewBean = ((ReportBean) getTargetBean()).getViewBean();
            }
        }
        catch (WebBeanException e)
        {
            Log.logger.logp(Level.WARNING, CLASS_NAME, "getViewBean", "(" + e.getErrorCode()
                    + ") Error while obtaining the view bean: " + e.getMessage());
        }

        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.exiting(CLASS_NAME, "getViewBean", viewBean);
        }

        return viewBean;
    }

    /**
     * Get the view bean given the index.
     * 
     * @return ViewBean
     */
    public ViewBean getViewBean(int nIndex)
    {
        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.entering(CLASS_NAME, "getViewBean", String
                    .valueOf(nIndex));
        }

        ViewBean viewBean = null;

        try
        {
            viewBean = (ViewBean) ((RWBean) getTargetBean())
                    .getDataWebBeans(_viewBeanKey).get(nIndex);
        }
        catch (WebBeanException e)
        {
            Log.logger.logp(Level.SEVERE, CLASS_NAME, "getViewBean", "(" + e.getErrorCode()
                    + ") Error while obtaining the view bean: " + e.getMessage());
        }

        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.exiting(CLASS_NAME, "getViewBean", viewBean);
        }

        return viewBean;
    }

    /**
     * Saves or restores the state of the object.
     */
    protected void doFlatState(final FlatStateSerializer serializer,
            int flags, FlatStateTokenizer tokenizer)
    {
        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.entering(CLASS_NAME, "doFlatState", new Object[]
                { serializer, String.valueOf(flags), tokenizer });
        }

        super.doFlatState(serializer, flags, tokenizer);

        if (serializer != null)
        {
            // Must stay in step with the read below: exactly one string is written after the
            // parent state.
            serializer.addStr(getActiveViewKey());
        }
        else
        {
            // Restoring goes through the setter, so children state is invalidated on
            // deserialization as well.
            setActiveViewKey(tokenizer.nextStr());
        }

        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.exiting(CLASS_NAME, "doFlatState");
        }
    }
}
