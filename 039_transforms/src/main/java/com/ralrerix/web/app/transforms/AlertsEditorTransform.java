package com.ralrerix.web.app.transforms;

import com.ralrerix.utils.SimpleListObj;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.beans.AlertsEditorBean;
import com.ralrerix.web.app.beans.ContactsBrowserBean;
import com.ralrerix.web.app.beans.SubscriptionContactsBrowserBean;
import com.ralrerix.web.app.gui.Editor;
import com.ralrerix.web.app.utils.HTMLHelper;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.ObjectBean;
import com.ralrerix.web.beans.RWBean;
import com.ralrerix.web.beans.ReportBean;
import com.ralrerix.web.beans.SubscriptionBean;
import com.ralrerix.web.beans.ThresholdExpressionBean;
import com.ralrerix.web.beans.Transformable;
import com.ralrerix.web.beans.WebBeanException;
import com.ralrerix.web.beans.WebComponent;
import com.ralrerix.web.beans.WebEvent;
import com.ralrerix.web.objects.SimpleList;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebObjectsFactory;
import com.ralrerix.web.objects.WebThreshold;
import com.ralrerix.web.objects.WebThresholds;
import com.ralrerix.web.tags.RowTag;
import com.ralrerix.web.tags.Tag;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Transform class for AlertsEditorBean that renders the Alerts Editor (a subset of full advanced subscription editor).
 */
public class AlertsEditorTransform extends AdvancedThresholdsEditorTransform {

	/*-- Bean to be transformed --*/
	private AlertsEditorBean					alertsBean = null;

	private static final String					CLASS_NAME = "com.ralrerix.web.app.transforms.AlertsEditorTransform";


	/**
	 * Performs the initialization of transform which includes the following: <br>
	 * 1. Add alerts editor specific java script dependencies to the transform e.g. mstrAlertsEditor.js <br/>
	 * 2. Retain reference to alerts editor bean for use within this tranform
	 * 
	 * @param bean
	 *            the bone representing alerts editor bean
	 */
	@Override
	public void initializeTransform(Transformable bean) {
		// The parent initialization runs first so the client side helper exists before the alerts
		// script dependency and bone properties are added to it.
		super.initializeTransform(bean);
		getClientSideHelper().addScriptDependency("mstrAlertsEditor.js", "mstrAlertsEditorScript");
		// The cast assumes the framework only hands this transform the type that
		// getSupportedBeanType returns; any other bean fails here with a ClassCastException.
		this.alertsBean = (AlertsEditorBean) bean;
		// This dereferences the subscription bean unguarded, so initialization fails if the alerts
		// bean has none, although renderHiddenInputs and setWidgetProperties check it for null.
		getClientSideHelper().getBonePropertiesGenerator().setProperty("subbeanPath",
				this.alertsBean.getSubscriptionBean().getPath());
		getClientSideHelper().getBonePropertiesGenerator().setProperty("isDelSettingsOpen",
				this.alertsBean.isDeliverySettingsOpen());
		getClientSideHelper().getBonePropertiesGenerator().setProperty("deliveryMode",
				this.alertsBean.getDeliveryMode());
	}

