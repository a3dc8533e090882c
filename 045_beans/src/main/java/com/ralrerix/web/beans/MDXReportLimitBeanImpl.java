/*
 * Edits the limit expression of an MDX report held by a report bean. The starting expression is
 * the report instance's limit summary, and setExpressionHelper attaches an MDX limit helper to it.
 * Each later lookup of that helper copies the XDA dimension and hierarchy ids from the active
 * operator-node container into it. Those ids live in a private container subclass: setXdaInfo sets
 * them, state serialization writes and reads them, and clear resets them. Element sources for
 * attribute browsing get a data-source XML block that names the report's source table, and default
 * attribute forms are picked from those usable in report limits.
 */
package com.ralrerix.web.beans;

import com.ralrerix.utils.MSTRCheckedException;
import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.serialization.XMLStateSerializer;
import com.ralrerix.utils.xml.AttributesXt;
import com.ralrerix.utils.xml.SAXSupportException;
import com.ralrerix.utils.xml.XMLBuilder;
import com.ralrerix.utils.xml.XMLBuilderException;
import com.ralrerix.web.objects.WebAttribute;
import com.ralrerix.web.objects.WebAttributeForm;
import com.ralrerix.web.objects.WebAttributeForms;
import com.ralrerix.web.objects.WebElementSource;
import com.ralrerix.web.objects.WebExpression;
import com.ralrerix.web.objects.WebLimitExpressionHelper;
import com.ralrerix.web.objects.WebMDXReportLimitHelper;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebSessionInfo;
import com.ralrerix.web.objects.WebTable;

class MDXReportLimitBeanImpl extends AbstractLimitExpressionBean
{
    private static final String CLASSNAME = "com.ralrerix.web.beans.MDXReportLimitBeanImpl";

    MDXReportLimitBeanImpl(WebSessionInfo wsi, ReportBean rb)
    {
        super(wsi, rb);
    }

    protected WebEventHandler newDefaultEventHandler()
    {
        return new MDXReportLimitEventHandler();
    }

    public int getExpressionBeanType()
    {
        return 7;
    }

    WebExpression getOriginalExpression()
        throws WebObjectsException, WebBeanException
    {
        // The limit summary of the report bean's current report instance is the starting
        // expression; failures while fetching it surface as WebObjectsException or
        // WebBeanException.
        return getRb().getReportInstance().getLimitSummary(3);
    }

    void setExpressionHelper(WebExpression exp) throws WebBeanException
    {
        // Binds a new MDX limit helper to the expression; getMDXReportLimitHelper later casts the
        // expression's helper back to this type, so it expects the expression to have passed
        // through here.
        exp.setExpressionHelper(new WebMDXReportLimitHelper(resolveProxy(), exp));
    }

    WebLimitExpressionHelper getLimitHelper()
    {
        // Base-class code that asks for the limit helper receives the MDX helper with the current
        // XDA ids already applied.
        return getMDXReportLimitHelper();
    }

    WebMDXReportLimitHelper getMDXReportLimitHelper()
    {
        WebMDXReportLimitHelper result = (WebMDXReportLimitHelper)(getExpression().getExpressionHelper());
        // The ids are copied on every call rather than once, so a change made through setXdaInfo
        // or through restored state reaches the helper the next time it is fetched.
        result.setXdaInfo(getMyActiveNodeContainer().xdaDimensionId, getMyActiveNodeContainer().xdaHierarchyId);
        return result;
    }


    void initElementSource(WebAttribute attr, WebElementSource elemSrc)
        throws UnsupportedOperationException
    {
        // The base class prepares the element source first; the data-source XML is then set on top
        // of it, and that step is skipped if reading the source table fails.
        super.initElementSource(attr, elemSrc);
        try
        {
            WebTable mdt = getRb().getReportInstance().getSourceTable();
            // Builds a dsrcs wrapper holding a single dsrc element whose attributes carry the
            // report object id, a fixed type code, the source table id and its XDA type; the two
            // closeElement calls close dsrc and then dsrcs.
            XMLBuilder x = new XMLBuilder();
            x.addChild("dsrcs");
            x.addChild("dsrc");
            x.addAttribute("did", getRb().getObjectID());
            x.addAttribute("tp", 3);
            x.addAttribute("tbid", mdt.getID());
            x.addAttribute("xt", mdt.getXDAType());
            x.closeElement();
            x.closeElement();
            elemSrc.setDataSources(x.getBuffer().toString());
        }
        catch (MSTRCheckedException ex)
        {
            // A checked failure is only logged, so the element source keeps whatever the base
            // class set and the caller sees no exception.
            Log.logger.logp(Level.WARNING, "com.ralrerix.web.beans.MDXReportLimitBeanImpl", "initElementSource", 
                                "(" + ex.getErrorCode() + ") Error obtaining dimension attribute: " + ex.getMessage());
        }
    }

