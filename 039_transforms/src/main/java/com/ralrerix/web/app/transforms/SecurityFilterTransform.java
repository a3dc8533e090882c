package com.ralrerix.web.app.transforms;

import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.utils.BeanHelper;
import com.ralrerix.web.beans.ExpressionBean;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.SecurityFilterBean;
import com.ralrerix.web.beans.Transformable;
import com.ralrerix.web.beans.WebBeanException;
import com.ralrerix.web.objects.WebDimty;
import com.ralrerix.web.objects.WebDimtyUnit;
import com.ralrerix.web.tags.Tag;
import com.ralrerix.web.transform.FormalParameter;

import java.util.HashMap;
import java.util.Map;

/**
 * Renders the information for a User's Security Filter definition.
 */
public class SecurityFilterTransform extends AbstractAppTransform {

    private static final String CLASS_NAME = "com.ralrerix.web.app.transforms.SecurityFilterTransform";

    SecurityFilterBean _sfb;

    /**
     * Formal parameter for the styling that will be applied to each security
     * filter expression row.
     */
    public FormalParameter expressionStyle = addFormalParameter("expressionStyle", 1,
            "SecurityFilterExpressionStyle",
            "Determines the style to use for transforming the expression information "
                    + "on the security filter.");

    /**
     * FP_EXPRESSION_STYLE Constant for the formal parameter "expressionStyle".
     */
    public static final String FP_EXPRESSION_STYLE = "expressionStyle";

    /**
     * Initializes the transform with the security filter bean.
     * 
     * @param transformableBean the security filter bean
     */
    @Override
    public void initializeTransform(Transformable transformableBean) {
        super.initializeTransform(transformableBean);
        _sfb = (SecurityFilterBean) transformableBean;

        // default state level of 1 for the child objects
        _sfb.setDefaultStateLevel(1);
    }

    /**
     * Returns the User Security Filter Bean defined for this object.
     * 
     * @return The User Security Filter Bean defined for this object.
     */
    protected SecurityFilterBean getSecurityFilterBean() {
        return _sfb;
    }

    /**
     * 
     * @return the Java class of the bean supported by this transform.
     */
    @Override
    public Class getSupportedBeanType() {
        return SecurityFilterBean.class;
    }

    /**
     * Renders the name of the selected security filter.
     * 
     * @param output
     *            MarkupOutput the name will be rendered to.
     */
    public void renderSecurityFilterName(MarkupOutput output) {
        try{
            // get security filter name
            String securityFilterName = getSecurityFilterBean().getObjectName();

            // render security filter name
            output.appendHtml(securityFilterName);
        }
        catch(WebBeanException wexcep)
        {
            Log.logger.logp(Level.WARNING, CLASS_NAME, "renderSecurityFilterName", "EXCEPTION", wexcep);
        }
    }

    /**
     * Determines if the security filter has any expressions objects defined
     * yet.
     *
     * @return true if the security filter is empty.
     */
    public boolean isSecurityFilterEmpty(){
        // get security filter empty
        boolean securityFilterEmpty = getSecurityFilterBean().isFilterEmpty();

        return securityFilterEmpty;
    }


    /**
     * Renders the expression tree for the security filter expression.
     *
     * @param output
     *            The MarkupOutput for this portion of the page.
     */
    public void renderSecurityFilterExpression(MarkupOutput output) {
        try{
            // pull out the Expression Bean
            ExpressionBean oExpressionBean = getSecurityFilterBean().getFilterExpression();

            // apply style to expression bean
            BeanHelper.addStyle(oExpressionBean, getStringValue(expressionStyle));

            // call bean's generateOutput() method
            output.append(oExpressionBean.generateOutput());
        }
        catch(WebBeanException wexcep)
        {
            Log.logger.logp(Level.WARNING, CLASS_NAME, "renderSecurityFilterExpression", "EXCEPTION", wexcep);
        }
    }

    /**
     * Get attributes for SecurityFilterDefinitionDiv. In DHTML mode it holds
     * the "sty" attribute, otherwise it is empty.
     *
     * @return The attributes of the security filter definition div.
     */
    public Map getSecurityFilterDefinitionDivAttributes() {
    	Map mapRet = new HashMap();
        if (isDhtml()) {
            // The "sty" marker is added only in DHTML mode; other modes get a plain div with no
            // extra attributes.
            mapRet.put("sty", "sfdfn");
        }
        return mapRet;
    }

