/*
 * Gathers the arguments of one report execution into one object that Builder fills field by field
 * and then hands out. The Builder owns a single instance from its creation, each setter writes
 * straight into that instance's private fields and returns the Builder for chaining, and build
 * returns that same instance rather than a copy.
 */
package com.ralrerix.webapi.paramsobject;

/**
 * The arguments of one report execution (IDSSXMLReportServer.Execute), built with Builder; a
 * string not set is sent as empty, requestTimeout defaults to -1 (no limit).
 */
public class ReportExecuteParams {

	/**
	 * Unlike the strings from promptAnswer on, sessionId and reportId have no initializer and stay
	 * null until set; the three flag ints stay 0.
	 */
	private String sessionId;
	private String reportId;
	private int executionFlags;
	private int executionFlagsExtension;
	private int resultFlags;
	private String promptAnswer = "";
	private String viewSetting = "";
	private String windowSetting = "";
	private String extParam = "";
	private int requestTimeout = -1;
	private String styleXSL = "";
	private String subscriptionId = "";

	private ReportExecuteParams() {
	}

	public String getSessionId() {
		return sessionId;
	}

	public String getReportId() {
		return reportId;
	}

	public int getExecutionFlags() {
		return executionFlags;
	}

	public int getExecutionFlagsExtension() {
		return executionFlagsExtension;
	}

	public int getResultFlags() {
		return resultFlags;
	}

	public String getPromptAnswer() {
		return promptAnswer;
	}

	public String getViewSetting() {
		return viewSetting;
	}

	public String getWindowSetting() {
		return windowSetting;
	}

	public String getExtParam() {
		return extParam;
	}

	public int getRequestTimeout() {
		return requestTimeout;
	}

	public String getStyleXSL() {
		return styleXSL;
	}

	public String getSubscriptionId() {
		return subscriptionId;
	}

	public static class Builder {

		private final ReportExecuteParams params = new ReportExecuteParams();

		public Builder sessionId(String sessionId) {
			params.sessionId = sessionId;
			return this;
		}

		public Builder reportId(String reportId) {
			params.reportId = reportId;
			return this;
		}

		public Builder executionFlags(int executionFlags) {
			params.executionFlags = executionFlags;
			return this;
		}

		public Builder executionFlagsExtension(int executionFlagsExtension) {
			params.executionFlagsExtension = executionFlagsExtension;
			return this;
		}

		public Builder resultFlags(int resultFlags) {
			params.resultFlags = resultFlags;
			return this;
		}

		/**
		 * Setters store what they are given, so passing null here replaces the empty default with
		 * null.
		 */
		public Builder promptAnswer(String promptAnswer) {
			params.promptAnswer = promptAnswer;
			return this;
		}

		public Builder viewSetting(String viewSetting) {
			params.viewSetting = viewSetting;
			return this;
		}

		public Builder windowSetting(String windowSetting) {
			params.windowSetting = windowSetting;
			return this;
		}

		public Builder extParam(String extParam) {
			params.extParam = extParam;
			return this;
		}

		public Builder requestTimeout(int requestTimeout) {
			params.requestTimeout = requestTimeout;
			return this;
		}

		public Builder styleXSL(String styleXSL) {
			params.styleXSL = styleXSL;
			return this;
		}

		public Builder subscriptionId(String subscriptionId) {
			params.subscriptionId = subscriptionId;
			return this;
		}

		/**
		 * Calling a setter after build still changes the object already returned, and a second
		 * build returns that same object.
		 */
		public ReportExecuteParams build() {
			return params;
		}
	}
}
