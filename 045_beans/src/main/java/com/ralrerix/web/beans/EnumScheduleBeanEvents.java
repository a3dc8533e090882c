package com.ralrerix.web.beans;

/**
 * Enumeration of all of the values of type of SCHEDULE_EVENT.
 * 
 * @see EnumScheduleEventIds
 * @see DateScheduleBeanEnum
 * @see FileScheduleBeanEnum
 * @see MailScheduleBeanEnum
 * @see TriggerScheduleBeanEnum
 * @see com.ralrerix.web.objects.rw.containers.Schedule
 * @deprecated Use {@link com.ralrerix.web.objects.rw.containers.Schedule} instead
 */
@Deprecated 
public interface EnumScheduleBeanEvents {
	/**
	 * Schedule bean event: Save subscription.
	 * <p>
	 * The event applies when the event state is set to editing subscription and
	 * causes the subscription to be saved. If the new subscription name
	 * conflicts with an existing subscription, the saved event is ignored and
	 * the schedule is re-opened in editing mode to allow a different name to be
	 * specified. Possible error codes associated with this event include
	 * ERR_WP_INVALID_CONTEXT and ERR_WP_INVALID_OPERATION.
	 * <p>
	 * No event arguments are required with this event.
	 *
	 * @see #SCHEDULE_EVENT_ARGUMENT_MESSAGE_ID
	 */
	public static final int SCHEDULE_EVENT_SAVE = 512001;
	/**
	 * Schedule bean event: Delete subscription.
	 * <p>
	 * The event applies when the event state is set to browsing or editing
	 * subscription and causes the subscription to be removed. Possible error
	 * codes associated with this event include ERR_WP_INVALID_CONTEXT and
	 * ERR_WP_INVALID_OPERATION.
	 * <p>
	 * No event arguments are required with this event.
	 *
	 * @see #SCHEDULE_EVENT_ARGUMENT_MESSAGE_ID
	 */
	public static final int SCHEDULE_EVENT_DELETE = 512002;
	/**
	 * Schedule bean event: Set state.
	 * <p>
	 * Indicate the state that the schedule bean should be in.
	 * <p>
	 * Supply the following event arguments with this event: SCHEDULE_EVENT_ARGUMENT_STATE_ID
	 *
	 * @see #SCHEDULE_EVENT_ARGUMENT_STATE_ID
	 */
	public static final int SCHEDULE_EVENT_SET_STATE = 512003;
	/**
	 * Schedule bean event: Cancel server operation
	 * <p>
	 * If the schedule bean is currently in the process of creating a
	 * subscription the operation is canceled.
	 * Possible error codes associated with this event include ERR_WP_INVALID_CONTEXT and
	 * ERR_WP_INVALID_OPERATION.
	 * <p>
	 * No event arguments are required with this event.
	 */
	public static final int SCHEDULE_EVENT_CANCEL = 512004;
	/**
	 * Schedule bean event argument: Message id.
	 * <p>
	 * Identifies the message ID assigned to the schedule bean. This identifier
	 * is used to retrieve or delete the subscription associated with this
	 * schedule bean.
	 * <p>
	 * If the message ID is not provided (or is set to a null string), and the
	 * bean is in editing mode, this event causes a new bean to be created.
	 * Possible error codes associated with this event argument include
	 * ERR_WP_INVALID_MESSAGE_ID and ERR_WP_INVALID_CONTEXT.
	 *
	 * @see EnumWebDataTypes#EWDT_STRING
	 */
	public static final int SCHEDULE_EVENT_ARGUMENT_MESSAGE_ID = 512001;
	/**
	 * Schedule bean event argument: State id.
	 * <p>
	 * Identifies the state that the schedule bean should be in. The valid states
	 * are:
	 * <ul>
	 * <li>SCHEDULE_STATE_BROWSING_ALL_SUBSCRIPTIONS_LIBRARY
	 * <li>SCHEDULE_STATE_BROWSING_MOBILE_SUBSCRIPTIONS_LIBRARY
	 * <li>SCHEDULE_STATE_BROWSING_SUBSCRIPTION
	 * <li>SCHEDULE_STATE_EDITING_SUBSCRIPTION
	 * </ul>
	 *
	 * @see EnumWebDataTypes#EWDT_INT
	 */
	public static final int SCHEDULE_EVENT_ARGUMENT_STATE_ID = 512002;
	/**
	 * Schedule bean event argument: Content object id.
	 * <p>
	 * Identifies the target for the subscription which is the object for which
	 * an event is triggered (defined by time or another event). The target may
	 * also be a document (defined by a report or a document ID).
	 * <p>
	 * Use this event when creating a new subscription. The target object ID can
	 * be an object ID or it can be a fully qualified name, such as
	 * Public Objects\Reports\Sales Report
	 *
	 * @see EnumWebDataTypes#EWDT_STRING
	 */
	public static final int SCHEDULE_EVENT_ARGUMENT_CONTENT_OBJECT_ID = 512003;
	/**
	 * Schedule bean event argument: Content object type.
	 * <p>
	 * Identifies the object type of the target of the subscription.
	 * Use this event when creating a new subscription to ensure that the target
	 * ID can be properly resolved.
	 *
	 * @see EnumWebDataTypes#EWDT_INT
	 */
	public static final int SCHEDULE_EVENT_ARGUMENT_CONTENT_OBJECT_TYPE = 512004;
	/**
	 * Schedule bean event argument: Trigger id.
	 * <p>
	 * Identifies the trigger ID that launches the subscription. If no trigger
	 * ID is provided (or is set to a null string) when a new subscription is
	 * being created, the subscription is not triggered, therefore there is no
	 * associated trigger. A subscription can only be associated with one
	 * trigger.
	 *
	 * @see EnumWebDataTypes#EWDT_STRING
	 */
	public static final int SCHEDULE_EVENT_ARGUMENT_TRIGGER_ID = 512005;
	/**
	 * Schedule bean event argument: Overwrite existing indicator.
	 * <p>
	 * Instructs the subscription bean to overwrite an existing subscription when
	 * the user saves this subscription. By default the schedule beans use an
	 * edit flag to identify when a user is creating or editing a subscription.
	 *
	 * @see EnumWebDataTypes#EWDT_BOOL
	 */
	public static final int SCHEDULE_EVENT_ARGUMENT_OVERWRITE_EXISTING = 512006;
	/**
	 * Schedule bean event argument: Edit mode.
	 * <p>
	 * Adds a flag that identifies when a subscription bean is going to be
	 * edited. By default subscription beans use the message ID and the state to
	 * control the edit/save behavior. This argument is used to override the
	 * default edit mode behavior. This option is usually required when creating
	 * a new subscription.
	 *
	 * @see EnumWebDataTypes#EWDT_STRING
	 */
	public static final int SCHEDULE_EVENT_ARGUMENT_EDIT_MODE = 512007;
	/**
	 * Schedule bean event argument: Reuse message ID.
	 * <p>
	 * Instructs the schedule bean to use an existing message for the current
	 * subscription instead of creating a new message. This is useful when
	 * toggling between a file or an email delivery.
	 *
	 * @see EnumWebDataTypes#EWDT_BOOL
	 */
	public static final int SCHEDULE_EVENT_ARGUMENT_REUSE_MESSAGE = 512008;
	/**
	 * Schedule bean event argument: View mode.
	 * <p>
	 * Identifies the view state that the schedule bean should be displayed with.
	 * <p>
	 * The valid modes are:
	 * <ul>
	 * <li>SCHEDULE_VIEW_MODE_VIEW
	 * <li>SCHEDULE_VIEW_MODE_TOGGLE
	 * <li>SCHEDULE_VIEW_MODE_TOGGLE_ADVANCED_SECTION
	 * <li>SCHEDULE_VIEW_MODE_TOGGLE_BASIC_SECTION
	 * </ul>
	 *
	 * @see EnumWebDataTypes#EWDT_INT
	 */
	public static final int SCHEDULE_EVENT_ARGUMENT_VIEW_MODE = 512009;

