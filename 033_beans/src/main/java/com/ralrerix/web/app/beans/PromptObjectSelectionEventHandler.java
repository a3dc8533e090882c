/*
 * Turns request events into edits of an object selection bean's pending selection. processRequest
 * stores the event in _event and sends it by ID to replace, add, remove or cancel. Each handler
 * reads its arguments from that stored event, so it works only after processRequest has set it.
 * Objects arrive as tokens split by the U+001F character, each an ID and a type joined by "~" with
 * an optional display name, and are resolved through the bean's object source.
 */
package com.ralrerix.web.app.beans;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.web.beans.RequestKeys;
import com.ralrerix.web.beans.WebComponent;
import com.ralrerix.web.beans.WebEvent;
import com.ralrerix.web.beans.WebException;
import com.ralrerix.web.objects.WebFolder;
import com.ralrerix.web.objects.WebObjectInfo;
import com.ralrerix.web.objects.WebObjectSource;
import com.ralrerix.web.objects.WebObjectsException;

class PromptObjectSelectionEventHandler extends AbstractAppComponentEventHandler implements EnumObjectSelectionBeanEvents {

	private WebEvent _event = null;
	private ObjectSelectionBean _osb = null;

	public PromptObjectSelectionEventHandler() {
		super();
		setHandlerType(94);
	}

	@Override
	public boolean processRequest(RequestKeys requestKeys) throws WebException {
		_event = getWebEvent(requestKeys);
		boolean rc = false;

		// A request with no event returns false, and IDs not handled here go to the superclass.
		if (_event != null) {
			switch (_event.getID()) {
			case 94001:
				rc = handleUpdateSelections();
				break;
			case 94002:
				rc = handleCancelSelector();
				break;
			case 94003:
				rc = handleAddSelections();
				break;
			case 94004:
				rc = handleRemoveSelections();
				break;
			default:
				rc = super.handleRequest(requestKeys);
				break;
			}
		}

		return rc;
	}

	/**
	 * Any non-null argument, even an empty string, first clears the selection, so sending an empty
	 * value removes everything. For "abc~7~Sales", object abc of type 7 is looked up and shown as
	 * Sales. Tokens with another number of parts, and objects that cannot be found, are skipped.
	 */
	private boolean handleUpdateSelections() throws WebException {
		WebFolder selections = _osb.getCurrentSelections();
		String data = _event.getArgumentValue(94001);
		if (data != null) {
			// overwrite current selection
			selections.clear();
				if (StringUtils.isNotEmpty(data)) {
				String tokens[] = StringUtils.split(data, "\u001f");
				WebObjectSource source = ((PromptObjectSelectionBeanImpl)_osb).getFactory().getObjectSource();
				for (int i = 0; i < tokens.length; ++i) {
					String toks[] = StringUtils.split(tokens[i], "~");
					if (toks.length == 2 || toks.length == 3) {
						try {
							WebObjectInfo info = source.getObject(toks[0], Integer.parseInt(toks[1]));
							if (toks.length == 3)
								info.setDisplayName(toks[2]);
							selections.add(info);
						} catch (WebObjectsException e) {
						}
					}
				}
			}
		}
		// Only when this argument is "1" are the changes written to the prompt and the selector
		// closed. Otherwise the edited selection stays pending.
		if ("1".equals(_event.getArgumentValue(94002))) {
			_osb.acceptChanges();
			_osb.setIsOpen(false);
		}
		return true;
	}


	/**
	 * adds selections into the current selection pool.  it does NOT replace the selection pool.
	 */
	private boolean handleAddSelections() throws WebException {
		// Uses the same token format as handleUpdateSelections but does not clear first, so each
		// resolved object is added after the existing ones.
		WebFolder selections = _osb.getCurrentSelections();
		String data = _event.getArgumentValue(94001);
		if (data != null && StringUtils.isNotEmpty(data)) {
			String tokens[] = StringUtils.split(data, "\u001f");
			WebObjectSource source = ((PromptObjectSelectionBeanImpl) _osb) .getFactory().getObjectSource();
			for (int i = 0; i < tokens.length; ++i) {
				String toks[] = StringUtils.split(tokens[i], "~");
				if (toks.length == 2 || toks.length == 3) {
					try {
						WebObjectInfo info = source.getObject(toks[0],
								Integer.parseInt(toks[1]));
						if (toks.length == 3)
							info.setDisplayName(toks[2]);
						selections.add(info);
					} catch (WebObjectsException e) {
					}
				}
			}
		}
		return true;
	}

	/**
	 * A token needs at least an ID and a type, and anything after the second part is ignored. The
	 * object is looked up again, and that result is what gets passed to remove.
	 */
	private boolean handleRemoveSelections() throws WebException {
		WebFolder selections = _osb.getCurrentSelections();
		String data = _event.getArgumentValue(94001);
		if (data != null && StringUtils.isNotEmpty(data)) {
			String tokens[] = StringUtils.split(data, "\u001f");
			WebObjectSource source = ((PromptObjectSelectionBeanImpl) _osb) .getFactory().getObjectSource();
			for (int i = 0; i < tokens.length; ++i) {
				String toks[] = StringUtils.split(tokens[i], "~");
				if (toks.length >= 2) {
					try {
						WebObjectInfo info = source.getObject(toks[0],
								Integer.parseInt(toks[1]));
						selections.remove(info);
					} catch (WebObjectsException e) {
					}
				}
			}
		}
		return true;
	}

	/**
	 * Drops the pending edit through resetChanges and closes the selector, leaving the prompt
	 * unchanged.
	 */
	private boolean handleCancelSelector() {
		_osb.resetChanges();
		_osb.setIsOpen(false);
		return true;
	}

	/**
	 * Caches the component as the ObjectSelectionBean every handler works on. The cast throws a
	 * ClassCastException if another component type is set.
	 */
	@Override
	public void setWebComponent(WebComponent appComp) {
		super.setWebComponent(appComp);
		_osb = (ObjectSelectionBean) appComp;
	}

	public Class getSupportedWebComponentType() {
		return ObjectSelectionBean.class;
	}
}
