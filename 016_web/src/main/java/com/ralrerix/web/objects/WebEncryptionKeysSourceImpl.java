package com.ralrerix.web.objects;

/**
 * The encryption keys source of one objects factory.
 */
class WebEncryptionKeysSourceImpl implements WebEncryptionKeysSource {

	private final WebObjectsFactory factory;

	WebEncryptionKeysSourceImpl(WebObjectsFactory factory) {
		this.factory = factory;
	}

	public WebObjectsFactory getFactory() {
		return factory;
	}
}
