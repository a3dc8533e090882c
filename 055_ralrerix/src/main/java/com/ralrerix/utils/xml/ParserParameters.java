package com.ralrerix.utils.xml;

import org.xml.sax.EntityResolver;
import org.xml.sax.ErrorHandler;

/**
 * Settings for one DOM parse. By default the parse is neither namespace-aware nor validating, has
 * no entity resolver or error handler, and accepts a DOCTYPE declaration. External entities are
 * never loaded unless the entity resolver supplies them.
 */
public class ParserParameters {
	private boolean isValidating = false;
	private boolean isNamespaceAware = false;
	private boolean allowDTD = true;
	private EntityResolver entityResolver;
	private ErrorHandler errorHandler;

	public ParserParameters() {
	}

	public boolean getIsValidating() {
		return isValidating;
	}

	public void setIsValidating(boolean isValidating) {
		this.isValidating = isValidating;
	}

	public boolean getIsNamespaceAware() {
		return isNamespaceAware;
	}

	public void setIsNamespaceAware(boolean isNamespaceAware) {
		this.isNamespaceAware = isNamespaceAware;
	}

	public boolean getAllowDTD() {
		return allowDTD;
	}

	/**
	 * Whether a document may carry a DOCTYPE declaration; when not, such a document fails to parse.
	 */
	public void setAllowDTD(boolean allowDTD) {
		this.allowDTD = allowDTD;
	}

	public EntityResolver getEntityResolver() {
		return entityResolver;
	}

	public void setEntityResolver(EntityResolver entityResolver) {
		this.entityResolver = entityResolver;
	}

	public ErrorHandler getErrorHandler() {
		return errorHandler;
	}

	public void setErrorHandler(ErrorHandler errorHandler) {
		this.errorHandler = errorHandler;
	}
}
