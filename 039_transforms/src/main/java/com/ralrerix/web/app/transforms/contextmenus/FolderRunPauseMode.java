package com.ralrerix.web.app.transforms.contextmenus;

import com.ralrerix.web.app.Shortcut;
import com.ralrerix.web.app.transforms.TransformContext;
import com.ralrerix.web.objects.WebObjectInfo;
import com.ralrerix.web.objects.WebViewMediaSettings;

public class FolderRunPauseMode extends FolderSimpleAction
{
    public FolderRunPauseMode(Shortcut _shortcut)
    {
        super(_shortcut);
    }

    @Override
    protected boolean isActionEnabled(TransformContext a_tc)
    {
        // Without object info for the selection there is nothing to test, so the action is
        // reported as disabled instead of failing later.
        WebObjectInfo _info = getObjectInfo(a_tc);
        if (_info == null) return false;

        return isObjectRunableinPauseMode(_info);
    }
    
    private boolean isObjectRunableinPauseMode(WebObjectInfo _info)
    {
        // Only objects of type 55 whose granted access has bit 0x40 set qualify
        if (_info.getType() == 55)
        {
            if ((_info.getAccessGranted() & 0x40) > 0)
            {
                WebViewMediaSettings _viewMediaSetting = _info.getViewMediaSettings();
                // Objects without view media settings cannot offer any view mode, so they never
                // qualify.
                if (_viewMediaSetting != null)
                {
                    // At least one of the view modes in mask 0x2800 must be available
                    if ((_viewMediaSetting.getAvailableModes() & 0x2800) > 0)
                    {
                        return true;
                    } 
                }
            } 
        }
        // Any unmet condition falls through to here, leaving the action disabled.
        return false;
    }
}
