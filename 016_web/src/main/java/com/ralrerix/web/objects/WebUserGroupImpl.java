package com.ralrerix.web.objects;

import com.ralrerix.utils.xml.AttributesXt;
import com.ralrerix.utils.xml.SAXSupport;
import com.ralrerix.utils.xml.SAXSupportException;
import com.ralrerix.web.objects.admin.users.WebUserGroup;
import com.ralrerix.web.objects.admin.users.WebUserList;

import org.xml.sax.SAXException;

/**
 * A user group (type 34, subtype 8705). Its members are read a block at a time: the block window
 * of the object (blockBegin, blockCount) is sent with the request, and the "members" element of
 * the answer gives the total number of members in its cn attribute. A block size of 0 reads every
 * member at once. Members added or removed are sent as user deltas when the group is saved.
 */
class WebUserGroupImpl extends WebUserEntityImpl implements WebUserGroup
{
	private int totalChildCount;

	private MembersList members = new MembersList();

	/**
	 * Member list that records the added and removed members as deltas of this group.
	 */
	private class MembersList extends UpdatableUserListImpl
	{
		MembersList()
		{
			super(WebUserGroupImpl.this);
		}

		void addLazyDeltas(WebUserDelta delta)
		{
			delta.addMembersDelta(newEntries);
			delta.removedMembersDelta(removedEntries);
		}
	}

	WebUserGroupImpl(WebObjectsFactory factory)
	{
		super(factory, 8705);
	}

	WebUserGroupImpl(WebObjectsFactory factory, String dssID)
	{
		super(factory, dssID, 8705);
	}

	public WebUserList getMembers()
	{
		return members;
	}

	public int getTotalChildCount()
	{
		return totalChildCount;
	}

	/**
	 * The number of members read per block; 0 when all members are read at once.
	 */
	public int getBlockSize()
	{
		return blockCount < 0 ? 0 : blockCount;
	}

	public void setBlockSize(int blockSize) throws WebObjectsException
	{
		if (blockSize < 0)
		{
			throw new IllegalArgumentException("The block size cannot be negative: " + blockSize);
		}
		setBlockCount(blockSize == 0 ? -1 : blockSize);
		setBlockBegin(1);
	}

	/**
	 * The index, from 0, of the block currently read.
	 */
	public int getBlockPosition()
	{
		int size = getBlockSize();
		if (size == 0 || blockBegin <= 1)
		{
			return 0;
		}
		return (blockBegin - 1) / size;
	}

	public void gotoBlock(int blockIndex) throws WebObjectsException
	{
		int size = getBlockSize();
		if (blockIndex < 0 || (size == 0 && blockIndex > 0))
		{
			throw new IllegalArgumentException("There is no block " + blockIndex);
		}
		setBlockBegin(blockIndex * size + 1);
		if (!isNewUser())
		{
			populate();
		}
	}

	public boolean hasNextBlock()
	{
		int size = getBlockSize();
		return size > 0 && blockBegin - 1 + size < totalChildCount;
	}

	public boolean hasPreviousBlock()
	{
		return getBlockSize() > 0 && blockBegin > 1;
	}

	void handleUserBody(SAXSupport parser, boolean isState) throws SAXException
	{
		new GroupHandler(parser, isState);
	}

	void buildUserOis(WebXMLBuilder builder)
	{
		super.buildUserOis(builder);
		members.buildOis(builder);
	}

	void buildUserXMLBody(WebXMLBuilder builder)
	{
		super.buildUserXMLBody(builder);
		if (isBuildingState() || members.hasDelta())
		{
			builder.addChild("members");
			builder.addAttribute("cn", totalChildCount);
			members.buildXMLBody(builder, isBuildingState());
			builder.closeElements("members", true);
		}
	}

	boolean hasDelta()
	{
		return super.hasDelta() || members.hasDelta();
	}

	void addLazyDeltas(WebUserDelta temp)
	{
		super.addLazyDeltas(temp);
		members.addLazyDeltas(temp);
	}

	void clearDeltas()
	{
		super.clearDeltas();
		members.clearDeltas();
	}

	private class GroupHandler extends WebUserEntityImpl.UserHandler
	{
		GroupHandler(SAXSupport parser, boolean isState) throws SAXSupportException
		{
			super(parser, isState);
		}

		protected void doStartElement(String uri, String localname, String qname, AttributesXt attrs)
				throws SAXException
		{
			if (depth == 1 && "members".equals(localname))
			{
				totalChildCount = attrs.getIntValue("cn", 0);
				members.handleUserList(parser, isState);
			}
			else
			{
				super.doStartElement(uri, localname, qname, attrs);
			}
		}
	}
}
