/*
 * Builds a remove-recipient item for one recipient entry in a subscription edit view. The item is
 * offered only for an NCSRecipientContext that has a contact ID, address ID or location key. Its
 * script passes the output div ID, those three values and the include type to
 * submitRemoveRecipientEvent.
 */
package com.ralrerix.web.app.transforms.contextmenus;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.web.app.Shortcut;
import com.ralrerix.web.app.gui.ContextMenu;
import com.ralrerix.web.app.gui.ContextMenuItem;
import com.ralrerix.web.app.transforms.SubscriptionEditTransform;
import com.ralrerix.web.app.transforms.TransformContext;

public class NCSRemoveRecipient extends ContextMenu.DefaultContextMenuItemBuilder {
	
	public NCSRemoveRecipient(Shortcut parent) {
		super(parent); 
	}

	@Override
    public boolean isItemAvailable(TransformContext context) {

		if (context == null || !(context instanceof SubscriptionEditTransform.NCSRecipientContext))
			return false;
		
		SubscriptionEditTransform.NCSRecipientContext ncsContext = (SubscriptionEditTransform.NCSRecipientContext) context;
    	// One non-empty identifier is enough; for example, a context with only a location key
    	// still shows the item.
    	return  (StringUtils.isNotEmpty(ncsContext.getContactID())
    			    || StringUtils.isNotEmpty(ncsContext.getAddressID())
    	            || StringUtils.isNotEmpty(ncsContext.getLocationKey()));
    }
    
    @Override
    public ContextMenuItem createItem(TransformContext context) {
        ContextMenuItem item = super.createItem(context);
        
        // For any other context type the default item is returned as built, with no recipient
        // script set.
        if (context == null || !(context instanceof SubscriptionEditTransform.NCSRecipientContext))
			return item;
		
		SubscriptionEditTransform.NCSRecipientContext ncsContext = (SubscriptionEditTransform.NCSRecipientContext) context;
        // Each value is placed between single quotes as it is, so a getter that returns null puts
        // the text null into the script.
        item.setJSCode("submitRemoveRecipientEvent('" + ncsContext.getOutputDivID() + "','" 
        				+ ncsContext.getContactID() + "','" 
        				+ ncsContext.getAddressID() + "','"
        				+ ncsContext.getLocationKey() + "','"
        				+ ncsContext.getIncludeType()
        				+ "')");
        return item;
    }
}
