package com.ralrerix.web.app.transforms;

import com.ralrerix.utils.MSTRUncheckedException;
import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.utils.ExportBeanHelper;
import com.ralrerix.web.app.utils.HTMLHelper;
import com.ralrerix.web.app.utils.JsonGenerator;
import com.ralrerix.web.beans.GenericMultipleEvents;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.ObjectBean;
import com.ralrerix.web.beans.SubscriptionFolderBean;
import com.ralrerix.web.beans.Transformable;
import com.ralrerix.web.beans.WebBeanException;
import com.ralrerix.web.beans.WebEvent;
import com.ralrerix.web.objects.SimpleList;
import com.ralrerix.web.objects.WebObjectInfo;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebSubscription;
import com.ralrerix.web.objects.WebSubscriptionContent;
import com.ralrerix.web.objects.WebSubscriptionContentDocument;
import com.ralrerix.web.objects.WebSubscriptionContentReport;
import com.ralrerix.web.objects.WebSubscriptionRecipientList;
import com.ralrerix.web.tags.AnchorTag;
import com.ralrerix.web.tags.Tag;
import com.ralrerix.web.transform.FormalParameter;
import com.ralrerix.web.transform.FormalParameterAnnotation;

/**
 * This transform generates the subscriptions folder UI.
 * 
 * Dependencies:
 * 
 * 1. SubscriptionFolderBean for data managment. 2. AbstractSubscriptionFolderBeanTransform base class.
 *
 */
public abstract class AbstractSubscriptionListTransform extends AbstractSubscriptionFolderBeanTransform {
    /**
     * Constant for the class name that is used for logging purposes.
     */
    private static final String CLASS_NAME = "com.ralrerix.web.app.transforms.AbstractSubscriptionListTransform";

    public static final int LEVEL_SCHEDULE = 0x100;
    public static final int LEVEL_ADDRESS = 0x200;

    // The current selected view type
    protected final int VIEW_MODE_GRID = 0;
    protected final int VIEW_MODE_GRAPH = 1;
    protected final int VIEW_MODE_GRID_GRAPH = 2;
	protected final int VIEW_MODE_DOCUMENT = 3;
	protected final int VIEW_MODE_RW_DOCUMENT = 4;
	protected final int VIEW_MODE_BULK_EXPORT = 5;
	protected final int VIEW_MODE_DATAMART = 6;
	protected final int VIEW_MODE_CUBE = 7;
	protected final int VIEW_MODE_REPORT_IR = 8;
	protected final int VIEW_MODE_DASHBOARD = 9;

    // Some more 'constants' that define names of the commands used within this
    // generate method
    protected final String CMD_TARGET = "tgt";
    protected final String CMD_TARGET_ICON = "tgti";
    protected final String CMD_MULTIPLE = "mult";
    protected final String CMD_EDIT = "edit";
    protected final String CMD_PERSONALIZATION = "psn";
    protected final String CMD_REMOVE = "rmv";
    protected final String CMD_REMOVE_CHECKBOX = "chk";

	/**
	 * This parameter could be used to determine whether the execution of the
	 * selected Subscription link should take place and replace the current page
	 * or the current page to be intact and the execution to happen in separate
	 * browser window (pop-up)
	 */
	public FormalParameter execTarget;

	/**
	 * Defines String representation of the FormalParameter execTarget used to
	 * determine whether the execution of the selected Subscription link should
	 * take place and replace the current page or the current page to be intact
	 * and the execution to happen in separate browser window (pop-up)
	 */
	public static final String EXEC_TARGET = "execTarget";


    /**
     * Constructor.
     */
    public AbstractSubscriptionListTransform() {
		super();
		scriptClass.setValue("mstrSubscriptionsFolderImpl");
		execTarget = addFormalParameter(
				EXEC_TARGET,
				1,
				"",
				"Determines how the user want's to execute the subscription link.");
		setAnnotation(execTarget, FormalParameterAnnotation.USABLE);
	}

