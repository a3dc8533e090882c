/*
 * Renders folder quick search results as markup for client-side script and bolds the part of each
 * item name that matches the search pattern. initializeTransform must run first, because it loads
 * the stop words into _stopWords, which the keyword case of highlightPattern reads. renderShell
 * renders the container div on its own and wraps that markup in an object literal together with
 * the child count, block position and quick search flag. getNameWrapperTag builds each name cell
 * as a span or an anchor and passes the HTML-encoded name to highlightPattern. highlightPattern
 * chooses a bolding strategy from the search type, or from '*' wildcards in the pattern.
 * renderEmptyList shows a message containing the pattern when nothing matched.
 */
package com.ralrerix.web.app.transforms;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.cache.CacheException;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.beans.SearchBean;
import com.ralrerix.web.app.utils.HTMLHelper;
import com.ralrerix.web.app.utils.HTTPHelper;
import com.ralrerix.web.app.utils.JsonGenerator;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.Transformable;
import com.ralrerix.web.beans.WebBeanException;
import com.ralrerix.web.beans.WebBeanFactory;
import com.ralrerix.web.beans.WebEvent;
import com.ralrerix.web.objects.WebFolder;
import com.ralrerix.web.objects.WebIServerSession;
import com.ralrerix.web.objects.WebLinkConfigurationCache;
import com.ralrerix.web.objects.WebObjectInfo;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.tags.Tag;

import java.util.regex.Pattern;

/**
 * Renders quick search results
 */
public class FolderQuickSearchResultsXHTMLTransform extends FolderSearchResultsXHTMLTransform {
  /**
   * Source class name passed to each logging call in this class.
   */
  private static final String CLASS_NAME = "com.ralrerix.web.app.transforms.FolderQuickSearchResultsXHTMLTransform";  

