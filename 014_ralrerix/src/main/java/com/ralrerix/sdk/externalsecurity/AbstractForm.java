package com.ralrerix.sdk.externalsecurity;

import javax.servlet.http.HttpServletRequest;

/**
 * The <code>AbstractForm</code> class represents a form used to perform custom login and 
 * custom logout. It stores the form submitted for Intelligence Server login and provide methods 
 * to generate the input fields for a form. 
 * 
 */
public abstract class AbstractForm {
	
    /**
     * The request carrying the form parameters
     */
	protected HttpServletRequest _request;
	
	private String _errMsg = null;
	
    /**
     * Creates an instance of <code>AbstractForm</code> class. 
     * 
     * @param request The HTTP request. It contains user login information, 
     *                Intelligence Server login information, and the original 
     *                URL of the request if the user has not logged in yet. 
     */
	protected AbstractForm(HttpServletRequest request) {
		this._request = request;
		//the form is processed for each kind of form(custom login form and after-logout from)
		processForm();
	}
	
    /**
     * Gets the error message in the form.
     * 
     * @return The form's error message. If the login was successful, the returned 
     *         value is null.
     */
	public String getErrorMsg(){
		return _errMsg;
	}
	
	public boolean hasErrorMsg() {
		return _errMsg != null;
	}
	
    /**
     * Builds an input field for a parameter that will be passed to the custom login.
     * 
     * @param type The input field type.
     * @param name The name of the parameter. 
     * @return The HTML input element, filled with the parameter's current value. 
     *         Notice that the value and name of parameter are case-sensitive. 
     */
	public String buildVisibleField(String type, String name) {
		return buildInputElement(type, name, name, getParam(name));
	}
	
    /**
     * Builds an input field of the given size for a parameter that will be passed 
     * to the custom login.
     * 
     * @param type Defines the type of field. It can be hidden, text, or password. 
     * @param name Parameter name.
     * @param size Length of field.
     * @return The HTML input element, filled with the parameter's current value.
     */
	public String buildVisibleField(String type, String name, int size) {
		return buildInputElement(type, name, name, getParam(name), size);
	}
	
    /**
     * Sets the error message.
     * 
     * @param msg Error message.
     */
	protected void setErrorMsg(String msg) {
		this._errMsg = msg;
	}

    /**
     * Handles the form display and processing.
     */
	protected abstract void processForm();
	
    /**
     * Returns the value of a query parameter.
     * 
     * @param name The name of the parameter.
     * @return The value of the parameter is returned as a string. If the 
     *         parameter does not exist, the method returns an empty string.
     */
	protected String getParam(String name) {
		String value = this._request.getParameter(name);
		if (value == null) {
			value = "";
		}
		return value;
	}

    /**
     * Returns a hidden input element that carries the request's value of the 
     * named parameter.
     * 
     * @param name Parameter name. 
     * @return The hidden input element.
     */
	protected String buildHiddenField(String name){
		return buildInputElement("hidden", name, name, getParam(name));
	}
	
    /**
     * Builds the opening tag of a select element for a drop-down list box.
     * 
     * @param id Value specifying the id of the element within the scope of the page.
     * @param name Name of the element. The name is used to reference elements in a script
     *             and is passed to the server.
     * @param size Value specifying the number of visible options. When size is specified, 
     *             the select element is displayed as a list box.
     * @param onChange Client-side onchange event script.
     * @return HTML string that opens the drop-down list box.
     */
	protected String generateSelect(String id, String name, String onChange, int size){
		StringBuffer buff = new StringBuffer();
		buff.append("<select");
		if (id != null){
			buff.append(" id=").append(id);
		}
		if(name != null){
			buff.append(" name=").append(name);
		}
		if (onChange != null){
			buff.append(" onchange=").append(onChange);
		}
		if (size > 0){
			buff.append(" size=").append(size);
		}
		buff.append(">\n");
		
		return buff.toString();
	}
	
	/**
	 * Builds an option element of a drop-down list. 
	 *
	 * @param value Value of the option.
	 * @param text Text that will be displayed in the drop-down list.
	 * @param isSelect Indicates whether the option is selected. You can use 
	 *                 this property to mark one of the options as the default 
	 *                 selection.  
	 * @return The HTML string of the option element.
	 */
	protected String generateOption(String value, String text, boolean isSelect){
		StringBuffer buff = new StringBuffer();
		buff.append("\t<option ");
		if (isSelect){
			buff.append("selected ");
		}
		buff.append("value=\"").append(value).append("\">");
        buff.append(text);
		buff.append("</option>\n");
		
		return buff.toString();
	}
	
//	 -------------------------------------------------- Private Methods
	
	private String buildInputElement(String type, String name, String id, String value){
		return buildInputElement(type, name, id, value, 0);
	}
	
	private String buildInputElement(String type, String name, String id, String value, int size) {
		StringBuffer buff = new StringBuffer();
		buff.append("<input type=");
		buff.append(type);
        if (name != null && !name.equals("")) {
			buff.append(" name=");
			buff.append(name);
		}
		if(id != null && !id.equals("")){
			buff.append(" id=");
			buff.append(id);
		}
        if(size>0){
			buff.append(" size=");
			buff.append(size);
		}
        if (value != null && !value.equals("")) {
			buff.append(" value=\"");
			buff.append(escapeAttribute(value));
			buff.append("\"");
		}
        buff.append(">");
		
		return buff.toString();
	}

	// Escapes request-supplied text so it stays inside the quoted attribute
	private static String escapeAttribute(String value) {
		return value.replace("&", "&amp;")
				.replace("\"", "&quot;")
				.replace("'", "&#39;")
				.replace("<", "&lt;")
				.replace(">", "&gt;");
	}
}
