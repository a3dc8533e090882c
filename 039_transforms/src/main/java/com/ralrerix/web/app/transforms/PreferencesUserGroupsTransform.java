package com.ralrerix.web.app.transforms;

import com.ralrerix.utils.HashList;
import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.beans.PreferencesBean;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.WebEvent;
import com.ralrerix.web.tags.AnchorTag;
import com.ralrerix.web.tags.Tag;

/**
 * The Preferences User Groups Transform renders the user groups from the Preferences bean.
 */
public class PreferencesUserGroupsTransform extends AbstractAppTransform {
	/** The CLASS NAME for logging */
	private static final String CLASS_NAME = "com.ralrerix.web.app.transforms.PreferencesUserGroupsTransform";

	/**
	 * Set only around one generateAnchor call so that the overridden generateAnchor adds these
	 * attributes; it is null at all other times.
	 */
	private HashList _anchorAttributeInformation = null;
	
	/**
	 * This method should be overridden in the transform subclass to provide a
	 * one-line description of the functionality of the transform.
	 *
	 * @return String representing transform description
	 */
	public String getDescription() {
		return "This Transform renders the list of user groups as defined in the Preferences bean.";
	}

	/*
	 * @see AbstractAppTransform#transformForRequestWaitingForUserInput(MarkupOutput)
	 */
	public void transformForRequestWaitingForUserInput(MarkupOutput out) {
		transformForRequestSuccessful(out);
	}

	/**
	 * The <code>transformForRequestSuccessful</code> method
	 * renders the user groups defined by the Preferences bean.
	 *
	 * @param out MarkupOutput object where transform renders output.
	 */
	public void transformForRequestSuccessful(MarkupOutput out) {
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.entering(PreferencesUserGroupsTransform.CLASS_NAME,
                    "transformForRequestSuccessful", new Object[]{out});

		PreferencesBean.GroupInfo userGroupSetInfo = this.getPreferencesBean().getGroupSetInfo("user");

		// Is the user group set enabled?
		if (this.isGroupSetEnabled(userGroupSetInfo) == true) {
			HashList userGroups = userGroupSetInfo.getGroups();
			// If needed to, we use this variable to put a comma between each group name
			int groupsRenderedCount = 0;

			// For each of the user groups...
			for (int iUserGroups = 0; iUserGroups < userGroups.size(); iUserGroups++) {
				PreferencesBean.GroupInfo userGroupInfo = (PreferencesBean.GroupInfo) userGroups.get(iUserGroups);

				// Get the name of the user group
				// The name may be hard-coded, or rendered by the mstrDsp descriptors
				String userGroupName = userGroupInfo.getDesc();
				// A non-empty descriptor id takes precedence over the hard-coded description.
				if (userGroupInfo.getDescId().length() > 0)
					userGroupName = this.getDescriptor(userGroupInfo.getDescId());

                // Should we display this group?
				if (this.canDisplayGroup(userGroupInfo) == true) {
                    // We are about to display another user group name
                    // If needed, we put a comma between it and the previous one
                    if (groupsRenderedCount > 0)
                        out.append(", ");

                    // Is the user group rendered with a url link?
                    if (StringUtils.isEmpty(userGroupInfo.getUrl()) == true) {
                    	// Link to the group event, or plain text if there is none
                        Tag userGroupAnchor = null;
                        // Groups without a URL link to their event; if no event can be built, the
                        // name is written as plain text.
                        WebEvent userGroupWebEvent = this.getGroupEvent(userGroupInfo);
                        if (userGroupWebEvent != null) {
                        	userGroupAnchor = this.generateAnchor(userGroupWebEvent);
                        	userGroupAnchor.addTextChild(userGroupName);
                        	userGroupAnchor.render(out);
                        } else
                            out.append(userGroupName);
                    } else {
                    	// Render as anchor href
                    	_anchorAttributeInformation = new HashList();
                    	// Only the href is passed, and it is set on the anchor in the overridden
                    	// generateAnchor.
                    	this._anchorAttributeInformation.add("href", userGroupInfo.getUrl());

                    	Tag userGroupAnchor = this.generateAnchor(null);

                    	// Cleared right away so later anchors, including event anchors, do not
                    	// receive this href.
                    	_anchorAttributeInformation = null;

                    	userGroupAnchor.addTextChild(userGroupName);
                    	userGroupAnchor.render(out);
                    }
                    
                    // Count the rendered group so the next one gets a comma
                    groupsRenderedCount++;
                }
			}
		}

		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.exiting(PreferencesUserGroupsTransform.CLASS_NAME,
                    "transformForRequestSuccessful");
	}

