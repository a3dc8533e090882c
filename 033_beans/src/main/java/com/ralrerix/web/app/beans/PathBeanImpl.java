/*
 * Builds back and forward history pickers from the root component's page history list and exposes
 * the active session's project alias. Each picker is a ShortcutList whose attributes name an
 * openPage command. Each entry carries its own cmdvl jump offset, negative for back and positive
 * for forward. The pickers and the history list are cached in fields after the first successful
 * lookup, and so is the project name once it is non-empty.
 */
package com.ralrerix.web.app.beans;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.web.app.Shortcut;
import com.ralrerix.web.app.ShortcutList;
import com.ralrerix.web.app.utils.HTTPHelper;
import com.ralrerix.web.objects.WebIServerSession;

import java.util.List;

public class PathBeanImpl extends AbstractPersistableAppComponent implements PathBean {

    private static final String CLASS_NAME = "com.ralrerix.web.app.beans.PathBeanImpl";
    
    /**
     * Names of the picker ShortcutList objects and prefix of their elements
     */
    private static final String BACK_PICKER_NAME = "backHistoryPicker";
    private static final String FORWARD_PICKER_NAME = "forwardHistoryPicker";
    private static final String SHORTCUT_ELEMENT = "pkr";
    
    /**
     * Project alias of the active session
     */
    private String _projectName = "";
    
    /**
     * The page history list of the root component
     */
    private PageHistoryList _pageHistoryList = null;
    
    /**
     * Built on the first request that finds a non-empty history and kept afterwards, so later
     * history changes do not show in an existing picker; each stays null while its history is
     * empty.
     */
    private ShortcutList _backPicker = null;
    private ShortcutList _forwardPicker = null;
    
    public ShortcutList getBackPicker() {
        if (_backPicker == null) {
            // getPageHistoryList casts the root to ServletWebComponent, so a root of any other
            // type throws ClassCastException here.
            List historyPages = getPageHistoryList().getBackHistoryPages();
            if (historyPages != null && historyPages.size() > 0)  {
                _backPicker = createPicker(BACK_PICKER_NAME, "-1");
                for (int i = 0; i < historyPages.size(); i++) {
                    // Offsets count away from the current page: with three back pages the entries
                    // are pkr0 with -1, pkr1 with -2 and pkr2 with -3.
                    Shortcut shortcut = createPickerElement(i, (String)historyPages.get(i), -1*(i+1));   
                    // The mouse handlers swap between the plain and hover CSS classes in the
                    // browser.
                    shortcut.getAttributeList().addWebAttribute("class", "mstrPickerItem");
                    shortcut.getAttributeList().addWebAttribute("onmouseover", "this.className='mstrPickerItemHover'");
                    shortcut.getAttributeList().addWebAttribute("onmouseout", "this.className='mstrPickerItem'");
                    _backPicker.put(shortcut);
                }
            }
        }
        // Returns null when there is no back history, and the build is tried again on the next
        // call.
        return _backPicker;
    }

    public ShortcutList getForwardPicker() {
        if (_forwardPicker == null) {
            List historyPages = getPageHistoryList().getForwardHistoryPages();
            if (historyPages != null && historyPages.size() > 0)  {
                _forwardPicker = createPicker(FORWARD_PICKER_NAME, "1");
                for (int i = 0; i < historyPages.size(); i++) {
                    // Forward offsets run 1, 2, 3 and so on, in list order.
                    Shortcut shortcut = createPickerElement(i, (String)historyPages.get(i), i+1);
                    shortcut.getAttributeList().addWebAttribute("class", "mstrPickerItem");
                    shortcut.getAttributeList().addWebAttribute("onmouseover", "this.className='mstrPickerItemHover'");
                    shortcut.getAttributeList().addWebAttribute("onmouseout", "this.className='mstrPickerItem'");
                    _forwardPicker.put(shortcut);
                }                
            }
        }
        return _forwardPicker;
    }
    
    private ShortcutList createPicker(String name, String cmdValue) {
        ShortcutList pickerToCreate = new ShortcutList();
        pickerToCreate.setName(name);
        // Every picker carries the openPage command; its cmdvl depends on the direction, and
        // createPickerElement sets cmdvl again on each entry.
        pickerToCreate.getAttributeList().addWebAttribute("cmdid", "openPage");
        pickerToCreate.getAttributeList().addWebAttribute("cmdvl", cmdValue);
        pickerToCreate.getAttributeList().addWebAttribute("ty", "btng");
        return pickerToCreate;
    }
    
    private Shortcut createPickerElement(int i, String name, int jumpParam) {
        Shortcut shortcut = new Shortcut();
        // Names are the prefix plus the list index, such as pkr0, and the history string becomes
        // the entry's descriptor.
        shortcut.setName(SHORTCUT_ELEMENT + i);
        shortcut.setDescriptor(name);
        shortcut.getAttributeList().addWebAttribute("cmdvl", String.valueOf(jumpParam));
        return shortcut;
        
    }

    public String getProjectName() {
        // An empty alias is not cached, so the lookup repeats on each call until the session
        // yields a non-empty one; with no app context or no active session, the stored value,
        // initially empty, is returned.
        if (StringUtils.isEmpty(_projectName) && getAppContext() != null) {
            WebIServerSession session = getAppContext().getAppSessionManager().getActiveSession();
            if (session != null) {
                _projectName = HTTPHelper.getProjectAlias(session);
            }
        }
        return _projectName;
    }

    private PageHistoryList getPageHistoryList() {
        if (_pageHistoryList == null) {
            _pageHistoryList = ((ServletWebComponent) getRoot()).getPageHistoryList();
        }
        return _pageHistoryList;
    }
}
