package com.ralrerix.web.app.beans;

/**
 * This interface includes ids assignments for web events related to DHTML Subscription Editor.
 * Ids are assigned as following:
 * Each event has one event id; all events of the EnumPageEvents interface supported by default
 * Event arguments has numeric id unique within the interface
 * Report ids started from 39001
 * 
 * 
 * This interface includes ids assignments for web events related to DHTML Subscription Editor.
 * Ids are assigned as following:
 * Each event has one event id; all events of the EnumPageEvents interface supported by default
 * Event arguments has numeric id unique within the interface
 * Report ids started from 39001
 *
 */
public interface EnumSubscriptionEditorEvents extends EnumFrameEditorEvents {

	/**
	 * Event block 39001 follows bean type AppBeanSubscriptionsEditor = 39 in EnumSysBeanTypes: 39
	 * * 1000 + 1.
	 */
	public final static int WebEventSubscriptionEditorApply = 39001;

	/**
	 * Argument ids are numbered apart from event ids, so this argument reuses 39001 by reference;
	 * changing the event id moves it too.
	 */
	public final static int WebEventArgumentTriggerId = WebEventSubscriptionEditorApply;
	/**
	 * Arguments then run consecutively from 39002 to 39040; a new one takes the next number after
	 * the highest.
	 */
	public final static int WebEventArgumentAddressId = 39002;
	public final static int WebEventArgumentAddressValues = 39003;
	public final static int WebEventArgumentSubject  =  39004;
	public final static int WebEventArgumentSendNow = 39005;
	public final static int WebEventArgumentDeviceId = 39006;
	public final static int WebEventArgumentAddressType = 39007; //explicite or recipients
	public final static int WebEventArgumentReuseMessage = 39008;  
	public final static int WebEventArgumentOverwriteSchedule = 39009;  
	public final static int WebEventArgumentCustomMessage = 39010;  
	public final static int WebEventArgumentCurrentFormat = 39011;//csv or excel currently selected by user
	public final static int WebEventArgumentCompressContents = 39012;//indicates whether to compress data 
	public final static int WebEventArgumentLocationID = 39013;  
	public final static int WebEventArgumentExtendedLocation = 39014;
	public final static int WebEventArgumentFileName = 39015;//filename to save the rpt file to be subscribed
	public final static int WebEventArgumentPrintCopies = 39016; //printer setup on PDF
	public final static int WebEventArgumentPrintIsPortrait = 39017;
	public final static int WebEventArgumentPrintIsCollated = 39018;
	public final static int WebEventArgumentPrintRangeStart = 39019;
	public final static int WebEventArgumentPrintRangeEnd = 39020;
	public final static int WebEventArgumentPrintRangeAll = 39021;
	public final static int WebEventArgumentNotifyAddressId = 39022;
	public final static int WebEventArgumentNotifyAddressValue = 39023;
	public final static int WebEventArgumentNotifyDeviceId = 39024;
	public final static int WebEventArgumentNotifyAddressMode = 39025;
	public final static int WebEventArgumentNotify = 39026;
	public final static int WebEventArgumentExpandPageBy = 39027;
	public final static int WebEventArgumentExpandUseSeparateSheets = 39028;
	public final static int WebEventArgumentScheduleExecutionFlags = 39029;
	public final static int WebEventArgumentCompressedFileName = 39030;
	public final static int WebEventArgumentIncludeLink = 39031;
	public final static int WebEventArgumentSendToInbox = 39032;
	public final static int WebEventArgumentIncludeData = 39033;
	public final static int WebEventArgumentZipFilePassword = 39034;
	public final static int WebEventArgumentExpirationDate = 39035;
	public final static int WebEventArgumentProtectZipFile = 39036;
	public final static int WebEventArgumentAllowChangingDeliverySettings = 39037;
	public final static int WebEventArgumentAllowChangingPersonalization = 39038;
	public final static int WebEventArgumentAllowUnsubscribe = 39039;
	public final static int WebEventArgumentMobile = 39040;
	
	//Addresses types constants
	public final static int ADDRESS_EXISTING=0;
	/**
	 * These address type codes are small values, not argument ids; ADDRESS_EXISTING is 0 and this
	 * is 1.
	 */
	public final static int ADDRESS_NEW=1;
	public final static int ADDRESS_CONTACT = 2;
	
	/**
	 * Shares the value 2 with ADDRESS_CONTACT, so the two cannot both be case labels in one
	 * switch, and a received 2 matches either.
	 */
	public final static int ADDRESS_RECIPIENTS_DEFAULT = 2;
}
