package com.ralrerix.web.objects;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.web.objects.admin.users.WebUserEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * The pending changes of a user or group that are applied through the user account services of
 * the server (IDSSXMLConfigServer.SubmitUserDelta) rather than through the user's XML: group
 * membership changes and profile folder creation and deletion. Each change is one user_acct_svc
 * element with its method, the user (taken from the owner when the buffer is built, so a new user
 * gets its saved ID) and the other user or group concerned.
 * <p>
 * toString gives a compact form, method and ID pairs, which init reads back; it is what the state
 * XML keeps.
 */
class WebUserDelta
{
	static final int METHOD_ADD_TO_GROUP = 3;
	static final int METHOD_REMOVE_FROM_GROUP = 4;
	static final int METHOD_ADD_SECURITY_FILTER = 5;
	static final int METHOD_REMOVE_SECURITY_FILTER = 6;
	static final int METHOD_CREATE_PROFILE = 18;
	static final int METHOD_DELETE_PROFILE = 19;

	private final WebUserEntityImpl owner;

	/**
	 * Method, user ID and group ID of each change; an empty ID stands for the owner. A security
	 * filter change of the owner keeps the project ID and the filter ID in their place.
	 */
	private final List<String[]> entries = new ArrayList<String[]>();

	WebUserDelta(WebUserEntityImpl owner)
	{
		this.owner = owner;
	}

	/**
	 * The owner joins each of the given groups.
	 */
	void addParentsDelta(List<WebUserEntity> parents)
	{
		for (int i = 0; parents != null && i < parents.size(); i++)
		{
			add(METHOD_ADD_TO_GROUP, "", parents.get(i).getID());
		}
	}

	/**
	 * The owner leaves each of the given groups.
	 */
	void removedParentsDelta(List<WebUserEntity> parents)
	{
		for (int i = 0; parents != null && i < parents.size(); i++)
		{
			add(METHOD_REMOVE_FROM_GROUP, "", parents.get(i).getID());
		}
	}

	/**
	 * Each of the given users or groups joins the owner group.
	 */
	void addMembersDelta(List<WebUserEntity> members)
	{
		for (int i = 0; members != null && i < members.size(); i++)
		{
			add(METHOD_ADD_TO_GROUP, members.get(i).getID(), "");
		}
	}

	/**
	 * Each of the given users or groups leaves the owner group.
	 */
	void removedMembersDelta(List<WebUserEntity> members)
	{
		for (int i = 0; members != null && i < members.size(); i++)
		{
			add(METHOD_REMOVE_FROM_GROUP, members.get(i).getID(), "");
		}
	}

	void addCreateProfileDelta()
	{
		add(METHOD_CREATE_PROFILE, "", "");
	}

	void addDeleteProfileDelta()
	{
		add(METHOD_DELETE_PROFILE, "", "");
	}

	/**
	 * The owner gets the given security filter in the given project.
	 */
	void addSecurityFilterDelta(String projectID, String filterID)
	{
		add(METHOD_ADD_SECURITY_FILTER, projectID, filterID);
	}

	/**
	 * The owner loses the given security filter in the given project.
	 */
	void removeSecurityFilterDelta(String projectID, String filterID)
	{
		add(METHOD_REMOVE_SECURITY_FILTER, projectID, filterID);
	}

	private void add(int method, String userID, String groupID)
	{
		entries.add(new String[] { String.valueOf(method), userID == null ? "" : userID,
				groupID == null ? "" : groupID });
	}

	boolean isNotEmpty()
	{
		return !entries.isEmpty();
	}

	void reset()
	{
		entries.clear();
	}

	void copyInto(WebUserDelta other)
	{
		for (int i = 0; i < entries.size(); i++)
		{
			other.entries.add(entries.get(i).clone());
		}
	}

	/**
	 * Reads back the form written by toString.
	 */
	void init(String text)
	{
		reset();
		if (StringUtils.isEmpty(text))
		{
			return;
		}
		String[] items = text.trim().split(";");
		for (int i = 0; i < items.length; i++)
		{
			if (items[i].length() == 0)
			{
				continue;
			}
			String[] fields = items[i].split(",", -1);
			entries.add(new String[] { fields[0], fields.length > 1 ? fields[1] : "",
					fields.length > 2 ? fields[2] : "" });
		}
	}

	public String toString()
	{
		StringBuffer text = new StringBuffer();
		for (int i = 0; i < entries.size(); i++)
		{
			String[] entry = entries.get(i);
			text.append(entry[0]).append(',').append(entry[1]).append(',').append(entry[2]).append(';');
		}
		return text.toString();
	}

	/**
	 * The user_acct_svc elements of the pending changes, one per change.
	 */
	StringBuffer getBuffer()
	{
		StringBuffer xml = new StringBuffer();
		for (int i = 0; i < entries.size(); i++)
		{
			String[] entry = entries.get(i);
			int method = Integer.parseInt(entry[0]);
			xml.append("<user_acct_svc>");
			xml.append("<user_acct_svc_method>").append(method).append("</user_acct_svc_method>");
			if (method == METHOD_ADD_SECURITY_FILTER || method == METHOD_REMOVE_SECURITY_FILTER)
			{
				// the same security_filter_map form the server answers the filter query with
				xml.append("<u did=\"").append(owner.getID()).append("\"/>");
				xml.append("<security_filter_map sf_id=\"").append(entry[2]).append("\" pid=\"").append(entry[1]).append("\"/>");
				xml.append("</user_acct_svc>");
				continue;
			}
			xml.append("<u did=\"").append(entry[1].length() == 0 ? owner.getID() : entry[1]).append("\"/>");
			if (method == METHOD_ADD_TO_GROUP || method == METHOD_REMOVE_FROM_GROUP)
			{
				xml.append("<ug did=\"").append(entry[2].length() == 0 ? owner.getID() : entry[2]).append("\"/>");
			}
			else
			{
				xml.append("<profile_folder_type>0</profile_folder_type>");
			}
			xml.append("</user_acct_svc>");
		}
		return xml;
	}
}