    /**
     * Transform for request successful.
     *
     * @param output The MarkupOutout for this portion of the page.
     */
    @Override
    public void transformForRequestSuccessful(MarkupOutput output) {

        // create div tag
        Tag securityFilterDefinitionDiv = getTagsFactory().newDivTag();
        securityFilterDefinitionDiv.setCssClass("sfDfn");

        // add div attributes
        securityFilterDefinitionDiv.setAttributes(getSecurityFilterDefinitionDivAttributes());

        // create line break tag to use throughout the rest of the method
        Tag lineBreakTag = getTagsFactory().newTag("br");

        // do not render anything if the security filter is empty.
        if (!isSecurityFilterEmpty())
        {
            // add span for user security filter name.
            Tag usfNameSpanTag = securityFilterDefinitionDiv.addChild(getTagsFactory()
                    .newSpanTag());
            // add style for user security filter name.
            usfNameSpanTag.setCssClass("sfName");
            // render security filter name
            renderSecurityFilterName(usfNameSpanTag.getContent());

            // add expression title div
            Tag expressionTitleDiv = securityFilterDefinitionDiv.addChild(getTagsFactory()
                    .newDivTag());
            // add expression title
            expressionTitleDiv.addTextChild(getDescriptor(4449));

            // add line break after title
            expressionTitleDiv.addChild(lineBreakTag);

            // render security filter expression
            renderSecurityFilterExpression(expressionTitleDiv.getContent());
            securityFilterDefinitionDiv.addChild(lineBreakTag);

            // add top range title div
            Tag topRangeTitleDiv = securityFilterDefinitionDiv.addChild(getTagsFactory()
                    .newDivTag());
            // add top range title
            topRangeTitleDiv.addTextChild(getDescriptor(4450));

            // add line break after title
            topRangeTitleDiv.addChild(lineBreakTag);

            // render top range attribute
            renderTopRangeAttribute(topRangeTitleDiv.getContent());
            securityFilterDefinitionDiv.addChild(lineBreakTag);

            // add bottom range title div
            Tag bottomRangeTitleDiv = securityFilterDefinitionDiv.addChild(getTagsFactory()
                    .newDivTag());
            // add bottom range title
            bottomRangeTitleDiv.addTextChild(getDescriptor(4451));

            // add line break after title
            bottomRangeTitleDiv.addChild(lineBreakTag);

            // render bottom range attribute
            renderBottomRangeAttribute(bottomRangeTitleDiv.getContent());
        }

        // render HTML code
        securityFilterDefinitionDiv.render(output);
    }

    /**
     * Renders the Top Range Attribute for the Security Filter.
     *
     * @param output
     *            The MarkupOutput for this portion of the page.
     */
    public void renderTopRangeAttribute(MarkupOutput output){
        try{
            WebDimty webDimtyTopAttribute = getSecurityFilterBean().getTopLevel();

            // render dimty
            renderDimty(output, webDimtyTopAttribute);
        }
        catch(WebBeanException wexcep)
        {
            Log.logger.logp(Level.WARNING, CLASS_NAME, "renderTopRangeAttribute", "EXCEPTION", wexcep);
        }
    }


    /**
     * Renders the Bottom Range Attribute for the Security Filter.
     *
     * @param output
     *            The MarkupOutput for this portion of the page.
     */
    public void renderBottomRangeAttribute(MarkupOutput output){
        try{
            WebDimty webDimtyBottomAttribute = getSecurityFilterBean().getBottomLevel();

            // render dimty
            renderDimty(output, webDimtyBottomAttribute);
        }
        catch(WebBeanException wexcep)
        {
            Log.logger.logp(Level.WARNING, CLASS_NAME, "renderBottomRangeAttribute", "EXCEPTION", wexcep);
        }
    }

    /**
     * Render an HTML spacer.
     *
     * @param output The MarkupOutput for this portion of the page.
     */
    private void renderDimtySpacer(MarkupOutput output) {
        // add space
        output.append("\u0026nbsp;");

        // display image
        Tag blankImageTag = getTagsFactory().newImageTag();

        // set image source attribute
        blankImageTag.setAttribute("src", _imgBlank);
        // A 15x1 blank image following a non-breaking space gives a fixed indent before each range
        // entry.
        blankImageTag.setAttribute("width", "15");
        blankImageTag.setAttribute("height", "1");

        // write the html code to the output
        blankImageTag.render(output);
    }

    /**
     * Render the security filter attribute element.
     *
     * @param output
     *            MarkupOutput to write HTML to.
     * @param wdimtyDimtyToWrite
     *            WebDimty instance.
     */
    protected void renderDimty(MarkupOutput output, WebDimty wdimtyDimtyToWrite) {
        WebDimtyUnit wdimUnit;

        // add spaces
        renderDimtySpacer(output);
        // create linebreak
        Tag lineBreakTag = getTagsFactory().newTag("br");

        // make sure the dimty isn't null
        if (wdimtyDimtyToWrite != null) {
            // An empty dimty shows a "not set" descriptor, while a null dimty shows only the
            // spacer.
            if (wdimtyDimtyToWrite.isEmpty()) {
                // nothing was set
                output.append(getDescriptor(4452));
            } else {
                // loop through all the parts of the dimty
                int iDimtyLength = wdimtyDimtyToWrite.size();
                for (int i = 0; i < iDimtyLength; i++) {
                    wdimUnit = wdimtyDimtyToWrite.get(i);

                    // only units of type -1 are rendered
                    if(wdimUnit.getUnitType() == -1)
                    {
                        // write the target's display name
                        output.appendHtml(wdimUnit.getTarget().getDisplayName());

                        // add line break if there are more elements to write
                        if (i < iDimtyLength - 1) {
                            lineBreakTag.render(output);
                        }
                    }
                }
            }
        }
    }

    /**
     * @see WebTransform#getDescription()
     */
    public String getDescription() {
        return "Renders the information of a Security Filter definition";
    }
}
