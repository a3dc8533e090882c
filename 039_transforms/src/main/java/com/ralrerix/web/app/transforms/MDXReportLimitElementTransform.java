/*
 * Drives the report-limit filter editor for reports whose source table reports its search
 * abilities through flags. It narrows the attribute forms and operators the inherited editor
 * offers. It turns off cart search options that the source table does not support. It adds the
 * expression bean path to the generated JSON. It shows the operator joining two filters only when
 * a prompt is still unanswered.
 */
package com.ralrerix.web.app.transforms;

import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.gui.Cart;
import com.ralrerix.web.app.utils.JsonGenerator;
import com.ralrerix.web.beans.ExpressionBean;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.WebEvent;
import com.ralrerix.web.objects.WebAttribute;
import com.ralrerix.web.objects.WebAttributeForm;
import com.ralrerix.web.objects.WebLimitExpressionHelper;
import com.ralrerix.web.objects.WebNode;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebTable;

public class MDXReportLimitElementTransform extends LimitElementTransform
{
    public MDXReportLimitElementTransform()
    {
    }

    protected boolean isFilterEditorFrameEmpty()
    {
        return isFilterEmpty(getExpressionBean().getExpression());
    }

    public boolean existsMultipleNonemptyFilters()
    {
        // True only when report limit expressions 1 and 2 are both non-empty; one empty expression
        // is enough to return false.
        return !isFilterEmpty(getReportLimitExpression(1)) && !isFilterEmpty(getReportLimitExpression(2));
    }

    protected boolean shallRenderForm(WebAttributeForm aform)
    {
        // A form must pass every inherited check and also allow use in report limits, so this can
        // only narrow the parent's choice.
        return super.shallRenderForm(aform) && aform.canBeUsedInReportLimits();
    }

    protected void renderAQOperatorOptions(MarkupOutput output, int attrFormIndex, boolean isMenu)
    {
        renderAQOperatorOption(output, 6, 2795, attrFormIndex);
        renderAQOperatorOption(output, 7, 2796, attrFormIndex);
        renderAQOperatorOption(output, 8, 521, attrFormIndex);
        renderAQOperatorOption(output, 10, 522, attrFormIndex);
        renderAQOperatorOption(output, 9, 523, attrFormIndex);
        renderAQOperatorOption(output, 11, 524, attrFormIndex);
        // The menu form gets only the first six operators; the full list adds four more, in the
        // order shown.
        if(!isMenu)
        {
            renderAQOperatorOption(output, 22, 898, attrFormIndex);
            renderAQOperatorOption(output, 57, 2394, attrFormIndex);
            renderAQOperatorOption(output, 17, 519, attrFormIndex);
            renderAQOperatorOption(output, 44, 614, attrFormIndex);
        }
    }

    protected boolean canShowMetricTextOperators()
    {
        // Returning false keeps metric text operators out of this editor.
        return false;
    }

    /**
     * The third parameter is accepted for the override and never read.
     */
    protected void renderMQOperatorOptions(MarkupOutput mo, int index, int unused2, boolean isMenu)
    {
        renderMQOperatorOption(mo, 6, 2795, index);
        renderMQOperatorOption(mo, 7, 2796, index);
        renderMQOperatorOption(mo, 8, 521, index);
        renderMQOperatorOption(mo, 10, 522, index);
        renderMQOperatorOption(mo, 9, 523, index);
        renderMQOperatorOption(mo, 11, 524, index);
        if(!isMenu)
        {
            renderMQOperatorOption(mo, 17, 519, index);
            renderMQOperatorOption(mo, 44, 614, index);
        }
    }

    protected void initializeCartSettings(Cart cart, WebEvent we, int attrFormIndex, int secondIndex, int thirdIndex, WebAttribute attr)
    {
        super.initializeCartSettings(cart, we, attrFormIndex, secondIndex, thirdIndex, attr);
        try
        {
            WebTable tb = getReportInstance().getSourceTable();
            if(tb == null)
            {
                cart.setProperty("searchAvailable", Boolean.FALSE);
            } else
            {
                // Bit 2 decides whether search is available at all, and bit 4 is checked only when
                // it is. Flags 6 leaves both options as the parent set them; flags 2 turns off
                // match case; flags 4 or 0 turns off search and leaves match case alone.
                int flags = tb.getXDAFlags();
                if((flags & 2) == 0)
                    cart.setProperty("searchAvailable", Boolean.FALSE);
                else
                if((flags & 4) == 0)
                    cart.setProperty("matchCaseAvailable", Boolean.FALSE);
            }
        }
        catch(WebObjectsException e)
        {
            // On failure the cart keeps the settings the parent call gave it, and only a warning
            // is logged.
            Log.logger.logp(Level.WARNING, "com.ralrerix.web.app.transforms.MDXReportLimitElementTransform", "initializeCartSettings", "Error getting report source table: " + e.getMessage());
        }
    }

    protected void setBoneProperties(JsonGenerator g)
    {
        super.setBoneProperties(g);
        ExpressionBean eb = getExpressionBean();
        // Without an expression bean, ebPath is left out of the JSON.
        if(eb != null)
            g.setProperty("ebPath", eb.getPath());
    }

    protected boolean shouldRenderOperator(WebNode filterA, WebNode filterB, WebLimitExpressionHelper leh)
    {
        // Decided by hasUnussignedPrompts on each filter; the operator is shown if either filter
        // has such prompts.
        return leh.hasUnussignedPrompts(filterA) || leh.hasUnussignedPrompts(filterB);
    }

    private static final String CLASS_NAME = "com.ralrerix.web.app.transforms.MDXReportLimitElementTransform";
}
