/*
 * Narrows which components are re-rendered for an IFrame request when every event named in the
 * request is described in a configured event list set. preCollectData finds the target bean by
 * name under the page root. Only for IFrame requests, setUpFilter loads an EventListSet from the
 * configured file through ConfigurationFilesCache. setUpRenderingFilter then merges bean names
 * from each event's update-filter info and installs them as the target's rendering filter. An
 * unknown event, a non-matching argument or an IllegalArgumentException leaves the filter unset,
 * so all components render.
 */
package com.ralrerix.web.app.addons;

import com.ralrerix.utils.HashList;
import com.ralrerix.utils.ReflectionHelper;
import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.cache.CacheException;
import com.ralrerix.utils.config.ConfigurationFilesCache;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.EventList;
import com.ralrerix.web.app.EventListSet;
import com.ralrerix.web.app.ShortcutArgument;
import com.ralrerix.web.app.UpdateFilterInfo;
import com.ralrerix.web.app.beans.PageComponent;
import com.ralrerix.web.app.utils.HTTPHelper;
import com.ralrerix.web.beans.GenericWebEvent;
import com.ralrerix.web.beans.RequestKeys;
import com.ralrerix.web.beans.WebComponent;
import com.ralrerix.web.beans.WebEvent;

import java.util.HashSet;
import java.util.Set;
import java.util.StringTokenizer;

/**
 * This addon is used to restrict the list of components updated through the IFrame based on the current event
 * only used in IFrames
 */
public class IFrameUpdateFilterAddon extends AbstractAppAddOn {
    @Override
    public String getAddOnDescription() {
        return "This add on takes care of restricting the list of components updated through the Iframe based on the current event";
    }

    /**
     * Name searched for under the page root to find the component that receives the rendering
     * filter.
     */
    private String _beanName = "";
    private String _configFile;
    public IFrameUpdateFilterAddon() {
        
    }

    public void preCollectData(PageComponent pc) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "preCollectData", pc);
        }

        WebComponent root = pc.getRoot();
        WebComponent target = root.searchChild(_beanName);
        RequestKeys requestKeys = getRequestKeys(pc);
        if (isIFrameRequest(requestKeys)) {
            setUpFilter(target, requestKeys);
        }

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "preCollectData");
        }
    }

    protected void setUpFilter(WebComponent target, RequestKeys keys) {
        // With no configuration file nothing is loaded and no rendering filter is set.
        if (_configFile != null && _configFile.length() > 0) {
            EventListSet els = null;
            try {
                els = (EventListSet) ConfigurationFilesCache.getConfiguration(_configFile, EventListSet.class);
                setUpRenderingFilter(target, els, keys);
            } catch (CacheException e) {
                Log.logger.logp(Level.WARNING, CLASS_NAME, "setUpFilter", "Couldn't load event filter sets from file " + _configFile, e);
            }
        }
    }

    /**
     * if the event is optimizable this method set rendering filter that will include only updated beans
     * @param target
     * @param set
     * @param keys
     */
    protected void setUpRenderingFilter(WebComponent target, EventListSet set, RequestKeys keys) {
        Set<String> flags = new HashSet<String>();

        // Starts true and is cleared by the first event that cannot be optimized; the loop then
        // breaks, and names gathered from earlier events are discarded.
        boolean cutRenderingFilter = true;

        if (keys != null) {
            int eventCount = keys.getValueCount(GenericWebEvent.URL_EVENT_NAME);
            for (int i = 0; i < eventCount; i++) {
                String name = keys.getValue(GenericWebEvent.URL_EVENT_NAME, i);
                // With a single event its name is used directly. With several, an event counts
                // only if the request also carries a key of that name; for example, with events
                // "a" and "b" and only key "a" present, "b" is skipped without affecting the
                // result.
                if (StringUtils.isNotEmpty(name) && (eventCount == 1 || keys.getValue(name) != null)) {
                    try {
                        EventList el = (EventList) set.get(name);
                        if (el == null) {
                            cutRenderingFilter = false;
                            break;
                        }

                        if (!isEventOptimizable(target, el, keys)) {
                            cutRenderingFilter = false;
                            break;
                        }

                        UpdateFilterInfo uf = el.getUpdateFilterInfo();
                        if (uf != null) {
                            String beanNames = uf.getBeanNames();
                            // Names from all qualifying events are merged into one set, so
                            // "grid,graph" and "graph,title" yield grid, graph and title once
                            // each.
                            StringTokenizer st = new StringTokenizer(beanNames, ",");
                            while (st.hasMoreTokens()) {
                                flags.add(st.nextToken());
                            }
                        }
                    } catch (IllegalArgumentException ex) {
                        cutRenderingFilter = false;
                        break;
                    }
                }
            }
            // An empty set installs nothing, so events without update-filter info leave every
            // component rendered.
            if (cutRenderingFilter && !flags.isEmpty()) {
                target.setRenderingFilter(flags);
            }
        }
    }

    public void setBeanName(String bn) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "setBeanName", bn);
        }
        _beanName = bn;
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "setBeanName");
        }
    }

    /**
     * The value is passed as the file key to ConfigurationFilesCache in setUpFilter.
     */
    public void setEventFilterConfigurationFile(String className) {
        _configFile = className;
    }

    /**
     * @param target
     * @param el
     * @param keys
     * @return true if every event argument matches the value in the request
     */
    protected boolean isEventOptimizable(WebComponent target, EventList el, RequestKeys keys) {
        // An event list without arguments is always optimizable. For each argument, the shortcut
        // name is resolved to an enumeration value, passed through HTTPHelper.fixInt with 0 as its
        // second argument, and mapped to a request argument name by the target's web event for
        // this list's ID. The request value must then equal the configured value ignoring case:
        // "true" matches "TRUE", while a missing request value fails.
        HashList args = el.getEventArguments();
        if (args.size() > 0) {
            for (int i = 0; i < args.size(); i++) {
                WebEvent we = target.getWebEvent(el.getID(), true);
                if (we == null) {
                    return false;
                }
                String argName = we.getArgumentName(HTTPHelper.fixInt(ReflectionHelper.getEnumerationValue(((ShortcutArgument) args.get(i)).getName()), 0));
                String argVal = ((ShortcutArgument) args.get(i)).getValue();
                String requestVal = keys.getValue(argName);
                if (requestVal == null || argVal == null || !requestVal.equalsIgnoreCase(argVal)) {
                    return false;
                }
            }
        }
        return true;
    }

    private static final String CLASS_NAME = "com.ralrerix.web.app.addons.IFrameUpdateFilterAddon";
}
