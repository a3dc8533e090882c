package com.ralrerix.web.objects;

/**
 * The source of the encryption keys of the server, one per objects factory
 * ({@link WebObjectsFactory#getEncryptionKeysSource()}).
 */
public interface WebEncryptionKeysSource {

    public WebObjectsFactory getFactory();
}