	/**
	 * Returns the transform supported bean type
	 * 
	 * @see com.ralrerix.web.beans.Transform#getSupportedBeanType()
	 */
	@Override
	public Class getSupportedBeanType() {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASS_NAME, "getSupportedBeanType", "Property value", //$NON-NLS-1$
					AlertsEditorBean.class);
		}
		return AlertsEditorBean.class;
	}

	/**
	 * Initializes the editor with a Save and Cancel button
	 * 
	 * @param editor
	 */
	@Override
	protected void initEditor(Editor editor) {
		super.initEditor(editor);
		// An unsaved parent object takes priority over the subscribe permission check. The editor
		// then shows only the save warning and swaps its OK action for the save event.
		if (alertsBean.isSaveNeedded()) {
			// Clearing the flags first makes the appended set replace whatever the parent editor
			// configured, rather than being combined with it.
			editor.setDisplayFlags(0);
			editor.appendDisplayFlag(32);
			editor.appendDisplayFlag(8);
			editor.appendDisplayFlag(16);
			editor.appendDisplayFlag(1);
			editor.appendDisplayFlag(4);

			// The save event has to post the whole page rather than an inner frame. generateForm
			// turns the frame off for the same condition, so the two must stay in step.
			editor.setUseIFrame(Boolean.FALSE);
			editor.setOkJS(null);
			editor.setOkEvent(getSaveEvent());
			editor.setOKLabel(getDescriptor(118));
			if (isDhtml())
			{
				editor.setAttribute("id", "divSubsSaveWarning", 1); //$NON-NLS-1$ //$NON-NLS-2$
			}
			renderForm.setValue(Boolean.TRUE);
		} else if (!alertsBean.isUserAllowedToSubscribe()) {
			editor.setDisplayFlags(0);
			editor.appendDisplayFlag(32);
			editor.appendDisplayFlag(8);
			editor.appendDisplayFlag(16);
			editor.appendDisplayFlag(4);
			editor.setCancelLabel(getDescriptor(2102));
		}
		
		// alerts on a subscription use their own button bar style
		if(this.isEditSubscriptions()){
			editor.setButtonsCss("alertsButtonBar"); //$NON-NLS-1$
		}

	}

	/**
	 * Overrides the parent method to set IFrame to false when a save is needed.
	 */
	@Override
	public Tag generateForm() {
		// This check must match initEditor, where the save case also disables the frame. If only
		// one side changes, the OK event posts into the frame.
		if (alertsBean.isSaveNeedded())
			iframeEnabled.setValue(Boolean.FALSE);
		return super.generateForm();
	}

	/**
	 * Render the warning message if the parent object is new and not saved
	 * 
	 * @param out
	 */
	@Override
	public void renderEditorContents(MarkupOutput out) {
		// The three branches are exclusive and ordered the same way as initEditor: the save
		// warning first, then the normal editor, then the no-permission message.
		if (alertsBean.isSaveNeedded()) {
			out.append(getDescriptor(2512));
			// The empty row and the non-breaking-space cell add vertical spacing below the warning
			// text.
			getTagsFactory().newRowTag().render(out);
			RowTag row = getTagsFactory().newRowTag();
			Tag cell = row.addCell();
			cell.addTextChild("&nbsp;");
			cell.render(out);
		} else if (alertsBean.isUserAllowedToSubscribe()) {
			super.renderEditorContents(out);
		} else {
			out.append(getDescriptor(9181));
		}

	}

	/**
	 * Returns the save event of the alerts bean with its arguments set for the current delivery mode
	 * 
	 * @return the save event, or null if the bean has none
	 */
	private WebEvent getSaveEvent() {
		WebEvent we = alertsBean.getWebEvent(3013);
		if (we != null) {
			// The argument defaults to "8". Only delivery mode 128 changes it to "9", so every
			// other mode, including 1, sends "8".
			String dc = "8";
			if (alertsBean.getDeliveryMode() == 128)
				dc = "9";
			we.setArgumentValue(3031, dc);
			we.setArgumentValue(3159, alertsBean.getPath());
			// If the target bean cannot supply its parent ID, the exception is swallowed and
			// argument 3013 is left unset. The event is still returned with the earlier arguments
			// only.
			try {
				// This cast assumes the target bean is an ObjectBean; any other target throws a
				// ClassCastException here, and that is not caught.
				we.setArgumentValue(3014,
						((ObjectBean) alertsBean.getTargetBean()).getParentID());
				we.setArgumentValue(3013, "false");
			} catch (WebBeanException ignored) {
			}
		}
		return we;
	}

	/**
	 * Renders the delivery settings button, the alert widget and the hidden inputs inside the editor form
	 * 
	 * @param mo
	 */
	public void renderSubscriptionsPanel(MarkupOutput mo) {
		// The form posts to the alerts bean and uses the frame setting, which generateForm may
		// already have turned off for the save case.
		Tag form = getEventManager().generateForm(alertsBean, isTrue(iframeEnabled));
		form.setId(getID() + "_form");

		MarkupOutput contentOut = form.getContent();
		renderDeliverySettingsButton(contentOut);
		Tag delSettings = form.addChild("div");
		delSettings.setId("delSettings");
		// The div always renders so the client-side toggle can show it. Only its visibility
		// follows the bean's open state, which is also sent as the isDelSettingsOpen bone
		// property.
		if(!alertsBean.isDeliverySettingsOpen())
			delSettings.setStyle("display:none;"); //$NON-NLS-1$
		renderAlertWidget(delSettings.getContent());
		renderHiddenInputs(form.getContent());
		form.render(mo);
	}
	
	/**
	 * This override is deliberately empty so that empty thresholds stay in the list. Alerts rely
	 * on them for the first-time condition and the add-condition link.
	 */
	@Override
	protected void filterEmptyThresholds(WebThresholds thresholds) {
	}

	@Override
	protected void manipulateEmptyThreshold(WebThreshold newThreshold, boolean isFirstTime) {
		// This runs only for an empty threshold shown for the first time. It points the expression
		// editor at that threshold and switches basic mode to advanced, resetting the editor so no
		// basic-mode state carries over.
		if (newThreshold.getExpression().getSubExpressionCount() == 0 && isFirstTime) {
			_teBean.setExpressionEditorThresholdID(newThreshold.getId());
			ThresholdExpressionBean expressionEditorBean = _teBean.getExpressionEditorBean();
			// switch an empty expression from basic (1) to advanced (2) edit mode
			if (expressionEditorBean.getExpressionEditMode() == 1) {
				expressionEditorBean.reset();
				expressionEditorBean.setExpressionEditMode(2);
			}
		}
	}

	@Override
	protected boolean shouldHideExpression(WebThreshold threshold, boolean isFirstTime) {
		// An empty threshold is shown on first display so it can be edited; on later renders it is
		// hidden.
		return ((threshold.getExpression().getSubExpressionCount() == 0) && !isFirstTime);
	}

	@Override
	protected boolean shouldAddConditionLink(WebThreshold newThreshold) {
		return newThreshold.getExpression().getSubExpressionCount() == 0;
	}

	/**
	 * Returns true if the alert subscription is based on a subscription. 
	 * <br> False if it is based on a report or document.
	 * 
	 * @return
	 */
	private boolean isEditSubscriptions() {
		return (alertsBean.getTargetBean() instanceof SubscriptionBean);
	}

	/**
	 * Render event arguments as hidden fields. This lets subsequent POSTS such as the contact browser maintain current editor
	 */
	private void renderHiddenInputs(MarkupOutput mo)
	{
		if(alertsBean.getSubscriptionBean() != null){
			SubscriptionBean sb = alertsBean.getSubscriptionBean();
			if (sb != null) {
				ArrayList evts = new ArrayList();
				// Delivery mode 128 uses event 256020; every other mode uses 256003. The same mode
				// test appears in getSaveEvent and renderAlertWidget.
				int deliveryEvt = 256003;
				if(alertsBean.getDeliveryMode() == 128)
					deliveryEvt = 256020;
				WebEvent we = sb.getWebEvent(deliveryEvt);
				evts.add(we);
				evts.add(sb.getWebEvent(256015));
				HTMLHelper.generateHiddenInputsForEventList(mo, getContainerServices(), 0, evts, isDhtml(), 1, newNamespaceEncoder());
				// This extra hidden field, named by the delivery event ID with the value "1", is
				// written after the event's own arguments.
				HTMLHelper.newInputHidden(String.valueOf(we.getID()), "1", newNamespaceEncoder()).render(mo); //$NON-NLS-1$
			}
		}
	}

	/**
	 * Renders the open-close button
	 * @param mo MarkupOutput
	 */
	private void renderDeliverySettingsButton(MarkupOutput mo)
	{
		Tag delBtn = getTagsFactory().newDivTag();
		delBtn.setId("delSettingsTxt");
		delBtn.addChild("br");
		String imgPath = getAppContext().getResourcesFolder("Image");
		Tag img = HTMLHelper.newImageTag(imgPath+ (alertsBean.isDeliverySettingsOpen() ? "treeCollapse.gif": "treeExpand.gif"), "11", "11", getDescriptor(6054)); //$NON-NLS-1$ //$NON-NLS-2$
		// The image folder is passed to the script so the client can swap between the expand and
		// collapse images itself.
		img.setAttribute("onclick", "ralrerix.bone('" + getID() + "').openCloseDelSettings(this, 'delSettings','"+imgPath+"');"); //$NON-NLS-1$
		img.setCssClass("mstrImageLink");
		delBtn.addChild(img);
		delBtn.addTextChild(getDescriptor(6054));
		delBtn.addChild("br");
		delBtn.addChild("br");
		delBtn.render(mo);
	}
	
	private void renderAlertWidget(MarkupOutput out) {

		try {
			
			int deliveryMode = alertsBean.getDeliveryMode();
			SubscriptionWidget subCtrl = null;
			// Only modes 1 and 128 have a widget; for any other mode nothing renders and no error
			// is logged.
			if (deliveryMode == 1) {
				subCtrl = new AlertsSubscriptionWidgetImpl();
			} else if (deliveryMode == 128) {
				subCtrl = new AlertsSubscriptionMobileWidgetImpl();
				((AlertsSubscriptionMobileWidgetImpl)subCtrl).setAlertsEditorBean(alertsBean);
			}

			if (null != subCtrl) {
				setWidgetProperties(subCtrl);
				
				out.append(subCtrl.renderElement());
			}
		} catch (WebObjectsException e) {

			Log.logger.logp(Level.WARNING, CLASS_NAME, "renderAlertWidget", //$NON-NLS-1$
					"Error displaying delivery settings: ", e); //$NON-NLS-1$
		}
	}	
	
	private void setWidgetProperties(SubscriptionWidget subCtrl) throws WebObjectsException
	{
		// This may pass a null subscription bean, which is why setSendNow guards against null
		// further down.
		subCtrl.setWebComponent(alertsBean.getSubscriptionBean());
		
		subCtrl.setContextMenuManager(getContextMenuManager());
		subCtrl.setIsCustomMessageAvailable(true);
		subCtrl.setTriggers(this.getTriggers());
		subCtrl.setContactsBrowserbean(getContactsBrowserBean());
		subCtrl.setTransformContextMap(getTransformContextMap());
		
		setImmediateDeliveryProperty(subCtrl);
		subCtrl.setUseSendPreviewNow(isFeatureAvailable("use-send-preview-now"));
		subCtrl.setSendNow( alertsBean.getSubscriptionBean() != null && alertsBean.getSubscriptionBean().isSendNowSet());
		// The page-by expansion options apply only to mode 1. The expand values are read only when
		// the bean reports the feature as available.
		if (alertsBean.getDeliveryMode() == 1 ) {

			boolean expandPageByAvailable = alertsBean.isExpandPageByAvailable(); 
				subCtrl.setIsExpandPageByAvailable(expandPageByAvailable);
			if (expandPageByAvailable) {
				subCtrl.setExpandPageBy(alertsBean.getExpandPageBy());
				subCtrl.setExpandUseSeparateSheets(alertsBean.getExpandUseSeparateSheets());
			}
		}
	}
	
	/**
	 * Sets the immediate delivery option of the widget from the alerts bean's feature settings.
	 * @param subCtrl SubscriptionWidget
	 */
	void setImmediateDeliveryProperty(SubscriptionWidget subCtrl)
	{
		subCtrl.setUseImmediateDelivery(alertsBean.isFeatureAvailable("use-immediate-delivery"));
	}

	/**
	 * @return the triggers available to the subscription bean
	 */
	private SimpleList getTriggers() throws WebObjectsException {
		SimpleList triggers = new SimpleListObj();

		// The defaults of 55 and an empty ID remain when the target is neither a ReportBean nor an
		// RWBean, or when reading the object ID throws.
		int docType = 55;
		String docID = "";//$NON-NLS-1$
		try {
			WebObjectsFactory wof = alertsBean.getSubscriptionBean().getSessionInfo().getFactory();
			WebComponent targetBean = alertsBean.getTargetBean();
			try {
				if (targetBean instanceof ReportBean) {
					docType = 3;
					docID = ((ReportBean) targetBean).getObjectID();
				} else if (targetBean instanceof RWBean) {
					docType = 14081;
					docID = ((RWBean) targetBean).getObjectID();
				}
			} catch (WebBeanException ignored) {
			}
			if (wof != null) {
				// This result is always overwritten by the bean's own available triggers on the
				// next line. The factory call still runs whenever the factory is non-null.
				triggers = wof.getSubscriptionsSource().getSubscriptionTriggers(docID, docType, wof.getIServerSession()
						.getProjectID());
			}
			// If getAvailableTriggers throws a WebBeanException, the method returns whichever list
			// was assigned last: the factory's triggers, or the empty list if none was fetched.
			triggers = alertsBean.getSubscriptionBean().getAvailableTriggers();
		} catch (WebBeanException ignored) {
		}
		return triggers;
	}

	/**
	 * @return the subscription contacts browser bean of the alerts bean's parent
	 */
	private ContactsBrowserBean getContactsBrowserBean() {
		// The result is null if the parent has no SubscriptionContactsBrowserBean child.
		return (ContactsBrowserBean) ((AlertsEditorBean) alertsBean).getParent().getChildByClass(
				SubscriptionContactsBrowserBean.class);

	}


	private Map<String, RecipientContext> getTransformContextMap() {
		Map<String, RecipientContext> m = new HashMap<String, RecipientContext>();
		// Only the "remove" key is registered. Each call creates a fresh inner context bound to
		// this transform instance.
		m.put("remove", this.new RecipientContext());
		return m;
	}

	public class RecipientContext extends AbstractAppTransform.Context implements SubscriptionEditTransform.NCSRecipientContext {
		private String contactID = ""; //$NON-NLS-1$
		private String addressID = ""; //$NON-NLS-1$
		/**
		 * An include type of -1 means none has been set yet.
		 */
		private int includeType = -1;
		private String outputDivID = ""; //$NON-NLS-1$
		private String locationKey ="";

		@Override
		public String getLocationKey() {
			return this.locationKey;
		}

		@Override
		public void setLocationKey(String key) {
			this.locationKey=key;
		}
		
		/* (non-Javadoc)
		 * @see com.ralrerix.web.app.transforms.SubscriptionEditTransform.NCSRecipientContext#setContactID(java.lang.String)
		 */
		@Override
		public void setContactID(String id) {
			this.contactID = id;
		}

		/* (non-Javadoc)
		 * @see com.ralrerix.web.app.transforms.SubscriptionEditTransform.NCSRecipientContext#getContactID()
		 */
		@Override
		public String getContactID() {
			return contactID;
		}

		/* (non-Javadoc)
		 * @see com.ralrerix.web.app.transforms.SubscriptionEditTransform.NCSRecipientContext#setAddressID(java.lang.String)
		 */
		@Override
		public void setAddressID(String id) {
			this.addressID = id;
		}

		/* (non-Javadoc)
		 * @see com.ralrerix.web.app.transforms.SubscriptionEditTransform.NCSRecipientContext#getAddressID()
		 */
		@Override
		public String getAddressID() {
			return addressID;
		}

		/* (non-Javadoc)
		 * @see com.ralrerix.web.app.transforms.SubscriptionEditTransform.NCSRecipientContext#setIncludeType(int)
		 */
		@Override
		public void setIncludeType(int type) {
			this.includeType = type;
		}

		/* (non-Javadoc)
		 * @see com.ralrerix.web.app.transforms.SubscriptionEditTransform.NCSRecipientContext#getIncludeType()
		 */
		@Override
		public int getIncludeType() {
			return includeType;
		}

		/* (non-Javadoc)
		 * @see com.ralrerix.web.app.transforms.SubscriptionEditTransform.NCSRecipientContext#setOutputDivID(java.lang.String)
		 */
		@Override
		public void setOutputDivID(String id) {
			this.outputDivID = id;
		}

		/* (non-Javadoc)
		 * @see com.ralrerix.web.app.transforms.SubscriptionEditTransform.NCSRecipientContext#getOutputDivID()
		 */
		@Override
		public String getOutputDivID() {
			return outputDivID;
		}

		/* (non-Javadoc)
		 * @see com.ralrerix.web.app.transforms.SubscriptionEditTransform.NCSRecipientContext#clear()
		 */
		@Override
		public void clear() {
			// Clearing resets only the contact and address IDs. The include type, output div ID
			// and location key keep their values.
			this.setAddressID(""); //$NON-NLS-1$
			this.setContactID(""); //$NON-NLS-1$
		}

	}

}
