/*
 * Builds a link to a subscription's personal view and emits it as a single "url" string property
 * on one markup block. initializeTransform must run first, because it stores the transformable as
 * the SubscriptionBean that every URL step reads. transformForRequestSuccessful attaches a new
 * block context to the output, then buildURLTOPersonalView picks and fills a web event by target
 * type and appends its event link to the servlet path.
 */
package com.ralrerix.web.app.transforms;

import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.beans.AppContext;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.SubscriptionBean;
import com.ralrerix.web.beans.Transformable;
import com.ralrerix.web.beans.WebBeanException;
import com.ralrerix.web.beans.WebEvent;
import com.ralrerix.web.blocks.Block;
import com.ralrerix.web.blocks.BlockContext;
import com.ralrerix.web.blocks.BlockFactory;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebSubscriptionContentReport;

/**
 * The transform that is used to generate a URL that can be shared with others.
 *
 */
public class ShareURLTransform extends AbstractWebBeanTransform {

	/**
	 * Passed as the source class to every log call in this transform.
	 */
	private final static String CLASS_NAME = "com.ralrerix.web.app.transforms.ShareURLTransform";

    /**
     * Null until initializeTransform runs, so the URL-building methods depend on that call order.
     */
    private SubscriptionBean subscriptionBean = null;
	
	private static final String BLK_SUBSCRIPTIONURL_URL = "url";
	
    @Override
	public void transformForRequestSuccessful(MarkupOutput mo) {
		// The block context is set on the output before the block is added; if building the URL
		// throws, the catch swallows it and the output gets no url block.
		BlockFactory bf = BlockFactory.getInstance();
		AppContext ac = getAppContext();
		BlockContext bc = new BlockContext(ac);
		mo.setBlockContext(bc);
		try {
			Block blk = bf.newBlock();
			blk.setOrCreateProperty(BLK_SUBSCRIPTIONURL_URL, "String", buildURLTOPersonalView());
			mo.addBlock(blk);
		} catch (Exception e) {
			// failures while building the block are ignored
		}
    }

	/**
	 * Only delegates to checkStatus; no url block is produced when rendering the shell.
	 */
	@Override
	public void renderShell(MarkupOutput mo) {
		checkStatus(mo);
	}
	
	public String getDescription() {
		return "Generates JSON data for the share URL feature.";
	}
	
	/**
	 * The cast throws ClassCastException if the transformable is not a SubscriptionBean.
	 */
	@Override
	public void initializeTransform (Transformable transformable) {
		super.initializeTransform (transformable);
		subscriptionBean = (SubscriptionBean) transformable;
	}
	
	/**
	 * Picks event 3186 when the "flashvi" feature is unavailable and the target's default view
	 * mode is 2048 or 8192, otherwise event 2048026; returns null after logging if the bean lookup
	 * throws.
	 */
	private WebEvent getRWEvent() {
		WebEvent rwEvent = null;
		try {
		    int defaultMode = subscriptionBean.getTarget().getObjectInfo().getViewMediaSettings().getDefaultMode();
			if (!isFeatureAvailable("flashvi") && (defaultMode==2048 || defaultMode==8192)) { 
				rwEvent = subscriptionBean.getWebEvent(3186);				
			} else {
				rwEvent = subscriptionBean.getWebEvent(2048026);
			}			
			
		} catch (WebBeanException e) {
			Log.logger.logp(Level.WARNING,CLASS_NAME, "getRWEvent", "Unable to resolve event for subscription target.");
		}				
		return rwEvent;		
	}
	
	private String buildURLTOPersonalView() {
		String servletPath = getAppContext().getServletPath();
		StringBuilder url = new StringBuilder (servletPath);
		WebEvent event = null;
	
		// Stays 0 if reading the target fails, in which case neither branch below assigns an
		// event.
		int targetType = 0;
		try {
			targetType = subscriptionBean.getTarget().getObjectType();
		} catch (WebBeanException e) {
			Log.logger.logp(Level.WARNING,CLASS_NAME, "buildURLTOPersonalView", e.getMessage());
		}
				
		// report target
		if (targetType==3) {
			event = subscriptionBean.getWebEvent(4058);
			event.setArgumentValue(4163, subscriptionBean.getSubscriptionID());
			try {
				// If reading the view mode fails, only this argument is left unset; the event is
				// still linked.
				event.setArgumentValue(4115, String.valueOf(((WebSubscriptionContentReport)subscriptionBean.getSubscription().getContent()).getViewMode()));
			} catch (WebObjectsException | WebBeanException e) {
				Log.logger.logp(Level.WARNING,CLASS_NAME, "buildURLTOPersonalView", e.getMessage());
			} 
		// document target
		} else if (targetType==55){			
			event = getRWEvent();
			// Needed because getRWEvent returns null when the event lookup failed.
			if (event != null)
				event.setArgumentValue(2048058, subscriptionBean.getSubscriptionID());
		}
	 
		url.append(getEventManager().getEventLink(event, -1));
		return url.toString();
	}	
}
