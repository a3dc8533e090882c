/*
 * Renders a user-entities selector as a tree cart by adapting the inherited tree-cart transform to
 * a selector bean. The bean's selection type steers the rendering: 0 means picking parent groups
 * and any other value means picking members. That choice sets a client-side property, filters the
 * available items, shapes cart element values, and can disable add and remove. Search and
 * group-expansion events come from the bean, with their argument values filled in here.
 */
package com.ralrerix.web.app.transforms;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.beans.UserEntitiesBrowserBean;
import com.ralrerix.web.app.beans.UserEntitiesSelectorBean;
import com.ralrerix.web.app.gui.GuiElementFactory;
import com.ralrerix.web.app.gui.TreeCart;
import com.ralrerix.web.app.utils.HTMLHelper;
import com.ralrerix.web.app.utils.JsonGenerator;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.UserEntitiesBean;
import com.ralrerix.web.beans.UserEntityBean;
import com.ralrerix.web.beans.UserGroupBean;
import com.ralrerix.web.beans.WebBeanException;
import com.ralrerix.web.beans.WebComponent;
import com.ralrerix.web.beans.WebEvent;
import com.ralrerix.web.objects.WebObjectInfo;

public class UserEntitiesSelectorTreeCartTransform extends AbstractUserEntitiesTreeCartTransform
{
	private UserEntitiesSelectorBean _selectorBean;
	private static final String CLASS_NAME = "com.ralrerix.web.app.transforms.UserEntitiesSelectorTreeCartTransform";

	/**
	 * The cast happens on first use and is then cached, so _bean must already hold a
	 * UserEntitiesSelectorBean by then.
	 */
	protected UserEntitiesSelectorBean getUserEntitiesSelectorBean()
	{
		if(_selectorBean == null)
			_selectorBean = (UserEntitiesSelectorBean)_bean;
		return _selectorBean;
	}

	/**
	 * Inherited browser logic gets the same selector object, so block size and events stay
	 * consistent across both views.
	 */
	protected UserEntitiesBrowserBean getUserEntitiesBrowserBean()
	{
		return getUserEntitiesSelectorBean();
	}

	protected void addDynamicScript(MarkupOutput output)
	{
		HTMLHelper.generateDynamicScript(output, getAppContext(), "entitySelector.js", "mstrEntitySelectorImplScript");
	}
	
	protected String getJavaScriptSelectorEvent()
	{
		return String.valueOf(91008);
	}
	
	protected String getJavaScriptSelectorClearEvent()
	{
		return String.valueOf(91007);
	}

	public void renderJavaScriptLinks(MarkupOutput output)
	{
		if(isDhtml())
		{
			JsonGenerator bonePropertiesGenerator = getClientSideHelper().getBonePropertiesGenerator();
			bonePropertiesGenerator.setProperty("selectionType", isSelectingParents() ? 0 : 1);
			if(isSelectingParents()) {
				UserEntityBean targetBean = (UserEntityBean)_bean.getTargetBean();
				// The isNew flag is sent only in parent mode, and only when the target exists and
				// is new.
				if(targetBean != null && targetBean.isNew())
					bonePropertiesGenerator.setProperty("isNew", true); 
			} 
		}
		super.renderJavaScriptLinks(output);
	}

	protected WebEvent getSearchEvent()
	{
		return getUserEntitiesSelectorBean().getWebEvent(91002);
	}

	protected String getSearchArgument()
	{
		WebEvent searchEvent = getSearchEvent();
		// Returns null when the bean offers no search event, so no search argument name is
		// produced.
		return searchEvent != null	? searchEvent.getArgumentName(91303) : null;
	}

	protected String getSearchValue()
	{
		String value = "";
		if(isSearchRequest())
		 	value = getUserEntitiesSelectorBean().getSearchObject().getNamePattern();
		return value;
	}

	protected boolean isSearchRequest()
	{
		if(getUserEntitiesSelectorBean() == null)
			return  ((UserEntitiesSelectorBean)_bean).isSearchDefined() && StringUtils.isEmpty(((UserEntitiesSelectorBean)_bean).getCurrentGroupID());
		// A search counts only while no group is opened, so browsing into a group hides the search
		// pattern.
		return getUserEntitiesSelectorBean() != null && getUserEntitiesSelectorBean().isSearchDefined() && StringUtils.isEmpty(getUserEntitiesSelectorBean().getCurrentGroupID());
	}

