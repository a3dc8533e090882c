package com.ralrerix.web.app.transforms;

import com.ralrerix.utils.BasicHTMLEncoder;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.WebAppSessionManager;
import com.ralrerix.web.app.beans.GroupPathBean;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.UserEntityBean;
import com.ralrerix.web.beans.WebBeanException;
import com.ralrerix.web.beans.WebBeanFactory;
import com.ralrerix.web.beans.WebEvent;
import com.ralrerix.web.objects.WebObjectInfo;
import com.ralrerix.web.objects.WebObjectSource;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.tags.Tag;

import java.util.Iterator;
import java.util.List;

public class GroupPathTransform extends AbstractAdminPathTransform {
	//define constants
	private static final String CLASS_NAME="com.ralrerix.web.app.transforms.GroupPathTransform";
	private static final String EVERYONE_GROUP_ID = "C82C6B1011D2894CC0009D9F29718E4F";
    private String _everyoneName;	
	private int _lastAncestorIndex = -1;
	GroupPathBean _gpBean = null; //cached cast of the bean implementing the path of groups
	
	/********************************************************************
	 Default Implmentations
	 ********************************************************************/	
	/**
	 * this method returns a description string of the current WebBean
	 * @return a Transform description
	 */
	public String getDescription() {
		String description;
		if(Log.logger.isLoggable(Level.FINE))
			Log.logger.entering(CLASS_NAME,"getDescription");
		
        description = "This is the Transform that makes a yahoo path view of a User Group Bean.";
        
        if(Log.logger.isLoggable(Level.FINE))
        	Log.logger.exiting(CLASS_NAME,"getDescription", description);
        
		return description;
	}

	/**
	 * this method returns a Web Event that Opens the User Manager.
	 * @return WebEvent Task Id = 3112.
	 */
	protected WebEvent getGoUserManagerEvent()
	{
		return _bean.getWebEvent(3112);	
	}

	/**
	 * this method renders a link to the User Manager inside a span.
	 * @param output
	 */
	public void renderGoUserManager(MarkupOutput output) {
		output.append("<span>");
		renderLink(output, getGoUserManagerEvent(),getDescriptor(4017));
		output.append("</span>");
	}

	/********************************************************************
	 Default Implmentation on _GoOneUp
	 ********************************************************************/	
	protected WebEvent getOpenAncestorEvent(WebObjectInfo ancestorObjectInfo)
	{
		WebEvent we = null;
		if(ancestorObjectInfo != null)
		{
			switch(ancestorObjectInfo.getType())
			{
				// Only type 34 gets an open event; any other type, or a null ancestor, yields
				// null.
				case 34:
					we = getGroupPathBean().getWebEvent(86001);
					if (we != null)
					{
						//adds the Ancestor Index to the WebEvent and then returns it
						we.setArgumentValue(86201, String.valueOf(getAncestorIndex(ancestorObjectInfo)));
					}
					break;
				
			}
		}
		return we;
	}

	/**
	 * returns the Open Everyone Group Event
	 * @return WebEvent
	 */
	protected WebEvent getOpenEveryoneGroupEvent()
	{
		WebEvent we = getGroupPathBean().getWebEvent(1001);
		if (we != null)
		{
			// Argument 1001 carries the fixed Everyone group id, so this event always targets that
			// group whatever the current path.
			we.setArgumentValue(1001, EVERYONE_GROUP_ID);
		}
		return we;
	}

	/**
	 * this method grabs the lastest item in the breadcrumb list and renders a button that opens it.
	 * the WebGroup path has a concept of 
	 * a Everyone path a place holder.
	 * @param output
	 */
	public void renderGoOneUp(MarkupOutput output)
	{
		WebObjectInfo lastAncestor = null;
		if(getAncestorsList().size() > 0)
			lastAncestor = (WebObjectInfo)getAncestorsList().get(getAncestorsList().size()-1);
		String altText = "";
		String goUpButtonString = null;
		//real path
		altText = getDescriptor(633)+" ";
		if(lastAncestor != null)
		{
			MarkupOutput lastAncestorNameOut = WebBeanFactory.getInstance().newMarkupOutput();
			// The display name goes through appendHtml before joining the alt text, rather than
			// being added as raw text.
			lastAncestorNameOut.appendHtml(lastAncestor.getDisplayName());
			altText += lastAncestorNameOut.getCopyAsString();
			renderSimpleButton(output, getOpenAncestorEvent(lastAncestor), altText, "tbReturn");
		}
		else
		{
			// With no ancestors, the Everyone group stands in as the parent where allowed;
			// otherwise the base class decides what the button does.
			if(shouldRenderEveryoneAsParent())
			{
				//is there a Everyone group as the parent?
				altText+=getEveryoneGroupName();
				renderSimpleButton(output, getOpenEveryoneGroupEvent(), altText, "tbReturn");
			}
			else
			{
				 super.renderGoOneUp(output);
			}
		}
	}
	/**
	 * returns the user facing name of the 'Everyone' name .
	 * @return String
	 */
	private String getEveryoneGroupName()
	{
		if(_everyoneName == null)
		{
			// The descriptor text is the fallback name, kept whenever the lookup fails or returns
			// null; the result is cached in _everyoneName, so the lookup runs at most once per
			// transform.
			_everyoneName = getDescriptor(4443);
			WebObjectSource objs = getGroupPathBean().getAppContext().getAppSessionManager().getActiveSession().getFactory().getObjectSource();
			int flags = objs.getFlags();
			// The source flags are swapped for this one lookup and restored afterwards, so later
			// lookups on the shared object source keep their own flags.
			objs.setFlags(2);
			try {
				WebObjectInfo everyone = objs.getObject(EVERYONE_GROUP_ID, 34, 8705, true);
				if(everyone != null)
				{
					_everyoneName = everyone.getName();
				}
			} catch (IllegalArgumentException e) {
			} catch (WebObjectsException e) {
			}
			// Restoring sits after the try, so it also runs when the lookup throws
			// IllegalArgumentException or WebObjectsException; any other exception skips it and
			// leaves flags at 2.
			objs.setFlags(flags);
		}
		return _everyoneName;
	}