	/**
	 * Schedule bean event argument: Origin message ID. 
	 * <p>
	 * Event argument identifies the message ID of the originating bean that launched this subscription bean.
	 */
	public static final int SCHEDULE_EVENT_ARGUMENT_ORIGIN_MESSAGE_ID = 5120010;
	/**
	 * Schedule bean event argument: Origin prompt answers short answer XML.
	 * <p>
	 * Event argument is the prompt answer string in XML originating bean that launched this subscription bean.
	 */
	public static final int SCHEDULE_EVENT_ARGUMENT_ORIGIN_SHORT_ANSWER_XML = 5120011;

	/**
	 * Schedule bean event argument: Plain element prompt answer.
	 * <p>
	 * Event argument is the prompt answer xml used to identify and return the plain prompt answer.
	 */
	public static final int SCHEDULE_EVENT_ARGUMENT_PLAIN_ELEMENT_PROMPT_ANSWER = 5120012;	
	/**
	 * Schedule bean event argument: Execution flags.
	 * <p>
	 * Event argument is the execution flags used when getting prompts.
	 */
	public static final int SCHEDULE_EVENT_ARGUMENT_EXECUTION_FLAGS = 5120013;

	/**
	 * Schedule bean event argument: Plain Value Prompt answer.
	 * <p>
	 * Event argument is the prompt answer xml used to identify and pass back
	 * the plain value prompt answer to the request bean.
	 */
	public static final int SCHEDULE_EVENT_ARGUMENT_PLAIN_VALUE_PROMPT_ANSWER = 5120014;

    /**
     * Schedule bean event argument: Plain Object Prompt answer.
     * <p>
     * Event argument is the prompt answer xml used to identify and pass back
     * the plain object prompt answer to the request bean.
     */
    int SCHEDULE_EVENT_ARGUMENT_PLAIN_OBJECT_PROMPT_ANSWER = 5120015;

	/**
	 * Schedule bean event argument: mobile.
	 * <p>
	 * Identifies whether the subscription is for mobile devices or not. The valid values are
	 * based on the mobile device types set by the setMobileDeviceTypes method.
	 *
	 * @see EnumWebDataTypes#EWDT_INT
	 */
	public static final int SCHEDULE_EVENT_ARGUMENT_MOBILE = 5120016;
}