    /**
     * Call this method when there is an error processing a request.
     * 
     * @param page The HTML page to add this error event element to
     */
    public void transformForRequestInError(MarkupOutput page) {
        final String METHOD_NAME = "transformForRequestInError";

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, METHOD_NAME, page);
        }
        // The error message depends on the delivery mode: 2 and 4 have their own messages, and
        // every other mode gets a general one.
        if (_deliveryMode == 2) {
			displayError(
					page,
					CLASS_NAME,
					METHOD_NAME,
					null,
					getDescriptor(3105),
					getDescriptor(456),
					true);
		} else if (_deliveryMode == 4) {
			displayError(
					page,
					CLASS_NAME,
					METHOD_NAME,
					null,
					getDescriptor(3106),
					getDescriptor(456),
					true);
		} else {
			displayError(
					page,
					CLASS_NAME,
					METHOD_NAME,
					null,
					getDescriptor(2828),
					getDescriptor(456),
					true);
		}
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, METHOD_NAME);
        }
    }

    /**
     * Gets the CSS class name to render for the icon image based on the content type of the subscription.
     * 
     * @param subscription The subscription for which to get the CSS class name
     * @return The CSS class name for the icon display
     */
    protected String getCssName(WebSubscription subscription) {
        final String METHOD_NAME = "getCssName";

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, METHOD_NAME, subscription);
        }
        String result = "";
        // Any mode not listed, including future view modes, falls back to the grid icon.
        switch (getViewMode(subscription)) {
            case VIEW_MODE_GRID:
                result = "g";
                break;
            case VIEW_MODE_GRAPH:
                result = "gp";
                break;
            case VIEW_MODE_GRID_GRAPH:
                result = "gpgs";
                break;
			case VIEW_MODE_DOCUMENT:
				result = "d";
				break;
			case VIEW_MODE_RW_DOCUMENT:
				result = "rw";
				break;
			case VIEW_MODE_BULK_EXPORT:
				result = "b";
				break;
			case VIEW_MODE_DATAMART:
				result = "dm";
				break;
			case VIEW_MODE_CUBE:
				result = "cb";
				break;
			case VIEW_MODE_REPORT_IR:
				result = "ir";
				break;
			case VIEW_MODE_DASHBOARD:
				// Dashboards reuse the RW document class and add "avm", so both CSS classes apply.
				result = "rw avm";
				break;
            default:
                result = "g";
        }
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, METHOD_NAME, result);
        }
        return result;
    }

    /**
     * Gets the subscription target (report or document).
     * 
     * @param subscription Get the target for this Subscription object
     * @return The WebObjectInfo that represents the target of the Subscription
     */
    protected WebObjectInfo getSubscriptionTarget(WebSubscription subscription) {
        final String METHOD_NAME = "getSubscriptionTarget";

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, METHOD_NAME, subscription);
        }
        WebObjectInfo result = null;
        try {
            WebSubscriptionContent content = subscription.getContent();
            if (content != null) {
                // Content type 3 is read as report content; every other non-null content is cast
                // to document content, so an unexpected type throws ClassCastException, which the
                // catch below turns into a null result.
                if (content.getContentType() == 3) {
                    result = ((WebSubscriptionContentReport)content).getTarget();
                } else {
                    result = ((WebSubscriptionContentDocument)content).getTarget();
                }
            }
        } catch (Exception e) {
            Log.logger.logp(Level.WARNING, CLASS_NAME, METHOD_NAME, "Could not read target info", e);
            result = null;
        } finally {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.exiting(CLASS_NAME, METHOD_NAME, result);
            }
        }
        return result;
    }

    /**
     * Gets the report viewmode (grid, graph, grid and graph, or documentor documentAdvance).
     * 
     * @param subscription Get the view mode for this Subscription object
     * @return An int value representing the report view mode.
     */
    protected int getViewMode(WebSubscription subscription) {
        final String METHOD_NAME = "getViewMode";

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, METHOD_NAME, subscription);
        }
        // Grid is the fallback whenever content is null, the target cannot be read, or any
        // exception occurs, including the unknown content type thrown below.
        int result = VIEW_MODE_GRID;
        try {
            WebSubscriptionContent content = subscription.getContent();
            WebSubscriptionContentReport reportContent = null;
            if (content != null) {
                switch (content.getContentType()) {
                    case 3:
                        WebObjectInfo target = getSubscriptionTarget(subscription);
						// For report content with no readable target, the mode stays grid.
						if (target != null) {
							// Special report subtypes are checked before the report's own view
							// mode, so their view mode setting is ignored.
							if (target.getSubType() == 775) {
								result = VIEW_MODE_BULK_EXPORT;
							} else if (target.getSubType() == 772) {
								result = VIEW_MODE_DATAMART;
							} else if (target.getSubType() == 776
									|| target.getSubType() == 779) {
								result = VIEW_MODE_CUBE;
							} else if (target.getSubType() == 777) {
								result = VIEW_MODE_REPORT_IR;
							} else {
								reportContent = (WebSubscriptionContentReport) content;
								if (reportContent.getViewMode() == 2) {
									result = VIEW_MODE_GRAPH;
								} else if (reportContent.getViewMode() == 3) {
									result = VIEW_MODE_GRID_GRAPH;
								} else {
									result = VIEW_MODE_GRID;
								}
							}
						}
                        break;

					case 55:
					case 14081:
						target = getSubscriptionTarget(subscription);
						// Documents whose target is missing or not of subtype 14081 are shown as
						// plain documents.
						if (target == null
								|| target.getSubType() != 14081) {
							result = VIEW_MODE_DOCUMENT;
						} else {
							// A default mode other than 2048 or 8192 always gives the RW document
							// mode; the dashboard mode is only chosen for those two modes when
							// "flashvi" is not available.
							if (target.getViewMediaSettings().getDefaultMode() != 2048
									&& target.getViewMediaSettings()
											.getDefaultMode() != 8192) {
								result = VIEW_MODE_RW_DOCUMENT;
							} else {
								if (!isFeatureAvailable("flashvi")) {
									result = VIEW_MODE_DASHBOARD;
								} else {
									result = VIEW_MODE_RW_DOCUMENT;
								}
							}
						}						
						
						break;

                    default:
                        // Thrown inside the try, so it never reaches the caller; it is logged and
                        // the grid mode is returned.
                        throw new MSTRUncheckedException("Unknown content type: " + content.getContentType());

                }
            } else {
                Log.logger.logp(Level.WARNING, CLASS_NAME, METHOD_NAME, "Could not retrieve Subscription content (it was null).");
            }
        } catch (Exception e) {
            Log.logger.logp(Level.WARNING, CLASS_NAME, METHOD_NAME, "Error getting view mode for subscription content.", e);
        }
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, METHOD_NAME, String.valueOf(result));
        }
        return result;
    }

    /**
     * Gets the event to execute the publication. This event will execute the target and apply any default prompt
     * answers specified in the subscription.
     * 
     * @param subscription The subscription for which we are generating this event
     * @return A WebEvent that will execute the subscription target
     */
    protected WebEvent getExecuteEvent(WebSubscription subscription) {
        final String METHOD_NAME = "getExecuteEvent";

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, METHOD_NAME, subscription);
        }
        WebEvent result = null;

        if (subscription != null) {
            int viewMode = getViewMode(subscription);
            // Each view mode uses a different event and argument IDs; the subscription ID must be
            // set on the matching event or execution opens the wrong target.
            if (viewMode == VIEW_MODE_DOCUMENT) {
                result = getSubscriptionFolderBean().getWebEvent(32008);
                if (result != null) {
                    result.setArgumentValue(32316, subscription.getID());
					// inboxMode=1 turns on the personalization view
					if ("1".equals(getPreferenceValue("inboxMode"))) {
						result.setArgumentValue(
								32317,
								"1");
					}
                }
			} else if (viewMode == VIEW_MODE_RW_DOCUMENT) {
				WebEvent eventRWISubscription = getSubscriptionFolderBean()
						.getWebEvent(
								2048026);
				if (eventRWISubscription != null) {
					eventRWISubscription.setArgumentValue(
							2048058,
							subscription.getID());
				}

				// With the HTML view mode available the RW event is used directly; otherwise it is
				// wrapped in a multiple-events event together with a resolution event.
				if (isFeatureAvailable("document-html-view-mode")) {
					result = eventRWISubscription;
				} else {

					WebEvent eventResolution = getSubscriptionFolderBean()
							.getWebEvent(3103);
					if (eventResolution != null) {
						eventResolution
								.setArgumentValue(
										3115,
										String.valueOf(3));
					}

					result = getSubscriptionFolderBean()
							.getWebEvent(
									1024001);

					// If event 1024001 is not a GenericMultipleEvents, it is returned without the
					// RW and resolution events attached.
					if (result != null && result instanceof GenericMultipleEvents) {
						if (eventRWISubscription != null) {
							((GenericMultipleEvents) result)
									.addEvent(eventRWISubscription);
						}
						if (eventResolution != null) {
							((GenericMultipleEvents) result)
									.addEvent(eventResolution);
						}
					}
				}

			} else if (viewMode != VIEW_MODE_BULK_EXPORT) {
				result = getSubscriptionFolderBean().getWebEvent(
						4058);
                if (result != null) {
                    result.setArgumentValue(4163, subscription.getID());
					// inboxMode=1 turns on the personalization view
					if ("1".equals(getPreferenceValue("inboxMode"))) {
						result.setArgumentValue(
								4172,
								"1");
					}
                    // Only the grid, graph and grid-graph modes set argument 4115; other report
                    // modes such as datamart or cube leave it unset.
                    switch (viewMode) {
						case VIEW_MODE_GRID:
							result.setArgumentValue(
									4115,
									String.valueOf(1));
                            break;
                        case VIEW_MODE_GRAPH:
							result.setArgumentValue(
									4115,
									String.valueOf(2));
                            break;
                        case VIEW_MODE_GRID_GRAPH:
							result.setArgumentValue(
									4115,
									String.valueOf(3));
                            break;
                    }
                }

			}
        }
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, METHOD_NAME, result);
        }
        return result;
    }

    public boolean canTransform(Transformable bean) {
        boolean canTransform = super.canTransform(bean);

        // Only checked after the base class accepts the bean; a bean that is not a
        // SubscriptionFolderBean is rejected through the caught cast failure.
        if (canTransform) {
            // only subscription folders with content type 4 are handled here
            try {
                canTransform = (((SubscriptionFolderBean)bean).getContentType() == 4);
            } catch (ClassCastException e) {
                canTransform = false;
            }
        }
        return canTransform;
    }

    /**
     * Get Info message to be show in case of empty list
     * 
     * @return the message for an empty list
     */
    protected String getEmptyListDescriptor() {
        // Returned only when reading the folder target fails; every successful path returns a
        // delivery-mode message.
        final String listType = "";
        try {
            // The target is read before any mode check, so a failure here gives an empty message
            // even for modes that do not use reportInfo.
            WebObjectInfo reportInfo = getSubscriptionFolderBean().getTarget().getObjectInfo();
            if (_deliveryMode == 2) {
                return getDescriptor(4708);
			} else if (_deliveryMode == 4) {
				return getDescriptor(4709);
			} else if (_deliveryMode == 16) {
				return getDescriptor(4706);
			} else if (_deliveryMode == 128) {
				return getDescriptor(5192);
			} else if (_deliveryMode == 1) {
				return getDescriptor(4707);
			} else if (_deliveryMode == 8192) {
				return getDescriptor(11730);
			} else if (_deliveryMode == 4096) {
				return getDescriptor(11189);
			} else if (_deliveryMode == 64) {
                // In delivery mode 64, a type 3 target of subtype 776 gets its own message; every
                // other target gets the general one.
                if (reportInfo.getType() == 3
						&& reportInfo.getSubType() == 776) {
					return getDescriptor(14357);
                }
				return getDescriptor(14360);
            } else {
				return getDescriptor(4707);
            }
        } catch (WebBeanException e) {
            Log.logger.logp(Level.INFO, CLASS_NAME, "getEmptyListDescriptor", "Error retrieving the target object from the subscriptions folder object: " + e.getMessage());
        }
        return listType;
    }

    /**
     * Get event for editing subscriptions
     * 
     * @return the edit event for the current delivery mode
     */

    protected WebEvent getEditSubscriptionEvent() {
		WebEvent result = null;
        final String METHOD_NAME = "getEditSubscriptionEvent";

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, METHOD_NAME);
        }

		if (_deliveryMode == 2) {
			result = getSubscriptionFolderBean().getWebEvent(
                    3073);
		} else if (_deliveryMode == 4) {
			result = getSubscriptionFolderBean().getWebEvent(
                    3075);
		} else if (_deliveryMode == 16) {
			result = getSubscriptionFolderBean().getWebEvent(
                    3129);
		} else if (_deliveryMode == 64) {
			result = getSubscriptionFolderBean().getWebEvent(
                    3197);
		} else if (_deliveryMode == 128) {
			result = getSubscriptionFolderBean().getWebEvent(
                    3133);
		} else if (_deliveryMode == 4096) {
			result = getSubscriptionFolderBean().getWebEvent(
                    3173);
		} else if (_deliveryMode == 8192) {
			result = getSubscriptionFolderBean().getWebEvent(
                    3077);
        } else {
			result = getSubscriptionFolderBean()
					.getWebEvent(
							3035);
        }

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, METHOD_NAME, result);
        }
        return result;
    }

    /**
     * Method for determining if the target of the subscription should be a link
     * 
     * @param info - target object info
     * @return true if the target can be viewed
     */
    protected boolean isViewableReport(WebObjectInfo info) {
        // Must stay in step with the subtypes getViewMode treats as bulk export, datamart, cube
        // and report IR, plus subtype 779.
        return (info.getSubType() != 772
				&& info.getSubType() != 775
				&& info.getSubType() != 777
				&& info.getSubType() != 776
				&& info.getSubType() != 779);

    }

    /**
     * Renders the schedule name or icon depending on the settings.
     * 
     * @param paintTool paint tool
     * @param subscription the subscription to render
     */

    public void renderSubscriptionName(MarkupOutput paintTool, WebSubscription subscription) {
        String name = HTMLHelper.encode(subscription.getName());
        // The name is encoded before the empty check, so the "&nbsp;" substitute is inserted raw
        // into the markup and not escaped again.
        if (StringUtils.isEmpty(name)) {
			// if the name is an empty string, replace it with a space.
			name = "&nbsp;";
        }

        WebObjectInfo target = getSubscriptionTarget(subscription);
        AnchorTag anchor = null;

        // Without execute permission, or when no anchor can be built, the name is written as plain
        // text.
        if (hasExecutePermission(target)) {
            anchor = getExecuteAnchorTag(subscription);
        }

        if (anchor != null) {
            anchor.addTextChild(name);
            anchor.render(paintTool);
        } else {
            paintTool.append(name);
        }
    }

    /**
     * Returns true if the current user has Execute and Read permission on the target and the target is not a query
     * builder object
     * 
     * @param target
     * @return
     */
    protected boolean hasExecutePermission(WebObjectInfo target) {
        boolean result = false;
        if (target != null) {
            int acl = target.getAccessGranted();
            // Both ACL bits 0x80 and 4 must be set; subtype 779 targets are never executable. A
            // null target gives false.
            result = ((acl & 0x80) > 0 && (acl & 4) > 0)
                    && target.getSubType() != 779;
        }
        return result;
    }

    /**
     * Returns true if the current user is the subscription owner or the recipients allow changing the given mask
     * 
     * @param subscription
     * @param mask
     * @return
     */
    protected boolean shouldRenderAction(WebSubscription subscription, int mask) {
        boolean result = false;
        try {
            // Owners may always take the action; others need a bit of the mask in the recipients'
            // changeable mask. Example: mask 0x100 (LEVEL_SCHEDULE) against changeable mask 0x300
            // gives true.
            if (isCurrentUserSubscriptionOwner(subscription)) {
                result = true;
            } else {
                if ((subscription.getRecipients().getChangeableMask() & mask) != 0) {
                    result = true;
                }
            }
        } catch (WebObjectsException e) {
            // A failure reading ownership or recipients hides the action.
            Log.logger.logp(Level.WARNING, CLASS_NAME, "shouldRenderAction", e.getLocalizedMessage());
            result = false;
        }
        return result;
    }

    /**
     * Returns true if current used is the subscription creator
     * 
     * @param subscription
     * @return
     * @throws WebObjectsException
     */
    protected boolean isCurrentUserSubscriptionOwner(WebSubscription subscription) throws WebObjectsException {
        // Compares the session user info with the subscription owner using equals.
        return (getSubscriptionFolderBean().getSessionInfo().getFactory().getIServerSession().getUserInfo()).equals(subscription.getOwner());
    }

    /**
     * Generate AnchorTag for SubscriptionName link
     * 
     * @return The AnchorTag that executes the subscription, or null
     */
    AnchorTag getExecuteAnchorTag(WebSubscription subscription) {
        AnchorTag anchor = null;
        WebEvent event = null;
        // RW documents only get a link when the bean allows document execution.
        if (getViewMode(subscription) == VIEW_MODE_RW_DOCUMENT) {

			if (_sfb
					.isFeatureAvailable("document-execution")) {
				event = getExecuteEvent(subscription);
			}

		} else {
			event = getExecuteEvent(subscription);
        }
        if (event != null) {
            anchor = generateAnchor(event);
			// Without the HTML view mode, RW documents open in the export anchor target rather
			// than the current page.
			if (getViewMode(subscription) == VIEW_MODE_RW_DOCUMENT
					&& !isFeatureAvailable("document-html-view-mode")) {
				anchor.setAttribute("target",
						ExportBeanHelper.getExportAnchorTarget(_bean));
            }
        }
        return anchor;
    }

    /**
     * Check if edit is supported.
     * 
     * @return is supported
     */
    protected boolean isEditSupported(WebSubscription subscription) {
        boolean result = true;
        try {
            // Subtype 779 targets can never be edited; a failure reading the content is ignored
            // and the remaining checks still run.
            if (subscription != null && subscription.getContent() != null && subscription.getContent().getTarget() != null
					&& subscription.getContent().getTarget().getSubType() == 779) {
                return false;
            }
        } catch (WebObjectsException e) {

        }
        // Alerting subscriptions are only editable in DHTML mode.
        if (!isDhtml() && subscription != null && subscription.isAlertingSubscription()) {
            result = false;
        }
		// check policy if bulk export is viewable
		if (result && getViewMode(subscription) == VIEW_MODE_BULK_EXPORT) {
			result = isFeatureAvailable("bulk-export-execution");
		}
        return result;
    }

    /**
     * Is delivery mode supported by the current user. OPTIONAL alertBased, applies only to email and mobile delivery.
     * If the parameter is not set, the default value - false is used.
     * 
     * @param deliveryMode - the current logical delivery mode {email, file, print, cache, mobile, ...}
     * @return true if such delivery mode is configured, false otherwise
     */
    protected boolean canSubscribe(int deliveryMode, boolean alertBased) {
        final String METHOD_NAME = "canSubscribe";
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, METHOD_NAME);
        }
        boolean result = true;
        // Delivery modes not listed here are allowed by default.
        switch (deliveryMode) {
			case 1:
				result = isFeatureAvailable("scheduled-email");
                // The alert check applies only after the base email feature passes.
                if (result && alertBased) {
					result = isFeatureAvailable("subscribe-to-alert");
                }
                break;
			case 2:
				// Because && binds tighter than ||, file delivery is allowed either for a bulk
				// export target with bulk export execution, or whenever scheduled file export is
				// available.
				result = isTargetBulkReport()
						&& isFeatureAvailable("bulk-export-execution")
						|| isFeatureAvailable("scheduled-file-export");
                break;
			case 4:
				result = isFeatureAvailable("scheduled-print")
						&& isFeatureAvailable("web-enable-print-subscriptions");
                break;
			case 128:
				result = isFeatureAvailable("use-mobile")
						&& isFeatureAvailable("target-valid-for-subscription-type");
                if (result && alertBased) {
					result = isFeatureAvailable("subscribe-to-alert");
                }
                break;
			case 8192:
				result = isFeatureAvailable("scheduled-ftp")
						&& isFeatureAvailable("web-enable-ftp-subscriptions");
                break;
			case 16:
				result = isFeatureAvailable("scheduling");
                break;
			case 64:
				result = isFeatureAvailable("scheduling");
                break;
        }
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, METHOD_NAME, Boolean.valueOf(result));
        }
        return result;
    }

    /**
     * Is delivery mode supported by the current user. If the parameter is not set, the default value - false is used.
     * 
     * @param deliveryMode - the current logical delivery mode {email, file, print, cache, mobile, ...}
     * @return true if such delivery mode is configured, false otherwise
     */
    protected boolean canSubscribe(int deliveryMode) {
        return canSubscribe(deliveryMode, false);
    }

    /**
     * Is targeted report Bulk export.
     * 
     * @return true if the folder target is a bulk export report
     */
    private boolean isTargetBulkReport() {
        boolean result = false;
        try {
            ObjectBean target = getSubscriptionFolderBean().getTarget();
            if (target != null) {
				result = (target.getObjectInfo().getSubType() == 775);
            }
        } catch (WebBeanException e) {
            // A failure reading the folder target counts as not bulk export.
            result = false;
        }
        return result;
    }

    /**
     * Generate anchor tag for editing personalization info - edit anchor.
     * 
     * @param subscription - the Subscription ID
     * @param target - the target of the subscription
     */

    protected Tag generateEditPersonalizationInfoAnchor(String subscription, WebObjectInfo target) {
		WebEvent event = getEditSubscriptionEvent();
        // Returns null when there is no edit event or the target's display info is not available.
        if (event != null && isDisplayInfoAvailable(target)) {
            event.setArgumentValue(3001, subscription);
            // edit a single subscription
            try {
				event.setArgumentValue(
						256012,
						String.valueOf(1));
            } catch (Exception e) {
                Log.logger.logp(Level.WARNING, CLASS_NAME, "generateEditPersonalizationInfoAnchor", "Could not get the address for subscription", e);
            }
            return generateAnchor(event);
        }
        return null;
    }

    /**
     * Is current delivery mode one that has an address.
     * 
     * @return true for delivery modes with an address
     */
    protected boolean isDeliveryModeWithAddress() {
		// Only delivery modes 16, 128 and 64 count as having an address.
		return (_deliveryMode == 16
				|| _deliveryMode == 128 || _deliveryMode == 64);
    }

    /**
     * Is it a subscription with editable recipients.
     * 
     * @param subscription
     */
    protected boolean isMultipleRecipientAndEditable(WebSubscription subscription) {
        try {
			return subscription.getSubscriptionType() == 2
					&& isCurrentUserSubscriptionOwner(subscription);
        } catch (WebObjectsException e) {
            return false;
        }
    }

    /**
     * registers a DHTML bone for this transform
     * 
     * @param page
     */
    protected void renderRegisterBone(MarkupOutput page) {
        // Nothing is registered outside DHTML mode; the script dependency is added before the bone
        // properties are generated and the bone registered.
        if (isDhtml()) {
			HTMLHelper.generateDynamicScript(page, getAppContext(),
			"mstrSubscriptionsFolder.js",
			"mstrSubscriptionsFolderImplScript");
			getClientSideHelper().addScriptDependency(
					"mstrSubscriptionsFolder.js",
					"mstrSubscriptionsFolderImplScript");
            setBoneProperties(getClientSideHelper().getBonePropertiesGenerator());
            getClientSideHelper().generateRegisterBoneJS(page, getID());
            super.renderRegisterBone(page);
        }
    }

    /**
     * Sets the bone properties for the subscriptions folder.
     * 
     * @param generator
     */
    protected void setBoneProperties(JsonGenerator generator) {
        // Throws if the "inboxMode" preference is null, since equals is called on it directly.
        generator.setProperty("save2HL", getPreferenceValue("inboxMode").equals("1"));
        generator.setProperty("PDF", !isFeatureAvailable("document-html-view-mode"));
        generator.setProperty("newWin", ExportBeanHelper.getExportAnchorTarget(_bean));

		String execTarget = getStringValue(this.execTarget);
		// newWinExec is only sent when the execTarget parameter has a value, so the client keeps
		// its default otherwise.
		if (StringUtils.isNotEmpty(execTarget)) {
			generator.setProperty("newWinExec", execTarget);
		}
        generator.setProperty("items", getJSGenerator());
		super.setBoneProperties(generator);
    }

    /**
     * Generate bone properties
     * 
     * @param list
     * @return the bone properties, or null for an empty list
     */
    protected JsonGenerator generateBoneProperties(SimpleList list) {
        // An empty or null list yields null rather than an object with length 0.
        if (list == null || list.size() == 0)
            return null;
        JsonGenerator boneProps = new JsonGenerator();
        int size = list.size();
        int index = 0;
        for (int i = 0; i < size; i++) {
			if (list.item(i) instanceof WebSubscription) {
                WebSubscription subscription = (WebSubscription)list.item(i);
                WebObjectInfo target = getSubscriptionTarget(subscription);

                // The index is post-incremented so each subscription takes one slot; when its
                // recipients are added they occupy the next slots. Example: a subscription at 0
                // with 3 recipients fills 0 to 3, so the next subscription lands at 4.
                boneProps.setProperty(String.valueOf(index++), generateItemProperties(subscription, target));

                if (isMultipleRecipientAndEditable(subscription)) {
                    // The returned recipient count advances the index past the child entries,
                    // keeping the numeric keys dense so "length" matches the number of entries
                    // written.
                    index += generateBonePropsForRecipients(index, subscription, boneProps);
                }
            }
        }
        // Length counts both subscription and recipient entries, not list.size(); items that are
        // not WebSubscription are skipped and take no slot.
        boneProps.setProperty("length", index);
        boneProps.setProperty("sortInfo", generateSortingProperties());
        return boneProps;
    }

    protected void generateTargetNameProps(JsonGenerator generator, WebObjectInfo target) {
    }

    private JsonGenerator generateItemProperties(WebSubscription subscription, WebObjectInfo target) {
        JsonGenerator itemProps = new JsonGenerator();

        itemProps.setProperty("sID", subscription.getID());
		itemProps.setProperty("tTp", getViewMode(subscription));
        if (target != null) {
            generateTargetNameProps(itemProps, target);
            itemProps.setProperty("tID", target.getID());
        }

        if (isMultipleRecipientAndEditable(subscription)) {
            // The recipient count is only sent for subscriptions the current user owns with
            // subscription type 2, matching the child entries written by generateBoneProperties.
            itemProps.setProperty("cNO", subscription.getRecipients().size());
        }

		// The view media default mode is only sent for targets of type 55.
		if (target != null
				&& target.getType() == 55) {
            itemProps.setProperty("vm", target.getViewMediaSettings().getDefaultMode());
        }
        return itemProps;
    }

    private JsonGenerator generateSortingProperties() {
        JsonGenerator props = new JsonGenerator();
        props.setProperty("field", String.valueOf(getSubscriptionFolderBean().getSortField(_deliveryMode)));
        // The sort direction is sent as 0 for ascending and 1 for descending, not as a boolean.
        int index = getSubscriptionFolderBean().isSortAscending(_deliveryMode) ? 0 : 1;
        props.setProperty("asc", index);
        return props;
    }

    private int generateBonePropsForRecipients(int startIndex, WebSubscription subscription, JsonGenerator props) {
        WebSubscriptionRecipientList recipients = subscription.getRecipients();
        if (recipients != null) {
            int size = recipients.size();
            for (int i = 0; i < size; i++) {
                // Child entries carry only the recipient's subscription ID, written at consecutive
                // keys starting at startIndex.
                props.setProperty(String.valueOf(startIndex + i), generateChildItemProperties(recipients.get(i).getSubscriptionID()));
            }
            // Returns the number of entries written so the caller can shift its index; a null
            // recipient list writes nothing and returns 0.
            return size;
        }
        return 0;
    }

    private JsonGenerator generateChildItemProperties(String SID) {
        JsonGenerator childItemProps = new JsonGenerator();

        childItemProps.setProperty("sID", SID);
        return childItemProps;
    }

}