    void buildStateInfoAttributes(XMLStateSerializer xss)
        throws XMLBuilderException
    {
        super.buildStateInfoAttributes(xss);
        MyActiveOpNodeContainer anc = getMyActiveNodeContainer();
        // The hierarchy id is written only together with a non-null dimension id, so a container
        // with no dimension leaves both attributes out of the state.
        if (anc.xdaDimensionId != null)
        {
            xss.addAttribute("xdm", anc.xdaDimensionId);
            xss.addAttribute("xhr", anc.xdaHierarchyId);
        }
    }

    void handleStateInfoAttributes(AttributesXt atts)
        throws SAXSupportException
    {
        super.handleStateInfoAttributes(atts);
        MyActiveOpNodeContainer anc = getMyActiveNodeContainer();
        // Missing attributes read as null and overwrite any ids already held, so state saved
        // without a dimension restores to no XDA info.
        anc.xdaDimensionId = atts.getStrValue("xdm", null);
        anc.xdaHierarchyId = atts.getStrValue("xhr", null);
    }

    void setXdaInfo(String xdmID, String xhrID)
    {
        // Only the active container changes; the helper picks up the new ids on its next
        // getMDXReportLimitHelper call.
        getMyActiveNodeContainer().xdaDimensionId = xdmID;
        getMyActiveNodeContainer().xdaHierarchyId = xhrID;
    }

    private MyActiveOpNodeContainer getMyActiveNodeContainer()
    {
        // The cast holds when the base class builds its container through
        // newActiveOpNodeContainer, which returns the subclass.
        return (MyActiveOpNodeContainer) getActiveOpNodeContainer();
    }

    ActiveOpNodeContainer newActiveOpNodeContainer()
    {
        return new MyActiveOpNodeContainer();
    }

    public WebAttributeForm chooseDefaultForm(WebAttribute attr) 
            throws WebException,
            java.lang.IndexOutOfBoundsException,
            WebBeanException,
            WebObjectsException
    {
        WebAttributeForm result = null;

        // Browse forms are tried before the attribute's full form list; within a list, the first
        // form in index order that can be used in report limits wins.
        result = chooseApplicableForm(attr.getBrowseForms());
        if (result == null)
            result = chooseApplicableForm(attr.getForms());

        // If neither list has a usable form, the method logs at SEVERE and throws a WebException
        // instead of returning null.
        if (result == null)
        {
            WebException ex = new WebException("Cannot find first form of attribute.");
            Log.logger.logp(Level.SEVERE,
                            "com.ralrerix.web.beans.MDXReportLimitBeanImpl",
                            "chooseDefaultForm",
                            "EXCEPTION",
                            (Throwable)ex);
            throw ex;
        }

        return result;
    }

    private WebAttributeForm chooseApplicableForm(WebAttributeForms forms) throws IndexOutOfBoundsException
    {
        WebAttributeForm result = null;
        // An empty list skips the loop and returns null, which chooseDefaultForm treats as no
        // match.
        int countOfForms = forms.size();
        for (int i = 0; i < countOfForms; i++)
        {
            WebAttributeForm btemp = forms.get(i);
            if (btemp.canBeUsedInReportLimits())
            {
                result = btemp;
                break;
            }
        }
        return result;
    }

    void removeLimit(String id)
    {
        // The report bean is flagged to apply changes on data collection before the base class
        // removes the limit.
        getRb().setApplyChangesOnCollectData(true);
        super.removeLimit(id);
    }

    private class MyActiveOpNodeContainer extends ActiveOpNodeContainer
    {
        /**
         * XDA dimension and hierarchy ids for the current operator node; null when none is set,
         * and serialized as xdm and xhr.
         */
        private String xdaDimensionId;
        private String xdaHierarchyId;

        void clear()
        {
            // Clearing the container also drops the XDA ids, so a cleared node carries no
            // dimension or hierarchy into the helper or into saved state.
            super.clear();
            xdaDimensionId = null;
            xdaHierarchyId = null;
        }
    }
}