	/********************************************************************
	 Default Implementation on _Ancestors
	 ********************************************************************/	
	/**
	 * this method grabs the index of a given ancestor
	 * @param ancestorObjectInfo
	 */	
	public int getAncestorIndex(WebObjectInfo ancestorObjectInfo)
	{
		List ancestorsList = getAncestorsList();
		// The scan resumes from the last matched index, so rendering ancestors in list order finds
		// each one on the first comparison; -1 means no match yet and starts at 0.
		int startIndex = _lastAncestorIndex;
		if(startIndex == -1)
			startIndex = 0;
		//search forward
		for(int i=startIndex; i < ancestorsList.size(); i++)
		{
			// Matching is by reference, so only the exact instances held in the path list are
			// found; an equal but separate object returns -1.
			if(ancestorsList.get(i) == ancestorObjectInfo)
			{
				_lastAncestorIndex = i;
				return _lastAncestorIndex;
			}
		}
		//if no object is found next look subtract 1 from the last found index, and keep searching backwards
		for (int i = _lastAncestorIndex - 1; i >= 0; --i)
		{
            if (ancestorsList.get(i) == ancestorObjectInfo)
			{
				_lastAncestorIndex = i;
				return _lastAncestorIndex;
			}
		}
		return -1;
	}	

	/**
	 * 
	 * Return the WebEvent that opens the parent page, which is the User Manager.
	 * @return Web Event to execute the GoParenPage 
	 */
	protected WebEvent getGoParentPageEvent()
	{
		return getGoUserManagerEvent();
	}

	/**
	 * This method returns an Ancestor ToolTip taken from the descriptors.
	 * @return ancestor ToolTip string of an Ancestor Button.
	 */	
	protected  String getGoParentPageTooltip()
	{
		return getDescriptor(4017);
	}

	/**
	 * This method renders a link of the Ancestor description that is a link.
	 * @param Markup Output of the current Group Ancestors, Group Name of the link.
	 */
	public void renderAncestor(MarkupOutput output, WebObjectInfo ancestor)
	{
		renderLink(output, getOpenAncestorEvent(ancestor), ancestor.getDisplayName());
	}

	/**
	 * this method will create the hyperlink to the 'Everyone' group in the group path
	 * @param MarkupOutput
	 */
	public void renderEveryoneAsAncestor(MarkupOutput output)
	{
		Tag pathAncestor = getTagsFactory().newSpanTag();
		pathAncestor.setCssClass("mstrPathTextItem");
		renderLink(pathAncestor.getContent(), getOpenEveryoneGroupEvent(), getEveryoneGroupName());
		pathAncestor.render(output);	
	}

	/**
	 * this method will create the group path as displayed on the 'users and groups' UI
	 * @param output-the MarkupOutput object to render the hyperlinks to each parent in the group path
	 */
	public void renderAncestors(MarkupOutput output)
	{
		List ancestorsList = null;
		ancestorsList = getAncestorsList();
		WebObjectInfo ancestor = null;
		// An empty path renders the Everyone link in place of the ancestors when allowed, so the
		// delimiter still sits before the current item.
		if(ancestorsList.size()>0)
		{
			for(int index = 0; index < ancestorsList.size(); index++)
			{
				ancestor = (WebObjectInfo)ancestorsList.get(index);
				renderAncestor(output, ancestor);
				// A delimiter follows every ancestor, including the last, to separate it from the
				// current item rendered after.
				renderDelimiter(output);
			}
		}
		else
		{
			if(shouldRenderEveryoneAsParent())
			{
				renderEveryoneAsAncestor(output);
				renderDelimiter(output);
			}
		}
	}

