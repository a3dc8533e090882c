package com.ralrerix.web.objects;

/**
 * A shortcut to a personal view of a dossier (type 73).
 */
public interface WebDossierPersonalViewShortcut extends WebObjectInfo {
}
