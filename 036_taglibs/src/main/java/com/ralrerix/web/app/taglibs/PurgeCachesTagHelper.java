/*
 * Renders two rows of an administration form that lists caches and purges the ones selected in the
 * submitted request. The first row covers the JVM's ResourceBundle cache, read through reflection;
 * the second lists every cache from CacheRegistry, sorted by name. The checkbox names match the
 * parameters read here: purgeResourceBundleCache with value 1, and repeated cache values.
 * Submitting the form therefore clears the ticked caches on the next render, and each row shows
 * its size after any purge.
 */
package com.ralrerix.web.app.taglibs;

import com.ralrerix.utils.cache.Cache;
import com.ralrerix.utils.cache.CacheBase;
import com.ralrerix.utils.cache.CacheRegistry;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.WebBeanFactory;
import com.ralrerix.web.platform.ContainerStringCollection;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.TreeSet;

public class PurgeCachesTagHelper extends AbstractNoBodyTagHelper
{
  private static final String CLASS_NAME = "com.ralrerix.web.app.taglibs.PurgeCachesTagHelper";


  public MarkupOutput getContent() throws IOException
  {
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.entering(CLASS_NAME, "getContent");
    }
    // Returns null rather than an empty output when there is no container or no request parameters
    // to read.
    if ((getContainerServices() == null) || (getContainerServices().getFormAndQueryStrings() == null)) {
      return null;
    }

    ContainerStringCollection queryStrings = getContainerServices().getFormAndQueryStrings();

    MarkupOutput content = WebBeanFactory.getInstance().newMarkupOutput();

    
    // First we will do the "Java ResourceBundle Cache"
    content.append("<tr><td class='mstrAdminPropertiesName mstrTitle'>" + "Java ResourceBundle Cache" + "</td>");
    content.append("<td class='mstrAdminPropertiesValue'>");
    content.append("<div class='purgeCachesPageCaches'><table class='purgeCachesPageCachesTable'><thead><tr><th>#</th><th>Cache Name</th><th>Cache Size</th></tr></thead><tbody>");

    // Purge Caches
    String requestValue = queryStrings.getStringValue("purgeResourceBundleCache");
    // Only the value 1, ignoring case, requests a purge; an absent or other value just reports the
    // size.
    boolean purge = (requestValue != null && requestValue.equalsIgnoreCase("1"));
    
    int cacheSize=0;

    try {
            Field cacheField;
            cacheField = ResourceBundle.class.getDeclaredField("cacheList");
            cacheField.setAccessible(true);

            // cacheList is a static field, so the argument to get is ignored. The size is read
            // after any clear, so a purged cache reports 0 unless it is refilled in between.
            Map cacheList = (Map)cacheField.get(ResourceBundle.class);
            if (purge)
            {
                    cacheList.clear();
            }

            cacheSize = cacheList.size();   

            cacheField.setAccessible(false);

    } catch (Exception e) {
            // If the field is missing or cannot be accessed, the row shows as not purged with size
            // 0, and a warning is logged.
            purge=false;
            Log.logger.logp(Level.WARNING, CLASS_NAME, "getContent", "Can not purge ResouceBundle Cache",e);
    }


    content.append("<tr><td>1</td><td><label><input type='checkbox' name='purgeResourceBundleCache' value='1'>");
    if (purge)
            content.append("<span class='purged'>" + "Java ResourceBundle Cache" + " *purged*" + "</span>");
    else
            content.append("Java ResourceBundle Cache");
    content.append("</label></td>");
    content.append("<td>");
    content.append(cacheSize);
    content.append("</td>");

    content.append("</tr></tbody></table><div>");
    content.append("</td></tr>");     
    
    // Now we will do the "Web Caches"
    int cacheCount = queryStrings.getStringValueCount("cache");
    
    // Gathers every submitted cache value; duplicates collapse, and names with no matching cache
    // are simply never used.
    Set<String> purgeSet = new HashSet<String>();
    for( int i=0; i<cacheCount; i++)
    {
      purgeSet.add(queryStrings.getStringValue("cache", i));
    }

    CacheRegistry cacheRegistry = CacheRegistry.getInstance();

    Collection<Cache> caches =cacheRegistry.getCaches();
    
    // Orders caches by name. Every registered cache must be a CacheBase or the cast fails, and
    // caches with equal names collapse to the first one added, because the TreeSet treats them as
    // one element.
    Set<Cache> sortedCaches = new TreeSet<Cache>(new Comparator<Cache>() {
        public int compare(Cache cache1, Cache cache2) {
            CacheBase cb1 = (CacheBase)cache1;
            CacheBase cb2 = (CacheBase)cache2;
            return cb1.getName().compareTo(cb2.getName());
        }});
    
    for( Cache cache: caches)
    {
     sortedCaches.add(cache);
    }
    
    content.append("<tr><td class='mstrAdminPropertiesName mstrTitle'>" + "Web Caches" + "</td>");
    content.append("<td class='mstrAdminPropertiesValue'>" + "<label><input type='checkbox' onClick='toggle(this)'/>Toggle All</label>");
    content.append("<div class='purgeCachesPageCaches'><table class='purgeCachesPageCachesTable'><thead><tr><th>#</th><th>Cache Name (Alias)</th><th>Cache Size</th></tr></thead><tbody>");
    
    int i=0;
    for( Cache c1: sortedCaches)
    {
      CacheBase cache = (CacheBase)c1;
      String name = cache.getName();
      i++;
      // Rows are numbered from 1 in name order.
      content.append( "<tr><td>" +  i + "</td>");
      if (purgeSet.contains(name))
      {
        // The cache is cleared before its row is written, so the size column shows the size after
        // the purge.
        cache.clear();
        content.append("<td><label><input type='checkbox' name='cache' value='");
        content.appendHtml(name);
        content.append("'/><span class='purged'>");
        content.appendHtml(name);
        content.append(" (" );
        content.appendHtml(cache.alias);
        content.append(") *purged*</span></label></td>");
      }
      else
      {
        content.append("<td><label><input type='checkbox' name='cache' value='");
        content.appendHtml(name);
        content.append("'/>");
        content.appendHtml(name);
        content.append(" (");
        content.appendHtml(cache.alias);
        content.append(")</label></td>");
      }
      content.append("<td>" + cache.size() + "</td></tr>");
    }

    content.append("</tbody></table><div>");
    content.append("</td></tr>");     
    
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.exiting(CLASS_NAME, "getContent", content);
    }
    return content;
  }

}
