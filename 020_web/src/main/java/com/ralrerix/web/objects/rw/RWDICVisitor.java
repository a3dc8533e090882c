package com.ralrerix.web.objects.rw;

import com.ralrerix.web.objects.WebAttributeForm;
import com.ralrerix.web.objects.WebTemplateAttribute;
import com.ralrerix.web.objects.WebTemplateMetric;
import com.ralrerix.web.objects.WebTemplateUnit;

/**
 * Called back for each data import column (a field bound to a transaction selector) of a grid,
 * see {@link RWGridGraphDef#iterateDIC(RWDICVisitor)}.
 */
public interface RWDICVisitor {

    public void onDIC(RWGridGraphDef gridDef, WebTemplateMetric metric, RWTransactionSelector selector);

    public void onDIC(RWGridGraphDef gridDef, WebTemplateUnit unit, WebTemplateAttribute attribute, WebAttributeForm form, RWTransactionSelector selector);
}
