/*
 * Lists the current user's subscriptions of kind 128, keeps only those whose mobile delivery mode
 * matches the requested client type and app ID, and returns them sorted. The filtering and sorting
 * both work in place on the list fetched from the user's contact.
 */
package com.ralrerix.web.tasks;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.web.beans.RequestKeys;
import com.ralrerix.web.objects.SimpleList;
import com.ralrerix.web.objects.WebIServerSession;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebSubscription;
import com.ralrerix.web.objects.WebSubscriptionComparatorHelper;
import com.ralrerix.web.objects.WebSubscriptionDeliveryModeMobileProperties;

public class GetMobileReportsTask extends AbstractGetMobileSubscriptionsTask {
	private static final String PARAM_NAME_MOBILE_CLIENT_TYPE = "mobileClientType";
	private static final String PARAM_NAME_MOBILE_APP_ID = "mobileAppId";

	private final TaskParameterMetadata mobileClientTypeParam;
	private final TaskParameterMetadata mobileAppIdParam;

	public GetMobileReportsTask() {
		super("This task is used to get the list of mobile-enabled reports on a project.");
		this.addSessionStateParam(false, (String) null);
		// Declared with default "1"; the value is parsed with Integer.parseInt for every
		// subscription, so a non-numeric value throws NumberFormatException as soon as any
		// subscription exists.
		this.mobileClientTypeParam = addParameterMetadata("mobileClientType",
				"Mobile client type. Integer from EnumDSSXMLMobileSubscriptionClientType. Defaults to Blackberry",
				false, "1");
		this.mobileAppIdParam = addParameterMetadata(PARAM_NAME_MOBILE_APP_ID, "The mobile App ID", false,
				(String) null);
	}

	@Override
	public SimpleList getSubscriptions(WebIServerSession serverSession, RequestKeys requestKeys)
			throws WebObjectsException {
		SimpleList subscriptions = serverSession.getFactory().getObjectSource().getUserServicesSource()
				.getContactsSource().getContact(serverSession.getUserInfo().getID())
				.getSubscriptions(128);

		String mobileClientTypeString = this.mobileClientTypeParam.getValue(requestKeys);

		String mobileAppId = this.mobileAppIdParam.getValue(requestKeys);

		// Walks from the end so that remove(i) only shifts items already visited; a forward loop
		// would skip the item after each removal.
		for (int i = subscriptions.size() - 1; i >= 0; i--) {

			// Every delivery mode is cast to the mobile properties type, so a subscription with
			// any other mode raises ClassCastException.
			WebSubscriptionDeliveryModeMobileProperties deliveryProps = (WebSubscriptionDeliveryModeMobileProperties) ((WebSubscription) subscriptions.item(i))
					.getDeliveryMode();

			// Remove all subscriptions that do not match the requested mobile client type.
			if (deliveryProps.getMobileClientType() != Integer.parseInt(mobileClientTypeString)) {
				subscriptions.remove(i);
				continue;
			}

			// If both are not empty and not equal, remove the subscriptions.
			if (StringUtils.isNotEmpty(mobileAppId) && StringUtils.isNotEmpty(deliveryProps.getMobileAppId())
					&& !mobileAppId.equals(deliveryProps.getMobileAppId())) {
				subscriptions.remove(i);
				continue;
			}

		}

		subscriptions.sort(WebSubscriptionComparatorHelper.getComparator(16, false));

		return subscriptions;
	}
}
