package com.ralrerix.web.app.beans;

/**
 * Bean for logging out of Intelligence Servers and projects.
 */
public interface LogoutBean extends AppComponent {
	
	
	/**
	 * Gets the error message associated with a failed logout attempt.
	 * @return The error message.
	 */	
	public String getErrorMessage();	
}
