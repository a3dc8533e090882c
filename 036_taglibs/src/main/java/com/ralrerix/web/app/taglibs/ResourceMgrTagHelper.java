/*
 * Emits script markup collected by the page's PageResourceManager, choosing between script-file
 * tags and an inline script block by the type attribute. For inline scripts outside iframe
 * requests, it first writes bundle and tail-file script tags. It then wraps the collected inline
 * lines in a ralrerix.mstrInlineScripts function and calls ralrerix.loadAdditionalFiles with the
 * post-load script; iframe requests get the bare lines. For script files, iframe requests outside
 * the head get a single script that loads each file through insertDynamicScript, while other
 * requests get one script tag per file. Settings come from setType, setLocation and setJsEncode
 * and are reset by cleanState.
 */
package com.ralrerix.web.app.taglibs;

import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.utils.HTMLHelper;
import com.ralrerix.web.app.utils.HTTPHelper;
import com.ralrerix.web.app.utils.JavaScriptBundles;
import com.ralrerix.web.app.utils.JavaScriptDependencyAnalyzer;
import com.ralrerix.web.app.utils.PageResourceManager;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.WebBeanFactory;
import com.ralrerix.web.tags.Tag;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;

public class ResourceMgrTagHelper extends AbstractNoBodyTagHelper
{
  private static final String TYPE_JS = "scriptFiles";
  private static final String TYPE_SCRIPTS = "inlineScripts";
  private static final String LOCATION_HEAD = "head";
  private static final String NEWLINE = "\r\n";
  /**
   * Appended to the JavaScript resources folder by getLastInlineJS to name the script passed to
   * loadAdditionalFiles.
   */
  private final String LAST_INLINE_JS = "mstrPostLoad.js";
  private static final String CLASS_NAME = "com.ralrerix.web.app.taglibs.ResourceMgrTagHelper";
  
  private String _type;
  private String _location;
  /**
   * Passed to newMarkupOutput when the output is created, so it governs everything this tag
   * writes; cleanState resets it to false.
   */
  private boolean _jsEncode = false;
  
