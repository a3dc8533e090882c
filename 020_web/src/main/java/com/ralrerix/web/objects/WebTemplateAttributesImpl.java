package com.ralrerix.web.objects;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

/**
 * The attributes on a template (the targets of its attribute units, rows then columns then
 * pages), as taken when the collection is made. Their thresholds stay on the attributes.
 */
class WebTemplateAttributesImpl implements WebTemplateAttributes {

    private final WebTemplateImpl ownerTemplate;

    private final List<WebTemplateAttribute> attributes = new ArrayList<WebTemplateAttribute>();

    WebTemplateAttributesImpl(WebTemplateImpl ownerTemplate) {
        this.ownerTemplate = ownerTemplate;
        for (int axisIndex = WebAxis.WEB_AXIS_ROWS; axisIndex <= WebAxis.WEB_AXIS_PAGES; axisIndex++) {
            Enumeration units = ownerTemplate.getAxisImpl(axisIndex).elements();
            while (units.hasMoreElements()) {
                Object target = ((WebTemplateUnit) units.nextElement()).getTarget();
                if (target instanceof WebTemplateAttribute) {
                    attributes.add((WebTemplateAttribute) target);
                }
            }
        }
    }

    public int size() {
        return attributes.size();
    }

    public WebTemplateAttribute get(int index) throws IndexOutOfBoundsException {
        return attributes.get(index);
    }

    /**
     * @return the attribute whose unit has the key, or null when none has
     */
    public WebTemplateAttribute getItemByKey(int key) {
        for (WebTemplateAttribute attribute : attributes) {
            if (attribute.getKey() == key) {
                return attribute;
            }
        }
        return null;
    }

    public Enumeration elements() {
        return Collections.enumeration(attributes);
    }

    /**
     * Whether any attribute has thresholds.
     */
    public boolean hasThresholds() {
        for (WebTemplateAttribute attribute : attributes) {
            if (attribute.getThresholds().size() > 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Threshold display is switched for the whole template, so this is the flag the template's
     * metrics read.
     */
    public boolean isThresholdsDisplayEnabled() {
        return ownerTemplate.getTemplateMetrics().isThresholdsDisplayEnabled();
    }

    /**
     * The thresholds can be toggled when there are some and the template's "AllowToggleThresholds"
     * formatting property does not forbid it (only an explicit "0" does).
     */
    public boolean canToggleThresholds() throws WebObjectsException {
        if (!hasThresholds()) {
            return false;
        }
        WebProperty allowToggle = ownerTemplate.getOwnerReportInstance().getTemplatePropertySet("Template Formatting").getItemByName("AllowToggleThresholds");
        return allowToggle.getUseDefault() || !"0".equals(allowToggle.getValue());
    }
}
