/*
 * Adds setters to the default subscription widget contract for the trigger list, the selected
 * trigger ID and the send-now, immediate-delivery, compression, preview-now, non-schedulable and
 * dataset-cache flags.
 */
package com.ralrerix.web.app.transforms;

import com.ralrerix.web.objects.SimpleList;

interface SubscriptionWidget extends DefaultSubscriptionWidget
{
    public void setTriggers(SimpleList triggers);

    public void setTriggerId(String triggerId);

    public void setIsSendNowAvailable(boolean isSendNowAvailable);

    public void setUseImmediateDelivery(boolean useImmediateDelivery);

    public void setCompressionEnabled(boolean compressEnabled);

    public void setUseSendPreviewNow(boolean previewNow);
    
    public void setIsNonSchedulable(boolean shouldEnable);
    
    public void setUseDatasetCache(boolean setDatasetCache);
}
