package com.ralrerix.web.beans;

/**
 * Status of a bean's request for data, as TemplateInfo maps the codes 1 to 6 to these names.
 */
public interface EnumRequestStatus {

	public static final int WebBeanRequestNotInitiated = 1;

	public static final int WebBeanRequestProcessing = 2;

	public static final int WebBeanRequestSuccessful = 3;

	public static final int WebBeanRequestEndsInError = 4;

	public static final int WebBeanRequestCanceled = 5;

	public static final int WebBeanRequestWaitingForUserInput = 6;
}
