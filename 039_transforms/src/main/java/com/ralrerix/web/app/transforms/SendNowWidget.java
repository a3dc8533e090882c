/*
 * Marks the subscription widget used by the Send Now dialog.
 */
package com.ralrerix.web.app.transforms;

interface SendNowWidget extends DefaultSubscriptionWidget
{
}