	protected UserEntitiesBean getSelectorAvailableItems()
	{
		return getUserEntitiesSelectorBean().getAvailableItems();
	}

	/**
	 * In parent mode only groups not named Everyone (ignoring case) pass. In every mode the target
	 * itself is excluded. If the name lookup fails, the group test alone decides; if the ID lookup
	 * fails, the earlier result is kept.
	 */
	protected boolean isValidItemAvailable(UserEntityBean currentElement)
	{
		boolean valid = true;
		if(isSelectingParents()) {
			valid = currentElement.isGroup();
			try {
				valid = valid && !"Everyone".equalsIgnoreCase(currentElement.getObjectName());
			}
			catch (WebBeanException e) {}
		}

		UserEntityBean tarBean = getTargetBean();
		if(tarBean != null)
		{

			try {
				valid = valid && !currentElement.getObjectID().equals(tarBean.getObjectID());  //if the current object is the same as the target Obejct, skip it
			}
			catch (WebBeanException e) {
				Log.logger.logp(Level.WARNING, CLASS_NAME, "isValidItemAvailable", e.getMessage(), e);
			}
		}
		return valid;
	}
	/**
	 * Any failure is logged and yields null, so callers then skip the self-comparison.
	 */
	private UserEntityBean getTargetBean()
	{
		UserEntityBean targetBean = null;
		try
		{
			targetBean = (UserEntityBean) getUserEntitiesSelectorBean().getTargetBean();
		}
		catch (Exception e)
		{
			Log.logger.logp(Level.WARNING, CLASS_NAME, "getTargetBean", e.getMessage(), e);
		}
		return targetBean;
	}

	private boolean isSelectingParents() {
		return getUserEntitiesSelectorBean().getSelectionType() == 0;
	}

	protected UserEntitiesBean getSelectorSelectedItems()
	{
		return getUserEntitiesSelectorBean().getSelectedItems();
	}

	public String getDescription()
	{
		return "This transforms renders the user entities selector information as a tree cart.";
	}

	public Class getSupportedBeanType()
	{
		return UserEntitiesSelectorBean.class;
	}

	protected WebEvent getExpandGroupEvent(WebObjectInfo group)
	{
		return getExpandGroupEvent(group.getID());
	}

	protected WebEvent getExpandGroupEvent(String username)
	{
		WebEvent webEvent = getUserEntitiesSelectorBean().getWebEvent(91001);
		if(webEvent != null) {
			// Passes the group ID together with the current block size, so an expanded group pages
			// with the same size as the list.
			webEvent.setArgumentValue(91301, username);
			webEvent.setArgumentValue(91305, String.valueOf(getUserEntitiesBrowserBean().getBlockSize()));
		}
		return webEvent;
	}

	//The sub type is only appended when not selecting parents.
	protected String getCartElementValue(WebObjectInfo object)
	{
		String elementValue = "";
		if(isSelectingParents()) elementValue = object.getID();
		else elementValue = object.getID() + "\u001b" + object.getSubType();
		return elementValue;
	}

	protected TreeCart getNewTreeCart()
	{
		TreeCart treeCart = GuiElementFactory.getInstance().newUserEntitiesTreeCart(getAppContext());
		treeCart.setProperty("scriptClass", "mstrUserEntitiesTreeCartImpl");
		boolean disabled = false;
		WebComponent targetBean = getUserEntitiesSelectorBean().getTargetBean();
		// Add and remove are disabled only when the target is a group, members are being picked,
		// and the target lacks the is-not-everyone-group feature.
		if(targetBean instanceof UserGroupBean && getUserEntitiesSelectorBean().getSelectionType() == 1) //selecting group members
			disabled = !targetBean.isFeatureAvailable("is-not-everyone-group");
		
		treeCart.setProperty("addDisabled", disabled);
		treeCart.setProperty("removeDisabled", disabled);
		return treeCart;
	}

}
