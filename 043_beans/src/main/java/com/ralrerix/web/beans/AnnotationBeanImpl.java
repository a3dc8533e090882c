package com.ralrerix.web.beans;

import com.ralrerix.utils.FormatUtils;
import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.localization.LocaleInfo;
import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.serialization.FlatStateSerializer;
import com.ralrerix.utils.serialization.FlatStateTokenizer;
import com.ralrerix.utils.serialization.XMLStateSerializer;
import com.ralrerix.utils.xml.AbstractHandler;
import com.ralrerix.web.objects.WebAnnotatable;
import com.ralrerix.web.objects.WebObjectInfo;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebObjectsFactory;

import java.util.Date;
import java.util.Locale;

import org.w3c.dom.Document;

/**
 * Implementation of the bean for annotating objects.
 * 
 */
class AnnotationBeanImpl extends AbstractWebBean implements AnnotationBean {

	private static final String CLASSNAME = "com.ralrerix.web.beans.AnnotationBeanImpl";

	private String _annotation;
	private WebObjectInfo _target;
	/**
	 * True until the annotation has been read from the current target; reset whenever the target
	 * changes so the cached text is refreshed.
	 */
	private boolean _isStale = true;
	private int _mode = 1;

	/**
	 * Stored annotations are cut to this many chars; in append mode the oldest text is kept and
	 * the newest is lost.
	 */
	private static int MAX_ANNOTATION_LENGTH = 65535;

	AnnotationBeanImpl() {
		_annotation = "";

	}

	/**
	 * Returns the recognized <code>Annotation</code> Strings associated with
	 * the target object
	 * 
	 * @return Annotation string
	 */
	public String getAnnotations() throws WebBeanException {
		if (_isStale) {
			_annotation = getAnnotatable().getAnnotation();
			_isStale = false;
		}

		// Callers always get a non-null string, even when the target has no annotation.
		return _annotation == null ? "" : _annotation;
	}

	/**
	 * If the target has annotation.
	 */
	public boolean hasAnnotations() throws WebBeanException {
		String annotation = getAnnotations();
		return StringUtils.isNotEmpty(annotation);
	}

	/**
	 * Update annotation to the target. This will overwrite the existing
	 * annotation of the target object.
	 */
	public void updateAnnotation(String text) throws WebBeanException {

		if (_target != null) {

			setAnnotationInternal(text);
		}
	}

	/**
	 * Sets the annotation stored to the input of caller.
	 * 
	 * @param text
	 *            the annotation sets
	 * @throws WebBeanException
	 */
	private void setAnnotationInternal(String text) throws WebBeanException {

		// Throws NullPointerException on null text; callers pass concatenated strings, which are
		// never null.
		if (text.length() > MAX_ANNOTATION_LENGTH) {
			text = text.substring(0, MAX_ANNOTATION_LENGTH);
		}

		// The cache is updated before the write, so if setAnnotation fails the cache holds text
		// that was not saved.
		this._annotation = text;

		try {

			WebAnnotatable ann = getAnnotatable();
			ann.setAnnotation(text);
		} catch (WebObjectsException e) {

			throw new WebBeanException(e);
		}
	}

	/**
	 * Append annotation to the target. The newly added text is placed after
	 * the existing annotation.
	 */
	public void appendAnnotation(String text) throws WebBeanException {
		if (_target != null) {

			// load the existing annotation of the target if it is stale
			getAnnotations();

			this._annotation = (this._annotation == null ? text : this._annotation + text);

			setAnnotationInternal(_annotation);
		}
	}

	/**
	 * Set the target that requires annotation. Only certain object types are
	 * supported.
	 */
	public void setTarget(WebObjectInfo obj) {

		// Unsupported types throw; a null obj throws NullPointerException. The previous target is
		// kept on failure.
		if (isSupportedType(obj.getType())) {
			_target = obj;
			_isStale = true;
		} else {

			// throw exception
			throw new UnsupportedOperationException("This feature is not supported for object type: "
					+ obj.getType());
		}
	}

	/**
	 * If the given object type is supported.
	 * 
	 * @param type
	 * @return
	 */
	private boolean isSupportedType(int type) {
		// Only types 3, 16, 41 and 55 may be annotated; every other type is refused.
		switch (type) {
		case 3:
		case 16:
		case 41:
		case 55:
			return true;
		}
		return false;
	}

	/**
	 * Checks that the target supports annotation. i.e. implements the
	 * WebAnnotatable interface
	 * 
	 * @return a WebAnnotatable interface to the target
	 */
	private WebAnnotatable getAnnotatable() {
		if (_target instanceof WebAnnotatable) {
			return (WebAnnotatable) _target;
		}
		// Also reached when _target is null, and then throws NullPointerException instead.
		throw new UnsupportedOperationException(
				"This feature is not supported for object type: " + _target.getType());
	}
	
