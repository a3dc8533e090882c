/*
 * Produces the markup for a body-less tag in one of three ways: one of three dialog widgets picked
 * by the type attribute, one named GUI component from the page template, or every template
 * component that passes feature, event and status filters. getContent is the entry point and hands
 * work to the inner renderer classes or to renderComponent. renderComponent either builds menus by
 * reflection through renderMenus or hands the work to a GuiComponent from GuiElementFactory. For
 * partial requests, menu output is wrapped by renderShell and renderComponentOutput as an iframe
 * output tag or a JSON fragment, depending on the display mode. The page object _mstrPage,
 * inherited from the base helper, is read throughout, and most methods return without output when
 * it is null.
 */
package com.ralrerix.web.app.taglibs;

import com.ralrerix.utils.ReflectionHelper;
import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.config.AbstractConfigurationElement;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.ShortcutEvent;
import com.ralrerix.web.app.WebBeanProperty;
import com.ralrerix.web.app.WebGuiComponent;
import com.ralrerix.web.app.WebGuiComponentList;
import com.ralrerix.web.app.gui.Editor;
import com.ralrerix.web.app.gui.GuiComponent;
import com.ralrerix.web.app.gui.GuiElementFactory;
import com.ralrerix.web.app.gui.Menu;
import com.ralrerix.web.app.utils.ClientSideHelper;
import com.ralrerix.web.app.utils.HTMLHelper;
import com.ralrerix.web.beans.GenericWebEvent;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.RequestKeys;
import com.ralrerix.web.beans.WebBeanFactory;
import com.ralrerix.web.beans.WebComponent;
import com.ralrerix.web.tags.CellTag;
import com.ralrerix.web.tags.RowTag;
import com.ralrerix.web.tags.TableTag;
import com.ralrerix.web.tags.Tag;
import com.ralrerix.web.tags.TagsFactory;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * This class is responsible for displaying the GUI components
 * 
 * 
 */
public class DisplayGuiComponentTagHelper extends AbstractNoBodyTagHelper {
	/**
	 * Used as the source class name in every log call of this helper.
	 */
	private static final String CLASS_NAME = "com.ralrerix.web.app.taglibs.DisplayGuiComponentTagHelper"; //$NON-NLS-1$

	/**
	 * Name looked up in the page template's component list; null or empty makes getContent render
	 * the whole filtered set instead.
	 */
	private String _name;

	/**
	 * Special fields like message box, link recorder, control submit button
	 */
	private String _type;

    /**
     * Passed to each GuiComponent when the whole set is rendered; the value "json" also switches
     * menu output for partial requests to JSON fragments, and any other value uses the iframe
     * output tag.
     */
    private String _displayMode = "html"; //$NON-NLS-1$

