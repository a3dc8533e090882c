/*
 * Base for transforms that render a filter element bean as a single-cell table.
 * initializeTransform runs the superclass setup, hands the bean to the subclass hook
 * initExpressionBeanTransform and, when viewing a report, swaps in report-specific title and
 * clear-filter text. renderContent then fills the cell in a fixed order: validation errors, the
 * filter tree, the optional add wizard, a post-aggregation summary for report filters, and
 * apply/cancel buttons. Subclasses supply the working set, the design-mode flag, the check for
 * several non-empty filters and the bean initialisation.
 */
package com.ralrerix.web.app.transforms;

import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.beans.FilterElementBean;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.Transformable;
import com.ralrerix.web.objects.WebWorkingSet;
import com.ralrerix.web.tags.Tag;
import com.ralrerix.web.transform.FormalParameterAnnotation;

public abstract class AbstractFilterElementTransform extends ExpressionGenericTransform {
    private static final String CLASS_NAME = "com.ralrerix.web.app.transforms.AbstractFilterElementTransform";

    protected FilterElementBean _filterElement = null;

    /**
     * The constructor marks each inherited formal parameter that this family of transforms honours
     * as usable, so configuration may set them.
     */
    public AbstractFilterElementTransform() {
        setAnnotation(_titleParam, FormalParameterAnnotation.USABLE);

        setAnnotation(_stackSubexpressionsParam, FormalParameterAnnotation.USABLE);
        setAnnotation(_defaultAttrQualModeParam, FormalParameterAnnotation.USABLE);
        setAnnotation(_expandEmbeddedFiltersParam, FormalParameterAnnotation.USABLE);
        setAnnotation(_separatorParam, FormalParameterAnnotation.USABLE);
        setAnnotation(_allowAQElemsSearchParam, FormalParameterAnnotation.USABLE);
        setAnnotation(_allowAQSingleMultiFormToggleParam, FormalParameterAnnotation.USABLE);
        setAnnotation(_allowMQSingleMultiQualToggleParam, FormalParameterAnnotation.USABLE);
        setAnnotation(_allowAQFormElemsToggleParam, FormalParameterAnnotation.USABLE);
        setAnnotation(_showAddConditionButton, FormalParameterAnnotation.USABLE);
        setAnnotation(_helpTopicNameParam, FormalParameterAnnotation.USABLE);
        setAnnotation(_clearFilterImageTxtParam, FormalParameterAnnotation.USABLE);
        setAnnotation(_showDottedLineParam, FormalParameterAnnotation.USABLE);
        setAnnotation(_hideIDFormsParam, FormalParameterAnnotation.USABLE);

        setAnnotation(_formsCollectionParam, FormalParameterAnnotation.USABLE);
    }

    /**
     * @see com.ralrerix.web.transform.Transform#initializeTransform(com.ralrerix.web.beans.Transformable)
     */
    public void initializeTransform(Transformable bean) {
        // The superclass call comes first because the hook below is handed super._bean rather than
        // the argument, so that field must already hold the bean.
        super.initializeTransform(bean);

        // A bean of any other type skips the subclass hook entirely, leaving _filterElement unset
        // for methods such as isEditable and getBeanName.
        if (bean instanceof FilterElementBean)
            initExpressionBeanTransform((FilterElementBean) super._bean);

        // In view-report mode only parameters still equal to their default are replaced, so a
        // value set explicitly by configuration survives; note the title gets a new default while
        // the clear-filter text gets a new value.
        if (isViewReport()) {
            if (_titleParam.getValue().equals(_titleParam.getDefaultValue()))
                _titleParam.setDefaultValue("4980");
            if (_clearFilterImageTxtParam.getValue().equals(_clearFilterImageTxtParam.getDefaultValue()))
                _clearFilterImageTxtParam.setValue(getDescriptor(4983));
        }
    }

    /**
     * @see com.ralrerix.web.transform.Transform#getSupportedBeanType()
     */
    public Class getSupportedBeanType() {
        return FilterElementBean.class;
    }

    public boolean isEditable() {
        return _filterElement.isEditable();
    }

    protected abstract WebWorkingSet getWorkingSet();

    protected abstract void initExpressionBeanTransform(FilterElementBean object);

    protected String getBeanName() {
        return _filterElement.getName();
    }

    protected int getBeanStateLevel() {
        return 2;
    }

    protected abstract boolean isDesignMode();

    /**
     * The close button is shown in every mode except design mode.
     */
    protected boolean showCloseButton() {
        if (isDesignMode())
            return false;
        else
            return true;
    }

    public abstract boolean existsMultipleNonemptyFilters();

    /**
     * Report filters are those whose filter type is 1; only they get the post-aggregation summary
     * in renderContent.
     */
    public boolean isReportFilter() {
        return getFilterType() == 1;
    }

    public boolean isUpdateManagerEnabled() {
        return true;
    }

    public void renderContent(MarkupOutput output) {
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.entering(CLASS_NAME, "renderContent", output);

        Tag outerTable = getTagsFactory().newTableTag();
        outerTable.setAttribute("cellspacing", "0");
        outerTable.setAttribute("cellpadding", "0");
        outerTable.setCssClass(getContentTableClass());

        Tag outerRow = getTagsFactory().newRowTag();
        outerTable.addChild(outerRow);

        Tag outerCell = getTagsFactory().newCellTag();
        outerRow.addChild(outerCell);
        // Everything from here on, apart from the line break, is written into this cell's buffer,
        // and the table reaches output only at the final render call, so the order of calls below
        // is the order on the page.
        MarkupOutput content = outerCell.getContent();
        renderGenericValidationErrorMessage(content);

        renderFilterTree(content);

        if (isAddWizardRequested())
            renderAddWizard(content);

        // add vertical space when there are several non-empty filters
        if (existsMultipleNonemptyFilters()) {
            Tag lb = getTagsFactory().newTag("BR");
            lb.render(output);
        }
        // Render post-aggregation limit summary
        if (isReportFilter())
            renderPostAggregationLimitSummary(content);

        if (isApplyCancelEnabled())
            renderApplyCancelButtons(content);

        outerTable.render(output);
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.exiting(CLASS_NAME, "renderContent");
    }

    /**
     * Empty hook; report-filter subclasses can override it to write the summary into the cell
     * content.
     */
    public void renderPostAggregationLimitSummary(MarkupOutput output) {
    }

}
