package com.ralrerix.web.tags;

/**
 * OnExceptionTagImpl is the implementation of {@link OnExceptionTag}.
 * 
 */
class OnExceptionTagImpl extends ValuefulTagImpl implements OnExceptionTag {
	
	/**
	 * The tag name is the only thing set here; all behaviour comes from ValuefulTagImpl.
	 */
	public OnExceptionTagImpl() {
		super(TAG_NAME_ONEXCEPTION);
	}
}