	/**
	 * Clears all state parameters. Note that this method MUST be overridden by
	 * classes that define their own state parameters.<br>
	 * Overridden to reset the parameters this class defines.
	 */
	public void cleanState() {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "cleanState"); //$NON-NLS-1$
		}

		super.cleanState();

		_name = null;
        // Restores the same default the field starts with, so a reused instance behaves as if
        // setDisplayMode had never been called.
        _displayMode = "html"; //$NON-NLS-1$
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "cleanState"); //$NON-NLS-1$
		}
	}

	/**
	 * <p>
	 * Writes the content associated with this tag helper.
	 * </p>
	 * 
	 * @return content
	 */
	public MarkupOutput getContent() throws IOException {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "getContent"); //$NON-NLS-1$
		}

		MarkupOutput strBuf = WebBeanFactory.getInstance().newMarkupOutput();
		// Without a page there is no template to read, so the empty buffer is returned.
		if (_mstrPage == null) {
			return strBuf;
		}

		// The type checks run before the name check, so with type "message" any name is ignored.
		// Matching ignores case, and an unrecognised type falls through to the name branch.
		if (_type != null && "message".equalsIgnoreCase(_type)) { //$NON-NLS-1$
			new MessageBoxRenderrer().render("msgBox", strBuf); //$NON-NLS-1$
		} else if (_type != null
				&& "controlTargetsRecorder".equalsIgnoreCase(_type)) { //$NON-NLS-1$
			new RecorderRenderrer().render("controlTargetsRecorder", strBuf); //$NON-NLS-1$
		} else if (_type != null
				&& "controlSubmitButton".equalsIgnoreCase(_type)) { //$NON-NLS-1$
			new CtlSubmitRenderrer().render("controlSubmitButton", strBuf); //$NON-NLS-1$
		} else if (_name != null && _name.length() > 0) // specific webguicomponent to display
		{
			// Uses the three-argument renderComponent, so this path is never treated as a partial
			// request and always renders in "html" mode, whatever _displayMode holds.
			WebGuiComponent thisWebGuiComponent = _mstrPage.getTemplateInfo()
					.getWebGuiComponentList().getWebGuiComponent(_name);
			if (thisWebGuiComponent == null) {
				Log.logger.logp(
						Level.WARNING,
						CLASS_NAME,
						"getContent", //$NON-NLS-1$
						"Could not render WebGuiComponent \"" + _name + "\" in page \"" + _mstrPage.getName() + "\", it was not found."); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$

				// The name and page name go through appendHtml while the fixed text goes through
				// append, so the page shows a visible placeholder instead of empty output.
				strBuf.append("[Could not render WebGuiComponent \""); //$NON-NLS-1$
				strBuf.appendHtml(_name);
				strBuf.append("\" in page \""); //$NON-NLS-1$
				strBuf.appendHtml(_mstrPage.getName());
				strBuf.append("\", it was not found.]"); //$NON-NLS-1$
			} else {
				renderComponent(strBuf, thisWebGuiComponent, false);
			}
		} else // display whole set of WebGuiComponents
		{
			// Every component here is rendered as a partial request, so renderComponent only
			// outputs those whose base bean passes its status and change test.
			WebGuiComponentList components = _mstrPage.getTemplateInfo()
					.getWebGuiComponentList();

			for (int i = 0; i < components.size(); i++) {
				WebGuiComponent component = (WebGuiComponent) components.get(i);

				if (isRefreshFeature(component)) {
					if (isMatchingEvent(component.getEventList())) {
						// A component status of -1 renders whatever the page status is; a
						// component status of 3 renders only when the page XML status is also 3.
						if (component.getStatus() == -1
								|| _mstrPage.getXMLStatus() == component
										.getStatus()) {
							// Unlike the single-component path, this passes the configured display
							// mode through.
							renderComponent(strBuf, component, true, getDisplayMode());
						}
					}
				}
			}
		}

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "getContent", strBuf.toString()); //$NON-NLS-1$
		}
		return strBuf;
	}
	
	/**
	 * Set the Display Mode.
	 * @param displayMode
	 * 
	 */
	public void setDisplayMode(String displayMode) {
        if ( Log.logger.isLoggable( Level.FINE ) ) {
            Log.logger.logp( Level.FINE, CLASS_NAME, "setDisplayMode", "Property value", displayMode );
        }
		_displayMode = displayMode;
	}
	
	/**
	 * Read by renderMenus and renderComponentOutput to decide whether to produce JSON.
	 */
	public String getDisplayMode() {
		return _displayMode;
	}

	/**
	 * Sets the WebGuiComponent we want to render.
	 * 
	 * @param aName
	 */
	public void setName(String aName) {
        if ( Log.logger.isLoggable( Level.FINE ) ) {
            Log.logger.logp( Level.FINE, CLASS_NAME, "setName", "Property value", aName );
        }
		_name = aName;
	}

	/**
	 * Sets if the WebBinComponent is anything special like messageboxes,
	 * recorder, submit button.
	 * 
	 * @param aType
	 */
	public void setType(String aType) {
		if ( Log.logger.isLoggable( Level.FINE ) ) {
            Log.logger.logp( Level.FINE, CLASS_NAME, "setType", "Property value", aType );
        }
		_type = aType;
	}

	/**
	 * This property is deprecated and no longer used. It exists for backwards
	 * compatibility purposes only.
	 * 
	 * @deprecated
	 * @param aIsContainer
	 */
	@Deprecated
