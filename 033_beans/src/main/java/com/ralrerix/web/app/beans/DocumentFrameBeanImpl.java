/*
 * Acts as the container for a document IFrame, mapping region ids to the child objects that supply
 * their content and deciding which regions a request should show. Children are created lazily: the
 * features manager on first request, and the prompts container by first searching existing
 * children and otherwise building and registering a new one. collectData fills the prompts
 * container only when the document bean reports status 6, after the parent's own data collection.
 * Output comes from the configured default transform or, when there is none, a generic frame
 * transform.
 */
package com.ralrerix.web.app.beans;

import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.transforms.FrameGenericTransform;
import com.ralrerix.web.beans.BeanFactory;
import com.ralrerix.web.beans.DocumentBean;
import com.ralrerix.web.beans.GenericWebEvent;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.WebBeanException;
import com.ralrerix.web.beans.WebBeanFactory;
import com.ralrerix.web.beans.WebComponent;
import com.ralrerix.web.beans.WebEventHandler;
import com.ralrerix.web.objects.WebFeatures;
import com.ralrerix.web.transform.Transform;

/**
 * Bean to represent a document IFrame. This bean is the container for other document child components.
 *
 */
@SuppressWarnings("all")
class DocumentFrameBeanImpl extends AbstractFrameBean implements DocumentFrameBean {

	private static final String CLASS_NAME = "com.ralrerix.web.app.beans.DocumentFrameBeanImpl";

	private PromptsContainerBean _promptsContainerBean = null;

	/**
	 * Return target bean of <code>DocumentFrameBean</code>. The
	 * target bean for <code>DocumentFrameBean</code> is a
	 * <code>DocumentBean</code>.
	 * @return WebComponent
	 */
	public WebComponent getTargetBean() {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "getTargetBean");
		}

		DocumentBean docBean = getDocumentBean();

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "getTargetBean", docBean);
		}
		return (WebComponent) docBean;
	}

	/**
	 * This gets the targeted sub-components of the DocumentIFrameBean;
	 * should return document-wire bean elements
	 */
	public Object getIFrameComponent(String targetContentID) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "getIFrameComponent",
					targetContentID);
		}
		// Ids are matched case-sensitively here, unlike in shouldDisplayContent; an unknown id
		// returns null.
		Object result = null;

		if (COMPONENT_MENUS.equals(targetContentID)) // wire MenuCollection
													// components
		{
			result = this.getMenus();
		} else if (COMPONENT_DATA.equals(targetContentID)) // wire Document Data
															// XML
		{
			// The data and path regions both resolve to the same document bean.
			result = this.getDocumentBean();
		} else if (COMPONENT_PATH.equals(targetContentID)) { // wire the
																// Document Path
																// XML
			result = this.getDocumentBean();
		} else if (COMPONENT_EDITOR.equals(targetContentID)) {
			result = this.getCurrentEditor();
		} else if (COMPONENT_EDITOR_MESSAGE.equals(targetContentID)) {
			result = this.getEditorMessage();
		}

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "getIFrameComponent", result);
		}

		return result;
	}

	/**
	 * Returns the <code>WebFeatures</code> object for this bean, creating it
	 * on first use.
	 */

	public WebFeatures getFeaturesManager() {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "getFeaturesManager");
		}

		// Built once and reused, so later calls return the same features object.
		if (_features == null) {
			_features = new DocumentFrameBeanFeaturesImpl(this);
		}

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "getFeaturesManager", _features);
		}
		return _features;
	}

	public MarkupOutput generateOutput() {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "generateOutput");
		}

		MarkupOutput output = WebBeanFactory.getInstance().newMarkupOutput();
		// When no default transform is set, a new generic frame transform is created on each call.
		Transform t = (hasTransform()) ? getDefaultTransform().getTransform()
				: new FrameGenericTransform();
		t.transform(this, output);

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "generateOutput", output);
		}
		return output;

	}

	public boolean shouldDisplayContent(String id) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "shouldDisplayContent", id);
		}

		// Outside an IFrame request every region is displayed.
		boolean result = true;

		if (this.isIFrameRequest()) {
			String urlType = this.getAppContext().getRequestKeys().getValue(
					GenericWebEvent.URL_EVENT_NAME);

			// An absent or empty event key leaves the result true. For example, event 32002 with
			// id document_editor yields false while document_menus yields true; an event not
			// listed keeps every region visible.
			if (null != urlType && urlType.length() > 0) {
				switch (Integer.parseInt(urlType)) {
				case 17001:
				case 17002:
				case 17003:
				case 17004:
				case 17005:
				case 41001:
				case 41002:
					result = (id.equalsIgnoreCase(COMPONENT_MENUS) || id
							.equalsIgnoreCase(COMPONENT_EDITOR));
					break;
				case 32002:
					result = id.equalsIgnoreCase(COMPONENT_MENUS);
					break;
				default:
					break;
				}
			}

			// Always allow the document message to be displayed
			if (id.equalsIgnoreCase(COMPONENT_EDITOR_MESSAGE)) {
				result = true;
			}
		}

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "shouldDisplayContent", String
					.valueOf(result));
		}

		return result;
	}

	/**
	 * Factory method to construct a DefaultEventHandler to use for this
	 * WebComponent type.
	 *
	 * @return a WebEventHandler instance
	 */
	protected WebEventHandler newDefaultEventHandler() {
		// Document frames get their own handler, which handles the add-to-history-list event
		// itself.
		WebEventHandler handler = new DocumentFrameEventHandlerImpl();
		return handler;
	} // newDefaultEventHandler

	public void collectData() throws WebBeanException {
		super.collectData();

		if (getDocumentBean() != null) {
			DocumentBean docBean = getDocumentBean();
			// status 6: the document is waiting for prompt answers
			if (docBean.getXMLStatus() == 6) {
				PromptsContainerBean pcb = getPromptsContainerBean();
				// Initialization must come before collectData so that the container collects from
				// this document's prompts.
				pcb.init(docBean.getPromptsBean());
				pcb.collectData();
			}

		} // if
	} // collectData

	public PromptsContainerBean getPromptsContainerBean() {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "getPromptsContainerBean");
		}

		// Cached after the first lookup; an existing child of the prompts container type is reused
		// before a new one is made.
		if (null == _promptsContainerBean) {

			_promptsContainerBean = (PromptsContainerBean) searchChildByClass(PromptsContainerBean.class);
			if (_promptsContainerBean == null) {
				// The factory bean named PromptDetailsBean is cast to PromptsContainerBean, so it
				// must implement that type; it is registered as a child under the id _prcb.
				_promptsContainerBean = (PromptsContainerBean) this
						.initComponent(BeanFactory.getInstance().newBean(
								"PromptDetailsBean"),
								"_prcb");
				_promptsContainerBean.setPersistMode(1);
			}
		}

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "getPromptsContainerBean",
					_promptsContainerBean);
		}

		return _promptsContainerBean;
	}

}
