package com.ralrerix.web.app.beans;

/**
 * This class defines events used for the
 * <code>ObjectExplorerBean</code>.
 *
 */
public class EnumObjectExplorerBeanEvents {
  
  /**
   * {@code WebEventObjectExplorerBrowse} is an event generated when user clicks 
   * on a container object.
   * <p>When browsing from the containers, \"Browse Path\" will not contain 
   * the search result.
   */
  public static final int WebEventObjectExplorerBrowse = 98001;

  /**
   * {@code WebEventObjectExplorerSearch} is an event generated when user 
   * searches a container object in ObjectExplorerBeab.
   * <p>When searching within a container, the \"Browse Path\" should contain 
   * the current search result.
   */
  public static final int WebEventObjectExplorerSearch = 98002;
  
  /**
   * {@code WebEventObjectExplorerBrowseParent} is event generated when user 
   * trigger the addressbar to go to parent object.
   * <p>When browsing parent object from the containers, \"Browse Path\" 
   * should not contain the search result.
   */
  public static final int WebEventObjectExplorerBrowseParent = 98003;
  
  /**
   * {@code WebEventObjectExplorerChangeDisplayFormat} is event generated when 
   * user switch display format between small icon, large icon and list in address bar.
   * <p>Switching display format only happens in addressbar and should not affect 
   * the container/search area.
   */
  public static final int WebEventObjectExplorerChangeDisplayFormat = 98004;
  
  /**
   * {@code WebEventArgumentObjectId} is indicating the folder object id.</br>
   * <p>We will set the folder object id when trigger a browse 
   * {@code WebEventObjectExplorerBrowse}. After resolve() method, we will set 
   * current folder objectId with this variable.</br>
   * Search with this even is blank.
   */
  public static final int WebEventArgumentObjectId = 98001;

  /**
   * {@code WebEventArgumentBlockBegin} is an argument determining where the 
   * searching starts. This is used for paging in search result.
   */
  public static final int WebEventArgumentBlockBegin = 98002;
  
  /**
   * {@code WebEventArgumentSearchName} is indication the search name.</br>
   * <p>It is similar to {@code WebEventArgumentObjectId}, after searching, the container
   * will be set to {@code WebEventArgumentObjectId} as well as the browse path.
   */
  public static final int WebEventArgumentSearchName = 98003;
  
  /**
   * {@code WebEventArgumentSelectedObjectId} is indication the current select 
   * object id. It has a pairing event {@code WebEventArgumentIsShortcut} to make
   * sure the it is not a shortcut.
   */
  public static final int WebEventArgumentSelectedObjectId = 98004;
  
  /**
   * {@code WebEventArgumentIsShortcut} is working with
   * {@code WebEventArgumentSelectedObjectId} to make sure the
   * {@code WebEventArgumentSelectedObjectId} is not a shortcut. Browsing a shortcut
   * will be as same as double click the shortcut.
   */
  public static final int WebEventArgumentIsShortcut = 98005;
  
  /**
   * {@code WebEventArgumentDisplayFormat} is indicating the current display 
   * format. Possible value: small_icon, large_icon and list.
   */
  public static final int WebEventArgumentDisplayFormat = 98006;
  
  /**
   * {@code WebEventArgumentSearchExcludeShortcut} is indicating if we should 
   * include or exclude the shortcuts in the search result.</br>
   * <p>true if we should exclude.
   */
  public static final int WebEventArgumentSearchExcludeShortcut = 98007;
  
  /**
   * {@link com.ralrerix.web.app.beans.EnumObjectExplorerBeanEvents#WebEventArgumentSearchQuickSearch}
   * indicates whether it is performing quick search. If it is true, it indicates
   * the current request is generated from the simple search textbox.</br>
   * <p>Setting this to true will change theme color that is different from normal
   * search.
   */
  public static final int WebEventArgumentSearchQuickSearch = 98008;
}