public void setIsContainer(boolean aIsContainer) {
		
		// The value is only logged and then discarded; renderComponent takes the container flag
		// from the component definition instead.
		if ( Log.logger.isLoggable( Level.FINE ) ) {
            Log.logger.logp( Level.FINE, CLASS_NAME, "setIsContainer", "Property value", String.valueOf(aIsContainer) );
        }
		
	}

	/**
	 * Returns true when the component names no feature. Otherwise it finds the base bean by name
	 * from the page root and asks that bean whether the feature is available. It returns false
	 * when there is no page or the bean is not found.
	 */
	private boolean isRefreshFeature(WebGuiComponent aComponent) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "isRefreshFeature", aComponent); //$NON-NLS-1$
		}

		boolean result = false;
		if (_mstrPage == null) {
			return result;
		}

		String feature = aComponent.getFeature();
		if (feature == null || feature.length() == 0) {
			result = true;
		} else {
			WebComponent baseComponent = _mstrPage.getRoot().searchChild(
					aComponent.getBaseBean());
			if (baseComponent != null) {
				result = baseComponent.isFeatureAvailable(feature);
			}
		}

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "isRefreshFeature", String.valueOf(result)); //$NON-NLS-1$
		}

		return result;
	}

	private boolean isMatchingEvent(
			AbstractConfigurationElement.FilteredList aEventList) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "isMatchingEvent", aEventList); //$NON-NLS-1$
		}

		boolean result = false;
		if (_mstrPage == null) {
			return result;
		}

		RequestKeys rKeys = _mstrPage.getAppContext().getRequestKeys();

		// No request keys, no event list or an empty list means there is no restriction, so the
		// component matches every request.
		if (rKeys == null || aEventList == null || aEventList.size() == 0) {
			result = true;
		} else {
			for (int i = 0; i < aEventList.size(); i++) {
				ShortcutEvent event = (ShortcutEvent) aEventList.get(i);

				// Only events whose action is "refresh" are compared, so a list holding only other
				// actions never matches.
				if ("refresh".equalsIgnoreCase(event.getAction())) //$NON-NLS-1$
				{
					for (int j = 0; j < rKeys
							.getValueCount(GenericWebEvent.URL_EVENT_NAME); j++) {
						String eventId = rKeys.getValue(
								GenericWebEvent.URL_EVENT_NAME, j);
						
						// The event id is resolved through ReflectionHelper.getEnumerationValue;
						// when that yields null, the raw id is compared as it stands. The
						// resolution is repeated for each URL value.
						String eventName = ReflectionHelper.getEnumerationValue(event.getEventId());
	
						if (eventName == null) {
							eventName = event.getEventId();
						}

						// Example: the request carries URL event values "A" and "B", and a refresh
						// event resolves to "B". The first comparison fails, the second sets
						// result, and the inner loop breaks; the check below then ends the outer
						// loop.
						if (StringUtils.isEqual(eventId, eventName)) {
							result = true;
							break;
						}
					}
				}

				if (result) {
					break;
				}
			}
		}

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "isMatchingEvent", String.valueOf(result)); //$NON-NLS-1$
		}

		return result;
	}

	/**
	 * Renders one template component. Menus are handled by renderMenus; everything else is
	 * delegated to a freshly configured GuiComponent.
	 */
	private void renderComponent(MarkupOutput aOutput, WebGuiComponent aComponent,
			boolean aIsIframeRequest, String aDisplayMode) {
		if (_mstrPage == null) {
			return;
		}

		// An "element" component produces output only when it is a menu without a class name;
		// other subtypes, or a class name being set, yield nothing.
		if (aComponent.getType() != null
				&& "element".equalsIgnoreCase(aComponent.getType())) { //$NON-NLS-1$
			// Renders the menu if the type is "element" and the
			// className is null.
			if (aComponent.getClassName() == null && aComponent.getSubtype() != null
					&& "menu".equalsIgnoreCase(aComponent.getSubtype())) { //$NON-NLS-1$
				renderMenus(aOutput, aComponent, aIsIframeRequest);
			}
		} else {
			// Searches from the page itself, whereas isRefreshFeature and renderMenus search from
			// getRoot().
			WebComponent component = _mstrPage.searchChild(aComponent
					.getBaseBean());

			// A full render always proceeds. On a partial request the base bean must exist: XML
			// status 4 always renders, status 2 renders only if hasChanged(), status 1 never
			// renders, and a missing bean never renders.
			if ((!aIsIframeRequest)
					|| (component != null && (component.getXMLStatus() == 4 || (component
							.getXMLStatus() != 1 && component
							.hasChanged())))) {
				// A new GuiComponent is built on each call and fed the component definition, the
				// page, preferences and request keys before renderElement is called.
				GuiComponent guiElement = GuiElementFactory.getInstance()
						.newGuiComponent(_mstrPage.getAppContext());

				guiElement.setGuiComponentInfo(aComponent);
				guiElement.setRootWebComponent(_mstrPage);
				guiElement.setPreferences(_mstrPage.getAppContext()
						.getPreferences());
				guiElement.setRequestKeys(_mstrPage.getAppContext()
						.getRequestKeys());
				// True only when the definition's string equals "true", ignoring case; null or any
				// other text gives false.
				guiElement
						.setIsContainer(aComponent.getIsContainer() != null
								&& aComponent.getIsContainer()
										.equalsIgnoreCase("true")); //$NON-NLS-1$
				guiElement.setIsIframeRequest(aIsIframeRequest);
				guiElement.setDisplayMode(aDisplayMode);
				aOutput.append(guiElement.renderElement());
			}
		}

	}

    /**
     * Fixes the display mode to "html"; used by the single named-component path of getContent.
     */
    private void renderComponent(MarkupOutput aOutput, WebGuiComponent aComponent,
            boolean aIsIframeRequest) {
        
        this.renderComponent(aOutput, aComponent, aIsIframeRequest, "html");
    }

    /**
     * Builds a Menu bound to the component's base bean, applies each configured property to it by
     * reflection, and renders it with a div shell unless a property failed.
     */
    private void renderMenus(MarkupOutput aOutput, WebGuiComponent aComponent,
			boolean aIsIframeRequest) {

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "renderMenus", //$NON-NLS-1$
					new Object[] { aOutput });
		}

		if (_mstrPage == null) {
			return;
		}

		Menu menu = GuiElementFactory.getInstance().newMenu(
				_mstrPage.getAppContext());
		WebComponent component = null;
		boolean hasError = false;

		// Without a base bean name, component stays null; a full render still draws the menu,
		// bound to a null web component.
		if (aComponent.getBaseBean() != null
				&& aComponent.getBaseBean().length() > 0) {
			component = _mstrPage.getRoot().searchChild(
					aComponent.getBaseBean());
		}

		// On partial requests a menu whose bean is absent or unchanged produces no output at all.
		if (aIsIframeRequest && (component == null || !component.hasChanged())) {
			return;
		}
		
		menu.setWebComponent(component);
		
		// Each property supplies a Method looked up on the menu's class and its argument values,
		// which are then invoked on the menu.
		for (int j = 0; j < aComponent.getPropertyList().size(); j++) {
			WebBeanProperty property = (WebBeanProperty) aComponent.getPropertyList().get(j);
			property.setAppContext(_mstrPage.getAppContext());

			Method method = property.getMethod(menu.getClass());
			Object argValues[] = property.getArguments(_mstrPage
					.getAppContext(), menu.getClass(), menu);

			// A failing property is logged and reported in the output as an error block, and the
			// loop moves on to the next property. Any failure, though, sets hasError and
			// suppresses the menu itself. "###" is replaced before "##" because the three-hash
			// token contains the two-hash one; the reverse order would consume part of it.
			try {
				method.invoke(menu, argValues);
			} catch (IllegalAccessException ex) {
				Log.logger.logp(Level.SEVERE, CLASS_NAME, "renderMenus", //$NON-NLS-1$
						ex.toString(), ex);
				String msg = StringUtils.replaceString(_mstrPage.getAppContext().getMessages().getString("mstrWeb.3611"), "###", aComponent.getName()); //$NON-NLS-1$ //$NON-NLS-2$
				msg = StringUtils.replaceString(msg, "##", property.getName()); //$NON-NLS-1$
				HTMLHelper
						.displayError(
								aOutput,
								CLASS_NAME,
								"renderMenus", ex, _mstrPage.getAppContext().getMessages().getString("mstrWeb.1167"), msg); //$NON-NLS-1$ //$NON-NLS-2$
				hasError = true;
			} catch (InvocationTargetException ex) {
				Log.logger.logp(Level.SEVERE, CLASS_NAME, "renderMenus", //$NON-NLS-1$
						ex.toString(), ex);
				String msg = StringUtils.replaceString(_mstrPage.getAppContext().getMessages().getString("mstrWeb.3612"), "###", aComponent.getName()); //$NON-NLS-1$ //$NON-NLS-2$
				msg = StringUtils.replaceString(msg, "##", property.getName()); //$NON-NLS-1$
				HTMLHelper
						.displayError(
								aOutput,
								CLASS_NAME,
								"renderMenus", //$NON-NLS-1$
								ex,
								_mstrPage.getAppContext().getMessages().getString("mstrWeb.1167"), //$NON-NLS-1$
								msg + ":\n" + ex.toString()); //$NON-NLS-1$
				hasError = true;
			}
		}

		if (!hasError) {
			if (aIsIframeRequest) {
				// The boolean argument asks for a JSON-mode buffer when the display mode is
				// "json".
				MarkupOutput output = WebBeanFactory.getInstance().newMarkupOutput("json".equals(getDisplayMode())); //$NON-NLS-1$
				// When renderElement returns true, its output is wrapped by renderShell; when it
				// returns false, whatever it wrote is appended without the div or any iframe
				// wrapper.
				if (menu.renderElement(output)) {
					renderShell(aOutput, aComponent.getName(), output, true);
				} else {
					aOutput.append(output);
				}
			} else {
				// A full render wraps the markup in the div shell with the partial-request flag
				// false, so renderComponentOutput just appends it.
				renderShell(aOutput, aComponent.getName(), menu.renderElement(),
						false);
			}
		}

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "renderMenus"); //$NON-NLS-1$
		}
	}

	/**
	 * Copies rendered content into aOutput. Partial requests get it as a JSON fragment or an
	 * iframe output tag; full renders get it appended as is.
	 */
	private void renderComponentOutput(MarkupOutput aOutput, MarkupOutput aContentBuffer,
			String aId, boolean aIsIframeRequest) {
		// Guards against appending a buffer into itself.
		if (aContentBuffer == aOutput) {
			return;
		}

		if (aIsIframeRequest) {
			// Example: id "menu1" yields {id:'menu1',content:'...'}, followed by a trailing comma
			// so several fragments can be concatenated. The id is escaped through appendHtml; the
			// content is appended as is.
			if ("json".equals(getDisplayMode())) {
				aOutput.append("{id:'");
				aOutput.appendHtml(aId);
				aOutput.append("',content:'");
				aOutput.append(aContentBuffer);
				aOutput.append("'},");
			} else {
				Tag tag = getTagsFactory().newTag("iframeOutput"); //$NON-NLS-1$
				tag.setId(aId);
				// An empty buffer adds no child, so the tag renders with only its id.
				if (aContentBuffer.chunkCount() > 0) {
					tag.addChild(aContentBuffer);
				}
				tag.render(aOutput);				
			}

		} else {
			aOutput.append(aContentBuffer);
		}
	}

	/**
	 * Wraps menu markup in a div that carries the component name as its id and iframe="true". It
	 * renders that div into a fresh buffer before passing it on, so the self-append guard in
	 * renderComponentOutput never triggers here.
	 */
	private void renderShell(MarkupOutput aOutput, String aId,
			MarkupOutput aMenuOutput, boolean aIsIframeRequest) {
		MarkupOutput buffer = WebBeanFactory.getInstance().newMarkupOutput();

		Tag tag = TagsFactory.getInstance().newTag("div"); //$NON-NLS-1$
		tag.setId(aId);
		tag.setAttribute("iframe", "true"); //$NON-NLS-1$ //$NON-NLS-2$
		tag.addChild(aMenuOutput);
		tag.render(buffer);

		renderComponentOutput(aOutput, buffer, aId, aIsIframeRequest);
	}

	// Renders a message box dialog together with its client side registration
	private class MessageBoxRenderrer {
		/**
		 * Shared by init and initEditor, so render sets it before calling either of them.
		 */
		String id = "msgBox"; //$NON-NLS-1$

		void render(Object aId, MarkupOutput aBuf) {
			id = aId.toString();
			// An empty id from the caller falls back to the default.
			if( StringUtils.isEmpty(id) ) {
				id = "msgBox"; //$NON-NLS-1$
			}

			Tag div = init();

			// The default id gets the plain box class; any other id gets that class suffixed with
			// a hyphen and the id.
			if (StringUtils.isEmpty(id) || id.equalsIgnoreCase("msgBox")) {	 //$NON-NLS-1$
				div.setCssClass("mstrMsgBox"); //$NON-NLS-1$
			} else {
				div.setCssClass("mstrMsgBox-" + id); //$NON-NLS-1$
			}

			// Order matters: the div exists first, then the editor is configured, filled and
			// rendered into the div's content, and only then does generateContent render the div
			// and add the script.
			Editor editor = initEditor();
			setEditorContents(editor);
			editor.renderElement(div.getContent());

			generateContent(aBuf, div);
		}

		/**
		 * Adds a drag child div whose id is the box id plus "_dg", for example "msgBox_dg". It
		 * then renders the whole div into aBuf and emits the script dependency and the client-side
		 * registration for the div id.
		 */
		void generateContent(MarkupOutput aBuf, Tag aDiv) {
			if (_mstrPage == null) {
				return;
			}

			Tag tag = getTagsFactory().newDivTag();
			tag.setId(aDiv.getId() + "_dg"); //$NON-NLS-1$
			tag.setCssClass("mstrDragRect"); //$NON-NLS-1$

			aDiv.addChild(tag);

			aDiv.render(aBuf);

			ClientSideHelper clientSideHelper = new ClientSideHelper(_mstrPage
					.getAppContext());

			clientSideHelper.addScriptDependency(
					"mstrMsgBoxImpl.js", "mstrMsgBoxImplScript"); //$NON-NLS-1$ //$NON-NLS-2$
			clientSideHelper.generateRegisterBoneJS(aBuf, aDiv.getId());
		}

		Editor initEditor() {
			if (_mstrPage == null) {
				return null;
			}

			Editor editor = GuiElementFactory.getInstance().newEditor(
					_mstrPage.getAppContext());

			// Starts at 47, and appendDisplayFlag adds 16 further down; the subclasses then call
			// setDisplayFlags(37), which replaces both.
			editor.setDisplayFlags(47);

			editor.setWebComponent(_mstrPage);
			editor.setTitle(_mstrPage.getAppContext().getMessages().getString("mstrWeb.3610")); //$NON-NLS-1$

			// All four buttons run the same hide call, which is given this box's id; with the
			// default id the second argument is 'msgBox'.
			String close = "mstrMsgBoxImpl.hideMessage(this, '" + id + "');"; //$NON-NLS-1$ //$NON-NLS-2$
			editor.setOkJS(close);
			editor.setCloseJS(close);
			editor.setCancelJS(close);
			editor.setApplyJS(close);

			editor.setGlobalCss("mstrDialogBone"); //$NON-NLS-1$
			editor.setGlobalContentCss("mstrDialogPane"); //$NON-NLS-1$
			editor.setHelpType("user"); //$NON-NLS-1$
			editor.appendDisplayFlag(16);

			return editor;
		}

		Tag init() {
			Tag div = TagsFactory.getInstance().newDivTag();
			div.setAttribute("ty", "mbx"); //$NON-NLS-1$//$NON-NLS-2$
			div.setAttribute("dg", "1"); //$NON-NLS-1$//$NON-NLS-2$
			// Written as the string from isModal: "true" here, and "false" in both subclasses.
			div.setAttribute("modal", isModal()); //$NON-NLS-1$
			div.setAttribute("scriptclass", "mstrMsgBoxImpl"); //$NON-NLS-1$//$NON-NLS-2$
			div.setId(id);

			return div;
		}

		String isModal() {
			return Boolean.TRUE.toString();
		}

		/**
		 * Builds a one-row table with two cells. The first, top-aligned, holds the icon span; the
		 * second holds the content span. Both spans are empty and identified by id.
		 */
		void setEditorContents(Editor editor) {
			TableTag table = getTagsFactory().newTableTag();

			table.setId("msgTable"); //$NON-NLS-1$

			RowTag row = table.addRow();

			CellTag cell = row.addCell();
			cell.setAttribute("valign", "top"); //$NON-NLS-1$ //$NON-NLS-2$

			Tag span = getTagsFactory().newSpanTag();
			span.setId("msgIcon"); //$NON-NLS-1$
			cell.addChild(span);

			cell = row.addCell();

			span = getTagsFactory().newSpanTag();
			span.setId("msgContent"); //$NON-NLS-1$
			span.setCssClass("msgContent"); //$NON-NLS-1$
			span.setCssClass("mstrMsgBoxMsgContent"); //$NON-NLS-1$
			cell.addChild(span);

			// Must run before editor.renderElement in render, since it fills the editor's contents
			// buffer.
			table.render(editor.getContents());
		}
	}

	/**
	 * A non-modal variant with no body table. It swaps the display flags and sets its own title,
	 * blank button labels, tooltips from the message bundle and hidden focus.
	 */
	private class RecorderRenderrer extends MessageBoxRenderrer {
		String isModal() {
			return Boolean.FALSE.toString();
		}

		/**
		 * Left empty so the editor body stays blank.
		 */
		void setEditorContents(Editor editor) {
		}

		/**
		 * super.initEditor returns null without a page, so this check keeps the setters below from
		 * running on null.
		 */
		Editor initEditor() {
			if (_mstrPage == null) {
				return null;
			}

			// The base call supplies the close scripts for this id and the dialog styling; the
			// flags are then overwritten.
			Editor editor = super.initEditor();

			editor.setDisplayFlags(37);

			editor.setTitle(_mstrPage.getAppContext().getMessages().getString("mstrWeb.4799")); //$NON-NLS-1$

			editor.setOKLabel(""); //$NON-NLS-1$
			editor.setCancelLabel(""); //$NON-NLS-1$
			editor.setOKTooltip(_mstrPage.getAppContext().getMessages().getString("mstrWeb.2397")); //$NON-NLS-1$
			editor.setCancelTooltip(_mstrPage.getAppContext().getMessages().getString("mstrWeb.2399")); //$NON-NLS-1$

			editor.setHideFocus(true);

			return editor;
		}
	}	

	/**
	 * Like the recorder variant, but with an empty title, only an OK tooltip and no hide-focus
	 * setting.
	 */
	private class CtlSubmitRenderrer extends MessageBoxRenderrer {
		String isModal() {
			return Boolean.FALSE.toString();
		}

		void setEditorContents(Editor editor) {
		}

		Editor initEditor() {
			Editor editor = super.initEditor();

			editor.setDisplayFlags(37);

			editor.setTitle(""); //$NON-NLS-1$
			editor.setOKLabel(""); //$NON-NLS-1$
			editor.setCancelLabel(""); //$NON-NLS-1$
			editor.setOKTooltip(_mstrPage.getAppContext().getMessages().getString("mstrWeb.2031")); //$NON-NLS-1$

			return editor;
		}
	}

}