	/**
	 * 	This method checks if the Everyone group is the Parent of the Current Group
	 * @return true if everyone is  that parent of the current group else false
	 */
	public boolean shouldRenderEveryoneAsParent()
	{
		boolean result = false;
		try
		{
			WebObjectInfo current = ((UserEntityBean)getGroupPathBean().getTargetBean()).getObjectInfo();
			if(getAncestorsList().size() == 0)
				result = current.getType() == 34 && current.getSubType() == 8704;
		}
		catch (WebBeanException wbEx)
		{}
		return result;
	}

	/**
	 * Render the info for the current group without any WebEvents.
	 *
	 * @param output Render the current item as a <span> tag.
	 */
	public void renderCurrentItem(MarkupOutput output)
	{
		try
		{
			// With no target bean nothing is rendered; that check runs before the cast so no
			// exception arises here.
			if(getGroupPathBean().getTargetBean() == null) //skip
				return;
		WebObjectInfo current = ((UserEntityBean)getGroupPathBean().getTargetBean()).getObjectInfo(); 
		if(current != null)
		{
			Tag pathLast = getTagsFactory().newSpanTag();
			pathLast.setCssClass("mstrPathLast");
			if(current.getDisplayName() != null)
				pathLast.addTextChild(current.getDisplayName(), true);
			pathLast.render(output);
		}
		}
		catch(WebBeanException wbEx)
		{
			// A WebBeanException is logged and the item left out rather than failing the whole
			// path render.
			Log.logger.logp(Level.WARNING, CLASS_NAME, "renderCurrentItem" ,"EXCEPTION", wbEx);
		}

	}

	/**
	* build a tooltip in the path that displays the context path of the current item.
	* i.e Server Name \ Users and Groups \ ... \ Current Group
	* 
	* @param output
	*/
	public void renderPathTooltip(MarkupOutput output)
	{
		try
		{
			if (getGroupPathBean().getTargetBean() == null) //skip
				return;

			// get the current group
            WebObjectInfo current = ((UserEntityBean) getGroupPathBean().getTargetBean()).getObjectInfo();
			if (current != null)
			{
				Tag pathLast = getTagsFactory().newSpanTag();
				StringBuilder toolTip = new StringBuilder("");
				BasicHTMLEncoder encoder = new BasicHTMLEncoder();

                String divideChar = encoder.decode(_divideCharacters);
				// The descriptor is used as the server name only when there is no app session
				// manager or no active session.
				String serverName = getDescriptor(5191);
				WebAppSessionManager appSessionMgr = getAppContext().getAppSessionManager();
				if (appSessionMgr != null && appSessionMgr.getActiveSession() != null)
				{
					serverName = appSessionMgr.getActiveSession().getServerName();
				}
				// Tooltip reads "server / descriptor 4017 / ancestor... / current", each part
				// separated by the decoded divider with a space on each side; e.g. with ancestors
				// A and B and current C: "Srv / X / A / B / C".
				toolTip.append(serverName).append(" ").append(divideChar).append(" ");
				toolTip.append(getDescriptor(4017));
				// build the path using the browsing path
                List ancestorsList = getGroupPathBean().getPathElements();
                WebObjectInfo ancestor = null;
				if (ancestorsList.size() > 0)
				{
                    for (Iterator i = ancestorsList.iterator(); i.hasNext();)
					{
                        ancestor = (WebObjectInfo) i.next();
						toolTip.append(" ").append(divideChar).append(" ").append(ancestor.getDisplayName());
					}
				}
				pathLast.setCssClass("mstrPathTooltip");
				String currentItemName = current.getDisplayName();
				if (currentItemName != null) toolTip.append(" ").append(divideChar).append(" ").append(currentItemName);
				pathLast.addTextChild(toolTip.toString(), true);
				pathLast.render(output);
			}
		}
        catch (WebBeanException wbEx)
		{
            Log.logger.logp(Level.WARNING, CLASS_NAME, "renderPathTooltip", "EXCEPTION", wbEx);
		}
	}

	/********************************************************************
	 Path Requred Implementations
	 ********************************************************************/
	/**
	 * this method returns the List of Ancestor Elements from the bean
	 * @return List of Ancestors.
	 */
	public List getAncestorsList()
	{
		return getGroupPathBean().getPathElements();
	}

	/**
	 * this methods informs the View of the Required class currently supported by this Transform
	 * @returns object classtype that is required by this transform (GroupPathBean.class)
	 */
	public Class getSupportedBeanType()
	{
		return GroupPathBean.class;
	}
	/**
	 * 
	 * @return the GroupPathBean bean that provides the Path view, and work required by the Transform
	 */
	protected GroupPathBean getGroupPathBean()
	{
		// The cast is done once and cached; it assumes _bean is a GroupPathBean, as
		// getSupportedBeanType declares, and a bean swapped in later would not be seen.
		if(_gpBean == null)
		{
			_gpBean = (GroupPathBean)_bean;
		}
		return _gpBean;
	}
}