  @SuppressWarnings("unchecked")
  @Override
  public void initializeTransform(Transformable transformable) {    
	    String methodName = "initializeTransform";    
	    if (Log.logger.isLoggable(Level.FINE)) {
	      Log.logger.entering(CLASS_NAME, methodName, transformable);
	    }
    super.initializeTransform(transformable);
    isDHTML = true;
    _bean.setOutputFormat(2);
    // Cached once here; an empty array comes back when the cache lookup fails.
    _stopWords = getStopWordsProperty();
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.exiting(CLASS_NAME, methodName);
    }
  }

  @Override
  public void renderShell(MarkupOutput output) {
    String methodName = "renderShell";
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.entering(CLASS_NAME, methodName, output);
    }

    // Always use div as the container tag
    Tag tag = getTagsFactory().newDivTag();
    tag.setId(getID());
    tag.setStyle(getStyleShellDiv());
    tag.setAttributes(getAttributesShellDiv());

    // Stylesheet link, status and context menus are added to the container only while the
    // transform is open.
    if (isOpen()){
      renderCssLink(tag.getContent());
      checkStatus(tag.getContent());
      renderContextMenus(tag.getContent());
    }

    // Render wrapper tag into separate string builder
    MarkupOutput tagO = WebBeanFactory.getInstance().newMarkupOutput(true);
    tag.render(tagO);
    
    // Stays 0 when reading the folder object throws; the failure is only logged.
    int quickSearchResultsFlag = 0;
    try {
        quickSearchResultsFlag = getFolderBean().getFolderObject().getQuickSearchFlag();
    }catch (WebBeanException e){
        Log.logger.logp(Level.WARNING, CLASS_NAME, methodName, e.getMessage());
    }
 
    // Produces text such as {ts: 12, bb:0, html: '<div ...>...</div>', qsr: 0}.
    output.append("{ts: " + getOringalChildCount() + 
                  ", bb:" + getBlockPosition() + 
                  ", html: '" + tagO.getCopyAsString() + "'" + 
                  ", qsr: " + quickSearchResultsFlag + "}");
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.exiting(CLASS_NAME, methodName);
    }
  }
  
  @SuppressWarnings("unchecked")
  @Override
  protected Tag getNameWrapperTag(WebObjectInfo item) {
    Tag tag = null;
    // A null event makes the cell a plain span with no link.
    WebEvent event = getEvent(item);
    String name = getObjectName(item);
    try {
		// If resolving the folder name throws, name keeps the value from getObjectName.
		name = getFixedFolderName(item, name);
	} catch (WebObjectsException e) {
	    Log.logger.logp(Level.WARNING, CLASS_NAME, "getNameWrapperTag", e.getMessage());
	}
    
    // The UI uses client side script, in general, do not use anchor tags unless the
    // cell actually needs to be navigable
    if (event == null || isTrue(renderLinks) == false)
    {
       // Render as a simple span tag
       tag = getTagsFactory().newSpanTag();
    }
    else
    {
       // Render as a normal anchor tag
       tag = generateAnchor(event, item);
       // The title receives the plain name, without highlight markup.
       tag.setAttribute("title", name);
       // 8 = folder
       if (isIFrameEnabled() && item.getType() == 8)
       {
         // folder objects target the frameManager
         tag.setAttribute("useIframe", "true");  
         tag.setAttribute("target", "frameManager");
       }
    }
    
    // The name is encoded before highlighting, so the added <b> tags stay markup. highlightPattern
    // encodes the pattern the same way, so both are compared in encoded form.
    tag.addTextChild(highlightPattern(HTMLHelper.encode(name)));
    
    return tag;    
  }
  
  /**
   * Highlight name pattern in the result list
   */
  private String highlightPattern(String name)  {
    // An empty pattern returns the name unchanged with nothing bolded.
    String pattern = getQuickSearchElementName();
        
    if (StringUtils.isEmpty(pattern))
    	return name;
    
    //remove all single quotes and double quotes
    String patternForSearch = pattern.replaceAll("[\"']", "")	;
    
    // A search type of -1 means it is derived below from the pattern's wildcards.
    int searchType = getFolderBean().getSearchObject().getSearchType();
    boolean wildcards = false;
    
    // derive the search type from the wildcards of the pattern
    if (searchType == -1)
    {
      wildcards = true;
      pattern = getQuickSearchElementName();
  	
      // The order matters: "*abc*" would also match the two later tests, so it is checked first
      // and yields 4. "abc*" yields 1, "*abc" yields 5 and "abc" yields 2. Only one leading and
      // one trailing '*' are stripped; inner ones remain and become wildcards, because wildcards
      // is now true.
      if (pattern.matches("^\\*.*\\*$"))
        searchType = 4;   // "*..*"
      else if (pattern.matches(".*\\*$"))
        searchType = 1;   // "..*"
      else if (pattern.matches("^\\*.*"))
        searchType = 5;   // "*.."
      else
        searchType = 2;   // exact
    	   
      //make this pattern one for highlight
      patternForSearch = pattern.replaceAll("^\\*","").replaceAll("\\*$", "").replaceAll("[\"']", "");
    }
    
    String encodedPattern = HTMLHelper.encode(patternForSearch);
    patternForSearch = encodedPattern;
    String commonPattern = toPatternRegex(encodedPattern, wildcards);
    // Splits on whitespace followed by an optional '*'. For example, "sales *report" gives
    // ["sales", "report"].
    String[] advancedSearchWords = encodedPattern.split("\\s\\*?");
    for (int i = 0; i < advancedSearchWords.length; i++) {
      advancedSearchWords[i] = toPatternRegex(advancedSearchWords[i], wildcards);
    }
    
    // The derivation above only produces 1, 2, 4 or 5, so cases 3 and 0 occur only when the search
    // object supplies them.
    switch(searchType) {
      case 2:
        name = "<b>" + name  + "</b>";
        break;

      case 1:
        // Prefix search: if the whole pattern starts the name, case-insensitively, only that
        // prefix is bolded.
        if (name.matches("^(?i)" + commonPattern + ".*?"))
          name = name.replaceAll("^(?i)" + commonPattern, "<b>$0</b>");
        else {
          // Otherwise each word is bolded where it starts the remaining text, after optional
          // &nbsp; or whitespace. The text through its closing </b> is moved into sb, and the next
          // word is tried on the rest.
          StringBuilder sb = new StringBuilder();

          for (int i=0; i<advancedSearchWords.length; i++) {
            String linkName = name.replaceAll("^(?i)(&nbsp;|\\s)*?" + advancedSearchWords[i], "<b>$0</b>");
            String startStr = linkName.substring(0, linkName.indexOf("</b>") + 4);
            sb.append(startStr);
            name = linkName.substring(startStr.length());
          }
          name = sb.append(name).toString();
        }
        break;

      case 5:
        // Suffix search mirrors the prefix case: the whole pattern is bolded when it ends the
        // name.
        if (name.matches("(?i).*?" + commonPattern + "$"))
          name = name.replaceAll( "(?i)" + commonPattern + "$" , "<b>$0</b>");
        else {
          StringBuilder sb = new StringBuilder();
          // Walks the words from the end. Each bolded tail is pushed onto the front of sb, and
          // name keeps the text before its "<b>".
          for (int i=advancedSearchWords.length - 1; i>0; i--) {
            String linkName = name.replaceAll("(?i)" + advancedSearchWords[i] + "(&nbsp;|\\s)*?$", "<b>$0</b>");
            sb.insert(0, linkName.substring(linkName.indexOf("<b>")));
            name = linkName.substring(0, linkName.indexOf("<b>"));
          }
          name = sb.insert(0, name).toString();
        }
        break;

      case 3:
        // Bolds the pattern only where it starts the name.
        name = name.replaceAll("^(?i)"+ commonPattern, "<b>" + "$0" + "</b>");
        break;

      case 4:        // "*..*"
        // Bolds every case-insensitive occurrence of the pattern anywhere in the name.
        name = name.replaceAll("(?i)"+ commonPattern, "<b>" + "$0" + "</b>");
        break;

      case 0:  // keywords
        // Keyword search first strips stop words, then the words AND, OR and NOT, then the
        // characters " + - \, so that only the real terms get highlighted.
        if (_stopWords != null) {
    		  for (String word : _stopWords) {
    		    String format = patternForSearch.trim().replaceAll("(^|\\s)(?i)" + word + "($|\\s)", " ");
    		    patternForSearch = format;		    
    		  }
    	  }
        	
    	  //remove reserved keywords - and, or, not
    	  String str = patternForSearch.trim().replaceAll("(^|\\s)(?i)(AND|OR|NOT)($|\\s)", " ");
    	  patternForSearch = str.trim();
    	  //remove " + - \ 
    	  String format = "[\"\\+\\-\\\\]";
    	  str = patternForSearch.replaceAll("(?i)" + format, " ");
    	  patternForSearch = str;
    	  
    	  String special = "[!#\\$%&\\*/<>\\?@\\[\\]\\^_`\\{\\|\\}~\\(,\\.\\)]";
        // Runs of whitespace collapse to one space before splitting. For example, "sales AND
        // report" ends up as ["sales", "report"].
        String[] keywords = patternForSearch.trim().replaceAll("\\s{1,}", " ").split("\\s\\*?");
        
        for (int i=0; i<keywords.length; i++) {
          // Each keyword matches literally, case-insensitively, at the start, after whitespace or
          // after a special character. No word end is required, so "sales" also bolds the start of
          // "salesman".
          String sss = "(^|\\s|" + special + ")(?i)(" +  Pattern.quote(keywords[i]) + ")";

          // $1 keeps the preceding character outside the bold tags. For example, "Sales report"
          // becomes "<b>Sales</b> <b>report</b>".
          name = name.replaceAll(sss, "$1<b>$2</b>");
        }
        for (int i=0; i<keywords.length; i++) {
        	String keyword = keywords[i];
        	if (keyword.matches(".*" + special + ".*")) {
            // Second pass for keywords that contain special characters. Each such character
            // becomes an escaped literal that allows &nbsp; or whitespace on either side, so
            // "q1.sales" also matches "Q1 . sales".
            String r = keyword.replaceAll(special, "(&nbsp;)*\\\\s*\\\\$0(&nbsp;)*\\\\s*");          
            name = name.replaceAll("(^|\\s)(?i)(" + r + ")", "<b>$0</b>");
          }
        }
        break;

      default:
        break;
    }
    
    return name;
  }

  /**
   * Builds a regular expression that matches the given text literally,
   * optionally treating '*' and '?' as wildcards.
   */
  private static String toPatternRegex(String text, boolean wildcards) {
    // Without wildcards the whole text is quoted. For example, "a*b?c" becomes \Qa*b?c\E.
    if (!wildcards)
      return Pattern.quote(text);
    StringBuilder sb = new StringBuilder();
    int start = 0;
    for (int i = 0; i < text.length(); i++) {
      char c = text.charAt(i);
      if (c == '*' || c == '?') {
        if (i > start)
          sb.append(Pattern.quote(text.substring(start, i)));
        // With wildcards, "a*b?c" becomes \Qa\E.*\Qb\E.?\Qc\E: the literal runs are quoted and '*'
        // and '?' become .* and .?.
        sb.append(c == '*' ? ".*" : ".?");
        start = i + 1;
      }
    }
    if (start < text.length())
      sb.append(Pattern.quote(text.substring(start)));
    return sb.toString();
  }

  @SuppressWarnings("unchecked")
  @Override
  public void renderEmptyList(MarkupOutput output) {
      String methodName = "renderEmptyList";
      if (Log.logger.isLoggable(Level.FINE)) {
        Log.logger.entering(CLASS_NAME, methodName, new Object[]{output});
      }
      
      String elementName = getQuickSearchElementName();
  	  
  	  Tag divTag = getTagsFactory().newDivTag();
  	  divTag.setCssClass("noresults");
  	  
  	  // The descriptor text is expected to contain "##", which is replaced by the bolded search
  	  // pattern.
  	  String text = getDescriptor(715);
  	  
  	  MarkupOutput temp = WebBeanFactory.getInstance().newMarkupOutput();
  	  temp.appendHtml(elementName);
  	  
  	  String name = "<b>" + temp.getCopyAsString() + "</b>";
  	  
  	  text = text.replace("##", name);
  	  divTag.addTextChild(text);
  	  
  	  divTag.render(output);
      
      if (Log.logger.isLoggable(Level.FINE)) {
        Log.logger.exiting(CLASS_NAME, methodName);
      }
    }
  
  @SuppressWarnings("unchecked")
  private String getQuickSearchElementName()  {  
    String methodName = "getQuickSearchElementName";
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.entering(CLASS_NAME, methodName);
    }

    
    String result;
	  
    // When the folder bean sits inside a SearchBean, the parent's name pattern takes priority over
    // the folder's own search object.
    if (getFolderBean().getParent() instanceof SearchBean)
      result = ((SearchBean)getFolderBean().getParent()).getNamePattern();
      
    else
  	 result = getFolderBean().getSearchObject().getNamePattern();
    
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.exiting(CLASS_NAME, methodName, result);
    }
    return result;
  }
  
  /**
   * Only folder items (type 8) get a resolved name; other types keep the name passed in. For a
   * root folder, a non-empty project alias from the active session replaces the name.
   */
  private String getFixedFolderName(WebObjectInfo item, String name) throws WebObjectsException  {
    
	  // 8 = folder
	  if (item.getType() == 8)
	  {
	    WebFolder folder = (WebFolder)item;
	    name = FolderNameHelper.getFolderName(folder, getFolderBean());

	    //use the project alias as the root folder name
	    if (folder.isRoot()) {
	        WebIServerSession session = getAppContext().getAppSessionManager().getActiveSession();
		    if (session!= null && !HTTPHelper.getProjectAlias(session).equals(""))
			     name = HTTPHelper.getProjectAlias(session);
	    }
	}
	  
    return name;
  }
  
  private String[] getStopWordsProperty() {
	    String[] words = new String[0];
	    
	    //get stop words
	    WebIServerSession session = getAppContext().getAppSessionManager().getActiveSession();
	    
	    try {
	      words = WebLinkConfigurationCache.getInstance().getStopWords(session);
	    } catch (CacheException ce){
	       //ignore
	    }
	    return words;
  } 
  
