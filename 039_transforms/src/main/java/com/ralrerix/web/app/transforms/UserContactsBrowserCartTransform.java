/*
 * Renders a two-sided cart for choosing subscription contacts, with the bean's available contacts
 * on one side and its already selected contact elements on the other, then registers the client
 * bone. The bean cast and the Cart are each created on first use and cached for the life of the
 * transform. Building the cart sets display options, the client add/remove calls, optional search
 * wiring, and incremental fetching. Paging is driven by the bean's block begin, block count and
 * numbered web events.
 */
package com.ralrerix.web.app.transforms;

import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.beans.UserContactsBrowserBean;
import com.ralrerix.web.app.gui.Cart;
import com.ralrerix.web.app.gui.CartElements;
import com.ralrerix.web.app.gui.ContactCartElement;
import com.ralrerix.web.app.gui.GuiElementFactory;
import com.ralrerix.web.app.gui.IncrementalFetch;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.WebEvent;
import com.ralrerix.web.objects.SimpleList;
import com.ralrerix.web.objects.WebSubscriptionContact;
import com.ralrerix.web.objects.WebSubscriptionContacts;

public class UserContactsBrowserCartTransform extends AbstractAppTransform
{
	private static final String CLASS_NAME = "com.ralrerix.web.app.transforms.UserContactsBrowserCartTransform";

	private static final String AVAILABLE_SECTION_ID = "contact_available_section";
	/**
	 * Cached cast of _bean, filled by getUserContactsBrowserBean on first call.
	 */
	UserContactsBrowserBean _contactsBean;
	/**
	 * Built once by getCart through newCart; later calls reuse this instance with its original
	 * properties.
	 */
	Cart _cart;

	public UserContactsBrowserCartTransform()
	{
		super();
		// Sets the client script class and transform type before any rendering reads them.
		scriptClass.setValue("mstrContactsBrowserImpl");
		type.setValue("adminEdt");
	}

	public Class getSupportedBeanType()
	{
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.logp(Level.FINE, CLASS_NAME, "getSupportedBeanType", "Property value", UserContactsBrowserBean.class);

		return UserContactsBrowserBean.class;
	}

	protected UserContactsBrowserBean getUserContactsBrowserBean()
	{
		if (_contactsBean == null)
		{
			_contactsBean = (UserContactsBrowserBean) _bean;
		}
		return _contactsBean;
	}

	public String getDescription()
	{
		return ""; // don't display (i.e. this transform has no label)
	}

	public void transformForRequestSuccessful(MarkupOutput output)
	{
		// The available and selected lists are rebuilt from the bean on every render, even though
		// the cart itself is cached.
		getCart().renderCart(output, getAvailableItems(), getSelectedItems());
		renderJavascript(output);
	}

	public void renderJavascript(MarkupOutput output)
	{
		renderRegisterBone(output);
	}

	protected Cart getCart()
	{
		if (_cart == null)
		{
			_cart = newCart();
		}
		return _cart;
	}

	/**
	 * A null contact produces a null element, which getAvailableItems skips.
	 */
	protected ContactCartElement transformElement(WebSubscriptionContact contact)
	{
		ContactCartElement newElement = null;
		if (contact != null)
		{
			newElement = ContactCartElement.newElement(contact, true);
		}
		return newElement;
	}

	protected CartElements getAvailableItems()
	{
		CartElements elements = new CartElements();
		// A null contact collection leaves the returned list empty rather than failing.
		WebSubscriptionContacts availableContacts = getUserContactsBrowserBean().getAvailableContacts();
		if (availableContacts != null)
		{
			for (int idx = 0; idx < availableContacts.size(); idx++)
			{
				WebSubscriptionContact currentContact = availableContacts.get(idx);
				ContactCartElement newElement = transformElement(currentContact);
				if (newElement != null)
				{
					elements.add(newElement);
				}
			}
		}
		return elements;
	}

	protected CartElements getSelectedItems()
	{
		CartElements elements = new CartElements();
		// The bean already holds cart elements here, so they are cast and added as they are; null
		// entries are skipped.
		SimpleList selectedItems = getUserContactsBrowserBean().getSelectedContactElements();

		if (selectedItems != null)
		{
			for (int i = 0; i < selectedItems.size(); ++i)
			{
				ContactCartElement item = (ContactCartElement) selectedItems.item(i);
				if (item != null)
				{
					elements.add(item);
				}
			}
		}

		return elements;
	}

