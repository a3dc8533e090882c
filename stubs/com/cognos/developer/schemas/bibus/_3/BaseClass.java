package com.cognos.developer.schemas.bibus._3;

/*
 * Stand-in for the class of the same name of the Cognos BI Bus SOAP client (bibus version 3),
 * which cannot be had. Only the members the norrirex driver (jdbc.cognos.CognosClient,
 * CognosCatalog, cognos.DispatcherAuthentication) calls are here.
 */
/**
 * Base of the objects of the content store.
 */
public class BaseClass {

	private StringProp searchPath;

	private TokenProp defaultName;

	private DateTimeProp modificationTime;

	private BaseClassArrayProp parent;

	public BaseClass() {
	}

	public StringProp getSearchPath() {
		return searchPath;
	}

	public void setSearchPath(StringProp searchPath) {
		this.searchPath = searchPath;
	}

	public TokenProp getDefaultName() {
		return defaultName;
	}

	public void setDefaultName(TokenProp defaultName) {
		this.defaultName = defaultName;
	}

	public DateTimeProp getModificationTime() {
		return modificationTime;
	}

	public void setModificationTime(DateTimeProp modificationTime) {
		this.modificationTime = modificationTime;
	}

	public BaseClassArrayProp getParent() {
		return parent;
	}

	public void setParent(BaseClassArrayProp parent) {
		this.parent = parent;
	}
}