    /**
     * The <code>generateAnchor</code> method returns a anchor tag rendering the preference category name as a
     * link.
     *
     * @param webEvent WebEvent to wrap in anchor tag
     * @return AnchorTag representing an <a href=...> tag
     */
    protected AnchorTag generateAnchor(WebEvent webEvent) {
        // Creates the appropriate AnchorTag with the appropriate href
    	AnchorTag tag = super.generateAnchor(webEvent);
        
        if (_anchorAttributeInformation != null) {
            int informationAmount = _anchorAttributeInformation.size();
            for (int i = 0; i < informationAmount; i++) {
            	// Keys and values are cast to String, so only strings may be stored in the list.
            	tag.setAttribute((String)_anchorAttributeInformation.getKey(i), (String) _anchorAttributeInformation.get(i));
            }
        }
       
        return tag;
    }

    /**
     * The <code>isGroupSetEnabled</code> method returns true of user has permission
     * to access the group set represented by the GroupInfo object.
     *
     * @param aGroupSetInfo GroupInfo object representing a group set.
     * @return True if that group set is enabled
     */
    private boolean isGroupSetEnabled(PreferencesBean.GroupInfo aGroupSetInfo) {
        // An empty feature id means the group set is available to everyone.
        return (aGroupSetInfo.getFeatureId().length() == 0) || this.isFeatureAvailable(aGroupSetInfo.getFeatureId());
    }

    /**
     * The <code>canDisplayGroup</code> method returns true of user has permission
     * to access the specified group.
     *
     * @param aGroupInfo GroupInfo object representing a group.
     * @return True if that group is enabled
     */
    private boolean canDisplayGroup(PreferencesBean.GroupInfo aGroupInfo) {
        boolean enabled = true;
        // Only the exact string "false" hides the group; any other value, null included, leaves it
        // visible when its feature is available.
        if ("false".equals(aGroupInfo.getVisible()))
            enabled = false;
        else if (aGroupInfo.getFeatureId().length() > 0)
            enabled = isFeatureAvailable(aGroupInfo.getFeatureId());
        return enabled;
    }

    /**
	 * The <code>getGroupEvent</code> gets the WebEvent used to build
	 * the url for a user group
	 *
	 * @param groupInfo contains the info about a user group defined in the Preferences bean
	 * @return WebEvent used to set the group or null if one cannot be created
	 */
	private WebEvent getGroupEvent(PreferencesBean.GroupInfo groupInfo) {
		// Get the event from the group info
		WebEvent groupWebEvent;
		PreferencesBean preferencesBean = this.getPreferencesBean();

		// The event built by the group info is preferred, and event 3041 is the fallback.
		groupWebEvent = groupInfo.getEventInstance(preferencesBean);
		// If that is not possible, we get the default 'change group' event
		if (groupWebEvent == null)
			groupWebEvent = _bean.getWebEvent(3041);

		// Both events get the current group set name as argument 3033 and the group name as
		// argument 3034.
		if (groupWebEvent != null) {
			// Now add the information on the event
			// about the group set and group name
			groupWebEvent.setArgumentValue(3033, preferencesBean.getCurrentGroupSetInfo().getName());
			groupWebEvent.setArgumentValue(3034, groupInfo.getName());
		}

		return groupWebEvent;
	}

    /**
     * Method for getting the underlying preferences bean.
     *
     * @return The preferences bean that this transform is operating against.
     */
    private PreferencesBean getPreferencesBean() {
        return (PreferencesBean) _bean;
    }

    /**
	 * Return the class object of a supported bean.
	 *
	 * @return The supported class.
	 */
	public Class getSupportedBeanType() {
		return PreferencesBean.class;
	}
}