	private Cart newCart()
	{

		Cart newCart = GuiElementFactory.getInstance().newContactsCart(getAppContext());

		// The cart is initialized before any property is set.
		newCart.initializeCart();
		newCart.setProperty("allowMultipleAdd", Boolean.FALSE);
		// outputMode is TRUE only when the request renders as DHTML.
		newCart.setProperty("outputMode", isDhtml() ? Boolean.TRUE : Boolean.FALSE);
		newCart.setProperty("searchAvailable", Boolean.TRUE);
		newCart.setProperty("enableClearSearch", Boolean.TRUE);
		newCart.setProperty("matchCaseAvailable", Boolean.FALSE);
		newCart.setProperty("addAllAvailable", Boolean.FALSE);
		newCart.setProperty("removeAllAvailable", Boolean.FALSE);
		newCart.setProperty("multiSelect", Boolean.TRUE);

		newCart.setProperty("availableItemsAvailable", Boolean.TRUE);
		newCart.setProperty("availableArgumentName", "available");
		newCart.setProperty("availableSize", 16);
		newCart.setProperty("availableIdentifier", AVAILABLE_SECTION_ID);

		newCart.setProperty("selectedArgumentName", "selected");
		newCart.setProperty("selectedSize", 16);

		String addArguments[] = new String[2];
		// The first argument is a client expression naming this transform's bone; for an ID of
		// "uc" it becomes "ralrerix.bone('uc_cart').add", followed by the quoted list name
		// 'selected'.
		addArguments[0] = "ralrerix.bone('" + getID() + "_cart').add";
		addArguments[1] = "'selected'";
		String removeArguments[] = new String[2];
		removeArguments[0] = "ralrerix.bone('" + getID() + "_cart').remove";
		removeArguments[1] = "'selected'";

		newCart.setProperty("addArgumentList", addArguments);
		newCart.setProperty("removeArgumentList", removeArguments);

		newCart.setProperty("showCc", Boolean.FALSE);
		newCart.setProperty("showBcc", Boolean.FALSE);
		
		newCart.setProperty("toLabel", getDescriptor(3488));
		newCart.setProperty("availableLabel", getDescriptor(3487));

		// Search wiring is added only when the bean exposes event 100001; otherwise no search
		// argument names are set.
		if (getSearchEvent() != null)
		{
			newCart.setProperty("searchFieldEnterButtonJavascript", Boolean.TRUE);
			newCart.setProperty("searchArgumentName", getSearchArgument());
			newCart.setProperty("findArgumentName", String.valueOf(getSearchEvent().getID()));
			newCart.setProperty("searchValue", getSearchValue());
		}
		newCart.setName(getID());
		newCart.setWebComponent(_bean);

		// Runs last, after the name and web component are set.
		initializeIncrementalFetch(newCart);

		return newCart;
	}

	private void initializeIncrementalFetch(Cart newCart)
	{
		newCart.setProperty("incrementalFetchAvailable", Boolean.TRUE);
		// Every paging setting is skipped when the cart supplies no IncrementalFetch object.
		IncrementalFetch fetch = (IncrementalFetch) newCart.getProperty("incrementalFetch");
		if (fetch != null)
		{
			fetch.setProperty("blockCount", getUserContactsBrowserBean().getBlockCount());
			fetch.setProperty("blockBegin", getUserContactsBrowserBean().getBlockBegin());
			WebSubscriptionContacts availableContacts = getUserContactsBrowserBean().getAvailableContacts();
			// With no contacts the total count is 0.
			fetch.setProperty("totalCount", availableContacts != null ? availableContacts.getTotalCount() : 0);

			WebEvent incrementalFetchEvent = getIncrementalFetchEvent();
			if (incrementalFetchEvent != null)
			{
				fetch.setProperty("blockBeginArg", incrementalFetchEvent.getArgumentName(100002));
				fetch.setProperty("blockCountArg", incrementalFetchEvent.getArgumentName(100003));
			}

			// getIncrementalFetchEvent runs again here, so the block-count argument is written
			// onto the event a second time.
			fetch.setProperty("fetchEvent", getIncrementalFetchEvent());
			fetch.setProperty("goToArgId", 100002);

			fetch.setProperty("useMultipleEventFormat", Boolean.TRUE);
			fetch.setProperty("multipleEvent", getUserContactsBrowserBean().getWebEvent(1024001));

			fetch.setProperty("useForm", Boolean.FALSE);
			fetch.setUseIFrame(isIFrameEnabled());
			fetch.setWebComponent(_bean);
		}
	}

	private WebEvent getIncrementalFetchEvent()
	{
		// When event 100002 exists, its argument 100003 is set to the bean's block count; for
		// example, a block count of 50 stores "50". Returns null when the bean has no such event.
		WebEvent result = getUserContactsBrowserBean().getWebEvent(100002);
		if (result != null)
		{
			result.setArgumentValue(100003, String.valueOf(getUserContactsBrowserBean().getBlockCount()));
		}
		return result;
	}

	protected WebEvent getSearchEvent()
	{
		return getUserContactsBrowserBean().getWebEvent(100001);
	}

	protected String getSearchArgument()
	{
		// Returns null when there is no search event; otherwise returns the name of that event's
		// argument 100001.
		WebEvent searchEvent = getSearchEvent();
		String result = null;
		if (searchEvent != null)
		{
			result = searchEvent.getArgumentName(100001);
		}
		return result;
	}

	protected String getSearchValue()
	{
		return getUserContactsBrowserBean().getSearchString();
	}

}
