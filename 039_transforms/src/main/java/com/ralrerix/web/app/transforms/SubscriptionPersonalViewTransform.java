/*
 * Presents the Personal View form by reusing the subscription edit transform with its own widget
 * and events. Each event getter looks up its event by id on the subscription bean on first use and
 * caches it in a field. The nested widget extends the history-list widget, but its renderElement
 * writes only type, name, object name and the on-load script. It skips the schedule validation and
 * delivery sections, and its advanced options contain only the expiration date.
 */
package com.ralrerix.web.app.transforms;

import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.WebBeanFactory;
import com.ralrerix.web.beans.WebEvent;
import com.ralrerix.web.tags.RowTag;
import com.ralrerix.web.tags.TableTag;
import com.ralrerix.web.tags.Tag;

public class SubscriptionPersonalViewTransform extends SubscriptionEditTransform 
{
	private static final String CLASS_NAME = "com.ralrerix.web.app.transforms.SubscriptionPersonalViewTransform";

	DefaultSubscriptionWidget getWidget()
	{
		// Creates a new widget instance on each call, so nothing is shared between renders.
		return getPersonalViewWidget();
	}
	DefaultSubscriptionWidget getPersonalViewWidget()
	{
		return new SubscriptionPersonalViewWidgetImpl();
	}

	public String getTitle() {
		return getDescriptor(9171);
	}

	public String getDescription() {
		return "This presents a form to create a Personal View.";
 	}
   
  public WebEvent getAddEvent() 
  {
    if (_addEvent == null) 
    {
      _addEvent = getSubscriptionBean().getWebEvent(256021);
    }
    return _addEvent;
  }
  
  public WebEvent getReturnEvent()
  {
	if (_returnEvent == null)
    {
      _returnEvent = getSubscriptionBean().getWebEvent(3107);
    }
	return _returnEvent;
  }

  protected WebEvent getUpdatePropertiesEvent() 
  {
	// Unlike the other two getters, this reads the bean field directly, so it returns null while
	// no bean is set and tries again on the next call.
	if (_updatePropertiesEvent == null && _subscriptionBean != null)
	{
		_updatePropertiesEvent = _subscriptionBean.getWebEvent(256022);
	}	
	return _updatePropertiesEvent;
  }

	public static class SubscriptionPersonalViewWidgetImpl extends SubscriptionHistoryListWidgetImpl
									implements DefaultSubscriptionWidget {
		
		String getFieldSetLabel()
		{
			return "&nbsp;&nbsp;" + getDescriptor(9171) + "&nbsp;&nbsp;";
		}
		
		/**
		 * Note: the only option for Personal View is expiration date so
		 *       this method does not distinguish between fixed and ajax.
		 */
		protected void renderAdvancedOptions (MarkupOutput output){
		    renderAdvancedOptionsStart(output);
			TableTag table = getTagsFactory().newTableTag();
			RowTag row = table.addRow();
			Tag panelOptions = getTagsFactory().newDivTag();

			panelOptions.setId("NCSADVOPTS");
			// In DHTML mode the panel starts hidden so client script can reveal it.
			if (this.isDhtml()) {
				panelOptions.setStyle("display:none");		
			}
			renderExpirationDate(row.addCell());

			panelOptions.addChild(table);
			panelOptions.render(output);
		}	
		/**
		 * Renders only the subscription type, name and object name.
		 */
		public MarkupOutput renderElement ()
	 	{
	 	    MarkupOutput output = WebBeanFactory.getInstance().newMarkupOutput();
	
	     	    Tag tag = getTagsFactory().newTag("fieldSet");
	            tag.setId("fsSubscription");
	
	            renderSubscriptionType(tag.getContent());
	     	    renderSubscriptionName(tag.getContent());
	     	    
	     	    renderObjectName(tag.getContent(), getObjectName());
	              
	            renderOnLoadJavascript(tag.getContent());
	     	    tag.render(output);
		    
	        return output;
	    }
	
	}
}
