/*
 * Gives prompt app beans their shared helpers and a baseline style controller. Display units are
 * mapped to a dimension attribute, and lock state is read from that attribute. Boolean and integer
 * preferences come from the app context and fall back when the context, the preferences or the
 * value is missing. Shortcuts resolve to their target, and units are turned into a "~"-joined key
 * or checked against a unit list. The default controller supports search and incremental fetch,
 * and data collection does nothing until a subclass overrides it.
 */
package com.ralrerix.web.app.beans;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.beans.PromptBean;
import com.ralrerix.web.beans.WebBeanException;
import com.ralrerix.web.objects.WebAttribute;
import com.ralrerix.web.objects.WebDimensionAttribute;
import com.ralrerix.web.objects.WebDisplayUnit;
import com.ralrerix.web.objects.WebDisplayUnits;
import com.ralrerix.web.objects.WebObjectInfo;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebShortcut;

class PromptAppBeanImpl extends AbstractPromptAppBeanImpl
{
    private static final String CLASS_NAME = "com.ralrerix.web.app.beans.PromptAppBeanImpl";

    public PromptAppBeanImpl(PromptBean pb)
    {
        super(pb);
    }

    /**
     * A dimension attribute is returned as it is, and a plain attribute is asked for its own. Any
     * other unit type, or a failed lookup, yields null, and a failed lookup is only logged as a
     * warning, so callers must handle null.
     */
    WebDimensionAttribute getDimensionAttribute(WebDisplayUnit wdu)
    {
        WebDimensionAttribute dim = null;
        if(wdu instanceof WebDimensionAttribute)
        {
            dim = (WebDimensionAttribute)wdu;
        }
        else if(wdu instanceof WebAttribute)
        {
            WebAttribute att = ((WebAttribute)wdu);
            try
            {
                dim = att.getDimensionAttribute();
            }
            catch(WebObjectsException wae)
            {
                Log.logger.logp(Level.WARNING, CLASS_NAME, "getDimensionAttribute", wae.getMessage());
            }
        }
        return dim;
    }

    
    /**
     * Depends on getDimensionAttribute, so a unit with no dimension attribute, or one whose lookup
     * failed, is reported as not locked.
     */
    boolean isLocked(WebDisplayUnit wdu)
    {
        // The level check keeps the argument array from being built when FINE tracing is off.
        if(Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.entering(CLASS_NAME, "isLocked", new Object[] { wdu });
        }
        int lockType = 0;
        boolean result = false;
        
        WebDimensionAttribute dim = getDimensionAttribute(wdu);
        if(dim != null)
        {
            lockType = dim.getLockType();
            // only lock types 2 and 3 count as locked
            if(lockType == 2 ||
            		lockType == 3)
            {
                result = true;
            }
        }
        if(Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.exiting(CLASS_NAME, "isLocked", String.valueOf(result));
        }
        return result;
    }
    
    /**
     * Gives true only when the value equals "1" or "true", ignoring case. A missing context,
     * missing preferences, a null value or any other text gives false.
     */
    protected boolean getBooleanPreferenceValue(String pref)
    {
        boolean result = false;
        if (getAppContext() != null && getAppContext().getPreferences() != null)
        {
            String prefValue = getAppContext().getPreferences().getValue(pref);
            result = "1".equalsIgnoreCase(prefValue) || "true".equalsIgnoreCase(prefValue) || "1".equalsIgnoreCase(prefValue);
        }
        return result;
    }
    
    /**
     * An empty value or one Integer.parseInt rejects keeps defaultValue. For example, "abc" or "
     * 5" with a leading space throws NumberFormatException, which is swallowed, so the default
     * comes back.
     */
    protected int getIntPreferenceValue(String pref, int defaultValue)
    {
        int result = defaultValue;
        if (getAppContext() != null && getAppContext().getPreferences() != null)
        {
            String prefValue = getAppContext().getPreferences().getValue(pref);
            if (StringUtils.isNotEmpty(prefValue))
            {
                try
                {
                    result = Integer.parseInt(prefValue);
                }
                catch (NumberFormatException e)
                {
                }
            }
        }
        return result;
    }

    /**
     * Only a shortcut that is also object info and has a non-null target is replaced. Otherwise
     * the unit passed in is returned unchanged.
     */
    protected WebDisplayUnit resolveShortCut(WebDisplayUnit wdu)
    {
        WebDisplayUnit target = wdu;
        if(wdu.isObjectInfo() && wdu instanceof WebShortcut)
        {
            WebObjectInfo woi = ((WebShortcut)wdu).getTarget();
            if( woi != null)
            {
                target = woi;
            }        
        }
        return target;
    }
    
    /**
     * Builds a key from ID, unit type and display name, so ID "A1", type 12 and name "Region" give
     * "A1~12~Region".
     */
    protected String getDisplayUnitValue(WebDisplayUnit wdu)
    {
        return wdu.getID() + "~" + wdu.getDisplayUnitType() + "~" + wdu.getDisplayName();
    }    
    
    protected boolean isUnitInList(WebDisplayUnit wdu, WebDisplayUnits wdus)
    {
        // A null list counts as not containing the unit, and membership otherwise follows
        // containsObject.
        if(wdus != null && wdus.containsObject(wdu))
        {
            return true;
        }
        return false;
    }
    
    
    /**
     * Baseline controller that subclasses override one method at a time. The data collection hooks
     * do nothing, the answer is never complex, search and incremental fetch are allowed, and no
     * none option is offered.
     */
    static class DefaultStyleController implements PromptAppBean.StyleController
    {
        public void preCollectData(){}
        public void postCollectData(){}
        public boolean isAnswerComplex() { return false; };
        public boolean canSupportSearch() { return true; }
        public boolean canSupportIncrementalFetch() { return true; }
		public boolean canSupportNoneOption() {
			return false;
		}
    }

    protected StyleController getStyleController()
    {
        // A new controller is made on each call, so any state a controller caches lasts only as
        // long as the instance the caller keeps.
        return new DefaultStyleController();
    }

    protected void collectPromptAppData() throws WebBeanException
    {
    }
}
