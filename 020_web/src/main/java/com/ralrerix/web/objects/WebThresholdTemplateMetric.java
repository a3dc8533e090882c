package com.ralrerix.web.objects;

public interface WebThresholdTemplateMetric extends WebThreshold {

    public String getPrefix();

    public void setPrefix(String prefix);

    public String getSuffix();

    public void setSuffix(String suffix);

    public boolean applyToSubtotals();

    public void setApplyToSubtotals(boolean applyToSubtotals);

    public WebTemplateMetric getTemplateMetric();

    /**
     * Left empty, so format changes on this threshold produce no delta of their own.
     */
    public void generateFormatDelta(WebFormat format, WebPropertyObj wpo);

    public WebObjectsFactory getFactory();

    public boolean isDeliveryThreshold();

    public void setIsDelivery(boolean isDelivery);
}