@Override
public boolean canCopy(WebObjectInfo item) {
	  if(Log.logger.isLoggable(Level.FINE)) {
      Log.logger.logp(Level.FINE, CLASS_NAME, "canCopy",
                      "Property value");
   }
   boolean result = false;
   // Null items and items of type 12 are never copyable; all other items defer to the parent rule.
   if (item != null && item.getType() != 12)
      result = super.canCopy(item);
   return result;
}

@Override
protected void setBoneProperties(JsonGenerator json) {
	// After the parent sets its properties, folderId is overwritten with a blank value.
	super.setBoneProperties(json);
	// Quick search passes a blank folder ID back to the client.
	json.setProperty("folderId", "");
}

@Override
protected boolean getDereferenceShortcuts(WebObjectInfo item) {
  boolean dereference = false;
  try {
	// The item argument is not used; the setting comes from the folder object, and false is
	// returned when reading it throws.
	dereference = getFolderBean().getFolderObject().getDereferenceShorcuts();
  }catch(WebBeanException e)
  {
	  Log.logger.logp(Level.WARNING, CLASS_NAME, "getDereferenceShortcuts", e.getMessage());
  }
  return dereference;
}
  /**
   * Filled by initializeTransform and read by the keyword case of highlightPattern.
   */
  private String[] _stopWords;
}
