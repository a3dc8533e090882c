/*
 * Produces an HTML meta tag for an iOS app banner. The tag is produced only when sharing is on, an
 * accepted source event is set and the user agent names an iPad or iPhone. doCollectData builds
 * the deep-link URL once from the root's event and the request keys, then caches it. getOutput
 * adds the target object's name and encodes the result into the tag. The url, srcEvtID and share
 * fields are carried through flat state, so a restored instance keeps its URL.
 */
package com.ralrerix.web.app.beans;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.serialization.FlatStateSerializer;
import com.ralrerix.utils.serialization.FlatStateTokenizer;
import com.ralrerix.web.app.utils.HTMLHelper;
import com.ralrerix.web.beans.ObjectBean;
import com.ralrerix.web.beans.RequestKeys;
import com.ralrerix.web.beans.WebBeanException;
import com.ralrerix.web.beans.WebComponent;
import com.ralrerix.web.beans.WebEvent;
import com.ralrerix.web.platform.ParameterBuilder;

public class IOSSmartBannerBeanImpl extends AbstractPersistableAppComponent implements IOSSmartBannerBean 
{
	private static final int IPAD = 1;
	private static final int IPHONE = 2;
	private static final String IPAD_APP_ID = "YOUR_IPAD_APP_ID";
	private static final String IPHONE_APP_ID = "YOUR_IPHONE_APP_ID";
	/**
	 * Only these event ids are accepted by setSrcEvent.
	 */
	private static final int[] EVTS = {3140, 2048001, 4001, 2001};
	private static final String IOS_SCHEME = "mstr://";

	private String url = null;
	/**
	 * -1 means no accepted event; showBanner requires a positive id.
	 */
	private int srcEvtID = -1;
	private boolean share = false;
	
	public void setShare(boolean share) 
	{
		this.share = share;
	}
	
	public void setSrcEvent(int srcEventID)
	{
		// For example setSrcEvent(4001) stores 4001, while setSrcEvent(5) changes nothing and
		// keeps any earlier value.
		for (int id : EVTS) 
		{
			if (id == srcEventID)
			{
				this.srcEvtID = srcEventID;
				break;
			}
		}
	}
	
	public String getOutput() 
	{
		String output = "";

		if (showBanner())
		{
		
			WebComponent bean = getTargetBean();
			String title = "";
			if (bean instanceof ObjectBean) 
			{
				// If the name cannot be read, title stays empty and the banner is still emitted
				// without it.
				try {
					title = "&title=" + ((ObjectBean)bean).getObjectName();
				} catch (WebBeanException e) {
				}
			}
			
			// The URL and title are encoded together because the argument sits inside a quoted
			// attribute.
			output = "<meta name=\"apple-itunes-app\" content=\"app-id=" +
					getAppId() + ", app-argument=" + HTMLHelper.encode(url + title) + "\"/>";
			
		}
    	
    	return output;
	}
		
	@Override
	public void doCollectData() 
	{
		super.doCollectData();

		//get url only once
		if (url == null && showBanner())
		{
			url = getSourceURL();
		}
			
	}
	
	private String getSourceURL() {
		String url = "";
		RequestKeys requestKeys = this.getAppContext().getRequestKeys();
		ParameterBuilder pb = this.getAppContext().getContainerServices().newURIParameterBuilder();
	
		// When the root has no event with this id, the method returns an empty string.
		WebEvent evt = this.getRoot().getWebEvent(srcEvtID);
		
		if (evt != null)
		{
			//init event with current values
			evt.initFromKeys(requestKeys);
			
			pb.setTargetBase(IOS_SCHEME);
			
			// Once the current request keys have filled the event, its arguments are written after
			// the scheme base; the Server, Project and Port values follow as parameters.
			pb.addEventInfo(evt, 288, 0);

			pb.addParameter("iServer", requestKeys.getValue("Server"));
			pb.addParameter("project", requestKeys.getValue("Project"));
			pb.addParameter("port", requestKeys.getValue("Port"));
			
			pb.addParameter("share", "1");
					
			url = pb.toString();
		}
		
		
		return url;
	}
	
	private boolean showBanner()
	{
		int deviceType = getDeviceType();
		return share && srcEvtID > 0 && (deviceType == IPAD || deviceType == IPHONE);
	}

	private int getDeviceType() 
	{
		int rc = 0;
		String agent = this.getAppContext().getBrowserSettings().getUserAgent();
		if (StringUtils.isNotEmpty(agent))
		{
			// iPad is tested first, so an agent containing both words counts as iPad; matching
			// ignores case.
			if (agent.toLowerCase().indexOf("ipad") >= 0) {
				//IPAD
				rc = IPAD;
			} else if (agent.toLowerCase().indexOf("iphone") >= 0) {
				//IPHONE
				rc = IPHONE;
			}

		}
		return rc;
	}

	private String getAppId() 
	{
		// Any type other than IPAD yields the iPhone id; callers reach this only after showBanner
		// confirmed one of the two.
		return getDeviceType() == IPAD ? IPAD_APP_ID : IPHONE_APP_ID;
	}
	
	@Override
	protected void doFlatState(FlatStateSerializer serializer,
			int replicaFrom, FlatStateTokenizer tokenizer, int states) {
		
		// Writes url, srcEvtID and share in that order and reads them back in the same order; when
		// both serializer and tokenizer are null nothing happens.
		boolean serializing = (serializer != null);
		
		if (serializing) 
		{
			serializer.addStr(url);
			serializer.addInt(srcEvtID);
			serializer.addBoolean(share);
		} 
		else if (tokenizer != null) 
		{
			url = tokenizer.nextStr(FlatStateTokenizer.StrSubtype.URL);
			srcEvtID = tokenizer.nextInt();
			share = tokenizer.nextBoolean();
		}
		
	}



}
