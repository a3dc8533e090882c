package com.ralrerix.web.beans;

import com.ralrerix.utils.log.Level;
import com.ralrerix.web.objects.WebObjectInfo;
import com.ralrerix.web.objects.WebObjectSource;
import com.ralrerix.web.objects.WebObjectsException;

/**
 * Contains the event, and the handler for action, that is triggered, or needs
 * to be handled by the AnnotationBean.
 * 
 */
class AnnotationBeanEventHandler extends SysEventHandler implements EnumAnnotationBeanEvents {
	private static final String CLASS_NAME = "com.ralrerix.web.beans.AnnotationBeanEventHandler";
	private AnnotationBean _ab = null;

	/**
	 * Constructor. Creates an AnnotationBeanEventHandler.
	 */
	AnnotationBeanEventHandler() {
		this.setHandlerType(4109);
	}

	/**
	 * Performs the action indicated by the active WebEvent in the given
	 * RequestKeys object.
	 * 
	 * @param keys
	 *            the request keys for the action
	 */
	@Override
	public boolean processRequest(RequestKeys keys) throws com.ralrerix.web.beans.WebException {
		// A null bean is not rejected here; each handler returns false instead, while unknown
		// events go to the superclass.
		_ab = (AnnotationBean) this.getWebComponent();

		WebEvent webEvent = getWebEvent(keys);

		if (webEvent == null) {

			return false;
		}

		int eid = webEvent.getID();

		try {
			switch (eid) {
			case 4109001:

				return handleSetTarget(webEvent);
			case 4109002:

				return handleSetMode(webEvent);
			case 4109003:

				return handleSetAnnotation(webEvent);
			default:

				return super.processRequest(keys);
			}
		} catch (Exception e) {
			Log.logger.logp(Level.SEVERE, CLASS_NAME, "processRequest", e.getMessage(), e);
			throw new WebException(e);
		}
	}

	/**
	 * Handles the SetMode event.
	 * 
	 * @param webEvent
	 * @throws WebException
	 */
	private boolean handleSetMode(WebEvent webEvent) throws WebException {
		if (_ab == null) {

			return false;
		}
		String modeStr = webEvent.getArgumentValue(4109003);
		try {
			// A missing mode argument reaches parseInt as null and is reported as WebException
			// like any other unparseable value.
			int mode = Integer.parseInt(modeStr);
			_ab.setMode(mode);

			return true;
		} catch (NumberFormatException e) {

			throw new WebException(e);
		}
	}

	/**
	 * Handles the AddAnnotation event.
	 * 
	 * @param webEvent
	 * @throws WebException
	 * @throws WebBeanException
	 */
	private boolean handleSetAnnotation(WebEvent webEvent) throws WebException, WebBeanException {
		if (_ab == null) {

			return false;
		}

		// make sure the target are set before adding any annotation
		if (_ab.getTarget() == null) {

			throw new WebException("Please set the target of the annotation bean before adding an annotation");
		}

		String annotation = webEvent.getArgumentValue(4109004);
		if (annotation != null) {
			// Argument 4109005 set to "1" (case-insensitive) appends a new entry headed by user
			// and timestamp and closed with a separator line; otherwise the text replaces the
			// whole annotation, ending with a line break only.
			if ("1".equalsIgnoreCase(webEvent.getArgumentValue(4109005))) {

				annotation = _ab.getPrefix(webEvent.getArgumentValue(4109006)) + annotation
						+ _ab.getPostfix(true);
				_ab.appendAnnotation(annotation);
			} else {
				annotation += _ab.getPostfix(false);
				_ab.updateAnnotation(annotation);
			}
		}

		return true;
	}

	/**
	 * Sets the target the AnnotationBean will add to, update, or delete
	 * annotation from.
	 * 
	 * @param webEvent
	 * @throws WebException
	 * @throws WebObjectsException
	 */
	private boolean handleSetTarget(WebEvent webEvent) throws WebException, WebObjectsException {
		if (_ab == null) {

			return false;
		}

		// The target type must parse as an int; an invalid type becomes WebException before any
		// lookup is made.
		String targetID = webEvent.getArgumentValue(4109001);
		String targetType = webEvent.getArgumentValue(4109002);
		int objType;
		try {
			objType = Integer.parseInt(targetType);
		} catch (NumberFormatException e) {

			throw new WebException(e);
		}

		WebObjectSource source = this.getObjectSource();

		WebObjectInfo target = source.getObject(targetID, objType);

		_ab.setTarget(target);

		return true;
	}

	private WebObjectSource getObjectSource() {
		return _ab.getSessionInfo().getFactory().getObjectSource();
	}
}
