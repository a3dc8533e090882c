/*
 * Exposes back and forward history pickers and the active project's name.
 */
package com.ralrerix.web.app.beans;

import com.ralrerix.web.app.ShortcutList;

public interface PathBean extends AppComponent {

    ShortcutList getBackPicker();

    ShortcutList getForwardPicker();

    String getProjectName();
}
