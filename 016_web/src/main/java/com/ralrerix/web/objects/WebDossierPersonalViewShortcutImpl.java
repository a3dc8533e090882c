package com.ralrerix.web.objects;

/**
 * A shortcut to a personal view of a dossier (type 73).
 */
public class WebDossierPersonalViewShortcutImpl extends WebObjectInfoImpl implements WebDossierPersonalViewShortcut {

	/* package */ WebDossierPersonalViewShortcutImpl(WebObjectsFactory factory) {
		super(factory, 73);
	}

	/* package */ WebDossierPersonalViewShortcutImpl(WebObjectsFactory factory, String dssID) {
		super(factory, dssID, 73);
	}
}