	/**
	 * Return the target of the annotation bean
	 */
	public WebObjectInfo getTarget() throws WebBeanException {
		
		if (_target == null) {
			
			// Falls back to the object of a ResultSetBean target bean; the result stays null for
			// any other target bean.
			this.getTargetFromResultSetBean();
		}
		return this._target;
	}
	
	/**
	 * Takes the target from the target bean when that bean is a
	 * ResultSetBean.
	 * 
	 * @throws WebBeanException
	 */
	private void getTargetFromResultSetBean() throws WebBeanException {
		WebComponent comp = this.getTargetBean();
		if (comp != null && comp instanceof ResultSetBean) {

			ResultSetBean rs = (ResultSetBean) comp;
			_target = rs.getObjectInfo();
		}
	}

	/**
	 * Returns the view mode of the annotation bean.
	 * 
	 * @return the view mode of the annotation bean.
	 */
	public int getMode() {

		return _mode;
	}

	/**
	 * Sets the view mode of the annotation bean.
	 */
	public void setMode(int mode) {
		_mode = mode;
	}

	/**
	 * Creates the default event handler for AnnotationBeans
	 * 
	 * @return an AnnotationBeanEventHandler
	 */
	@Override
	protected WebEventHandler newDefaultEventHandler() {

		return new AnnotationBeanEventHandler();
	}

	@Override
	protected void doCollectData() throws WebBeanException {

		getAnnotations();
		setXMLStatus(3);
	}

	/**
	 * Saves or Restores the state of this bean using Flat State.
	 * 
	 * @param ss
	 *            the flat saver
	 * @param escape
	 *            unused
	 * @param st
	 *            the flat loader
	 */
	@Override
	protected void doFlatState(FlatStateSerializer ss, int escape, FlatStateTokenizer st) {

		// A non-null tokenizer means restore; the read order (id, type, mode) must match the write
		// order below.
		boolean loading = (st != null);
		try {
			if (loading) {
				String id = st.nextStr();
				int type = st.nextInt();
				WebObjectsFactory factory = this.getFactory();
				WebObjectInfo target = factory.getObjectSource().getObject(id, type);

				_target = target;
				_mode = st.nextInt();
			} else {
				// Saving requires a target; a null target throws NullPointerException, which is
				// not caught here.
				ss.addStr(_target.getID());
				ss.addInt(_target.getType());
				ss.addInt(_mode);
			}
		} catch (WebObjectsException e) {
			Log.logger.logp(Level.WARNING, CLASSNAME, "doFlatState",
					"Error while saving or restoring flat state: " + e.getLocalizedMessage());
		}
	}

	/**
	 * Get the WebObjectsFactory.
	 * 
	 * @return a factory associated with the session info
	 */
	private WebObjectsFactory getFactory() {

		return this.getSessionInfo().getFactory();
	}

	/**
	 * Saves the state of this bean using XML state.
	 */
	@Override
	protected void saveXMLState(XMLStateSerializer out, int escape) {

		throw new UnsupportedOperationException("XML state format is not supported in " + CLASSNAME);
	}

	@Override
	protected AbstractHandler getStateHandler() {
		return null;
	}

	@Override
	public int getType() {
		return 0;
	}

	public Document getDocument() throws WebBeanException {

		return null;
	}

	
	
	/**
	 * The user name and timestamp prefixed the annotation.
	 * 
	 * @param locale
	 * @return
	 */
	public String getPrefix(String locale) {

		StringBuilder prefix = new StringBuilder();
		try {
			//user name
			prefix.append(this.getSessionInfo().getUserInfo().getName());
			prefix.append(" ");
		} catch (WebObjectsException e) {
			Log.logger.logp(Level.SEVERE, CLASSNAME, "getPrefix", "Can't find the user name", e);			
		}
		//time stamp
		getCreationTime(prefix, locale);

		return prefix.toString();
	}

	public String getPostfix(boolean addLine) {

		return addLine ? "\r\n---\r\n" : "\r\n";
	}

	private void getCreationTime(StringBuilder construct, String locale) {

		// With no language id the prefix carries no timestamp; a non-numeric id throws
		// NumberFormatException from getLocale.
		if (StringUtils.isNotEmpty(locale)) {
			construct.append(" ");
			String timeStamp = FormatUtils.displayDateTime(new Date(), getLocale(locale));
			// E.g. user "jdoe" gives "jdoe  <date time>: " before the annotation text; the two
			// spaces come from both appends.
			construct.append(timeStamp + ": ");
		}
	}
	
	/**
	 * get the locale from the langID
	 * @param langID
	 * @return
	 */
	private Locale getLocale(String langID) {
		int langid = Integer.parseInt(langID);
		
		return LocaleInfo.getInstance(langid).getLocale();
	}

}