  public MarkupOutput getContent()
    throws IOException
  {
    MarkupOutput out = WebBeanFactory.getInstance().newMarkupOutput(_jsEncode);

    if (_mstrPage == null) {
      return out;
    }

    // Resource manager modes -1 and 1 produce empty output.
    if ((_mstrPage.getResourceManagerMode() == -1) || (_mstrPage.getResourceManagerMode() == 1)) {
      return out;
    }

    PageResourceManager resourceManager = _mstrPage.getResourceManager();

    // The type is matched ignoring case; null counts as "scriptFiles", and any other value
    // produces empty output.
    if ("inlineScripts".equalsIgnoreCase(_type))
    {
      Iterator it = null;
      it = resourceManager.getScripts();

      if (!isIFrameRequest())
      {
        // Tests bit 0x4 of the debug flags; for example flags 5 give 5 & 4 = 4, so debug mode is
        // on, bundle tags are skipped and getTailUniqueFiles receives true.
        boolean debugMode = (_mstrPage.getDebugFlags() & 0x4) == 4;

        // Takes the head bundles when the location is "head" in any letter case, and the other
        // bundles otherwise.
        List<String> bundles = (List<String>) (List) resourceManager.getBundles("head".equalsIgnoreCase(_location));
        for (String bundle : bundles)
        {
          String physicalPath = JavaScriptBundles.getInstance().getBundlePath(bundle);

          if (!debugMode) {
            HTMLHelper.appendScriptTag(out, _mstrPage.getAppContext(), physicalPath);
          }
        }

        Iterator iterator = resourceManager.getTailUniqueFiles(debugMode).iterator();
        while (iterator.hasNext()) {
          String filePath = (String)iterator.next();
          HTMLHelper.appendScriptTag(out, _mstrPage.getAppContext(), filePath);
          out.append("\r\n");
        }

      }

      out.append("<script language=\"JavaScript\">");
      out.append("\r\n");

      if (!isIFrameRequest()) {
        // Creates the ralrerix namespace object when no earlier script has, so the assignments
        // that follow do not fail.
        out.append("if (typeof(ralrerix) == 'undefined') { self.ralrerix = new function(){ }; }");

        // The script-files list holds only the path from getLastInlineJS.
        out.append(" ralrerix.mstrScriptFiles = [");
        out.append("\"");
        out.appendHtml(getLastInlineJS());
        out.append("\"");
        out.append("\r\n");
        out.append(" ];");
        out.append("\r\n");
        out.append("ralrerix.mstrInlineScripts = function mstrInlineScripts() {");
        out.append("\r\n");
      }

      while (it.hasNext()) {
        out.append(it.next());
        out.append("\r\n");
      }
      if (!isIFrameRequest()) {
        out.append("};");
        // Calls loadAdditionalFiles only if some script has defined it.
        out.append("ralrerix.loadAdditionalFiles && ralrerix.loadAdditionalFiles(ralrerix.mstrScriptFiles);");
        out.append("\r\n");
      }
      out.append("</script>");
      out.append("\r\n");
    }
    else if ((_type == null) || (_type.equalsIgnoreCase("scriptFiles")))
    {
      // Iframe requests outside the head get one script that calls insertDynamicScript for each
      // file, keyed by getJSLoadedVariable, and does nothing when that function is undefined.
      // Location is matched exactly here, so within this branch getScriptFiles receives false
      // every time.
      if (isIFrameRequest() && !"head".equals(_location)) {
        Iterator it = resourceManager.getScriptFiles("head".equals(_location));
        StringBuilder strBuilder = new StringBuilder();
        strBuilder.append("if (typeof(insertDynamicScript) != 'undefined') {\n");
        while (it.hasNext()) {
          String jsFile = (String)it.next();
          strBuilder.append("insertDynamicScript('");
          strBuilder.append(getJSLoadedVariable(jsFile));
          strBuilder.append("', '");
          strBuilder.append(jsFile);
          strBuilder.append("');");
          strBuilder.append("\r\n");
        }
        strBuilder.append("}");
        Tag scriptTag = getTagsFactory().newScriptTag();
        scriptTag.addTextChild(strBuilder.toString());
        scriptTag.render(out);
      } else {
        // Other requests get one script tag per file, in the manager's unsorted order, each
        // followed by CRLF.
        Iterator it = resourceManager.getScriptFilesNotSorted("head".equals(_location));
        while (it.hasNext()) {
          HTMLHelper.appendScriptTag(out, _mstrPage.getAppContext(), (String)it.next());
          out.append("\r\n");
        }
      }

    }

    return out;
  }

  private String getLastInlineJS() {
    if (_mstrPage == null) {
      return "";
    }
    return _mstrPage.getAppContext().getResourcesFolder("JavaScript") + LAST_INLINE_JS;
  }
  
  /**
   * Takes the text between the last slash and the last ".js" and adds "Script"; for example
   * "js/lib/bar.js" gives "barScript".
   */
  private String getScriptVariable(String file) {
    int beginIndex = file.lastIndexOf('/') + 1;
    int endIndex = file.lastIndexOf(".js");
    return file.substring(beginIndex, endIndex) + "Script";
  }
  
  /**
   * Uses the first class that JavaScriptDependencyAnalyzer lists for the file, falling back to the
   * name derived from the file path.
   */
  private String getJSLoadedVariable(String file) {
    List classesInFile = JavaScriptDependencyAnalyzer.getClassesInFile(file);
    if ((classesInFile != null) && (classesInFile.size() > 0)) {
      return (String)classesInFile.get(0);
    }
    return getScriptVariable(file);
  }
  
  public void setType(String type)
  {
    _type = type;
  }
  
  public void setLocation(String location)
  {
    _location = location;
  }
  
  public void cleanState()
  {
    super.cleanState();
    _type = null;
    _location = null;
    _jsEncode = false;
  }
  
  public void setJsEncode(boolean jsEncode)
  {
    if (Log.logger.isLoggable(Level.FINE)){
      Log.logger.logp(Level.FINE, "com.ralrerix.web.app.taglibs.ResourceMgrTagHelper", "setJsEncode", "Property value", String.valueOf(jsEncode));
    }
    _jsEncode = jsEncode;
  }

  private boolean isIFrameRequest(){
    return HTTPHelper.isIFrameRequest(_mstrPage);
  }
}
