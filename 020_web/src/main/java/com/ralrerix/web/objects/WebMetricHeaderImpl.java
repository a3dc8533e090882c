package com.ralrerix.web.objects;

class WebMetricHeaderImpl extends WebHeaderImpl implements WebMetricHeader {
	/**
	 * Null until setWebMetric is called.
	 */
	WebMetric metric;

	public WebMetricHeaderImpl(WebReportGridFactory factory, int displayid) {
		super(factory, displayid);
	}

	public WebMetric getWebMetric() {
		return metric;
	}

	public String toString() {
		return super.toString() + "+[metric=" + metric + "]";
	}

	void setWebMetric(WebMetric m) {
		metric = m;
	}

}
