package com.ralrerix.web.tags;

import com.ralrerix.utils.LocalizableMessage;
import com.ralrerix.utils.MSTRCheckedException;

import java.util.Locale;

/**
 * Thrown to indicate that the list is empty.
 */
public class EmptyListException extends MSTRCheckedException {

	/**
	 * Constructor for EmptyListException
	 * @param errMsg the error message
	 */
	public EmptyListException(LocalizableMessage errMsg) {
	   super(errMsg);
   }

	/**
	 * Constructor for EmptyListException
	 * @param errMsg the error message
	 * @param rootCause the cause of the exception
	 */
	 public EmptyListException(LocalizableMessage errMsg, Throwable rootCause)
		 {
			 super(errMsg, rootCause);
		 } 

	/**
	 * Constructor for EmptyListException
	 * @param id
	 *			The error message id.
	 * @param params
	 *			The parameters of the error message.
	 * @param  locale 
	 *			The locale of the error message.
	 */
	@Deprecated
    public EmptyListException(int id, Object[] params, Locale locale) {
        super(id, params, locale);
    }

	/**
	 * Constructor for EmptyListException
	 * @param id
	 *			The error message id.
	 * @param params
	 *			The parameters of the error message.
	 * @param root
	 *			The exception causes current exception
	 * @param  locale 
	 *			The locale of the error message.
	 */
	@Deprecated
    public EmptyListException(int id, Object[] params, Throwable root, Locale locale) {
        super(id, params, root, locale);
    }

	/**
     * Constructs an EmptyListException with no detail message.
     */
    public EmptyListException() {
        super();
    }

    /**
     * Constructs an EmptyListException with the specified detail message.
     * @param   s   the detail message.
     */
    public EmptyListException(String s) {
        super(s);
    }

	/**
     * Constructs an EmptyListException with the specified cause.
     * @param   rootCause   the cause of the exception
     */
    public EmptyListException(Throwable rootCause) {
    	super(rootCause);
    }

	/**
	 * Passes 0 as the message id, so only the plain text message and the cause are carried.
	 */
	public EmptyListException(String s, Throwable rootCause) {
        super(s, 0, rootCause);
    }
}
