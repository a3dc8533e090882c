package com.ralrerix.web.ipa;

import com.ralrerix.utils.FileFinder;
import com.ralrerix.utils.MSTRCheckedException;
import com.ralrerix.utils.SmartProperties;
import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.config.ConfigException;
import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.serialization.XMLStateSerializer;
import com.ralrerix.web.app.WebAppConfigurationRuntimeException;
import com.ralrerix.web.app.WebAppException;
import com.ralrerix.web.app.Widget;
import com.ralrerix.web.app.Widgets;
import com.ralrerix.web.app.beans.AppContext;
import com.ralrerix.web.app.tags.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.oro.text.regex.MalformedPatternException;
import org.apache.oro.text.regex.Pattern;
import org.apache.oro.text.regex.Perl5Compiler;
import org.apache.oro.text.regex.Perl5Matcher;
import org.w3c.dom.Node;

/**
 * This manager will save deploy widgets properties and complete file copy activities upon receiving save request
 */
public class IPAAdminWidgetPropertiesMgr {

    private static IPAAdminWidgetPropertiesMgr managerSingleton = new IPAAdminWidgetPropertiesMgr();
    

    
    private final static String CLASS_NAME = "com.ralrerix.web.ipa.IPAAdminWidgetPropertiesMgr";
    
    private final static String WIDGET_CHANGES_XML_FILE_NAME  = "widgetChanges.xml";    
    
    public static final String ROOT_NAME = "results";
    public static final String NODE_NAME = "result";
    public static final String ATTR_VALUE = "value";
    public static final String ATTR_TYPE = "type";
    
    private static List<IPADeployWidgetsResult> mResults = new ArrayList<IPADeployWidgetsResult>();
    
    private static Map<String,String> validateErrors = new HashMap<String,String>();
    
    /**
     * Define each type of messages showed on the dialog
     *
     */
    private enum MSG_TYPE{
        TITLE,
        SUCCESS,
        ERROR
    };
    
    public static class IPADeployWidgetsResult{
        public IPADeployWidgetsResult(String value, String type){
            mValue = value;
            mType = type;
        }
        
        public String getValue(){
            return mValue;
        }
        
        public String getType(){
            return mType;
        }
        
        String mValue;
        String mType;
    }
	
	private IPAAdminWidgetPropertiesMgr ()
	{
		
	}

	public static IPAAdminWidgetPropertiesMgr getInstance ()
	{
		return managerSingleton;
	}

	private static List<String> mDeployWidgetsProperties = new ArrayList<String>();
	  /**
	   * Use this block to init mDeployWidgetsProperties
	   */
  static
  {
      mDeployWidgetsProperties.add ( "widgetSrcFolderPath" );
      mDeployWidgetsProperties.add ( "deployWeb" );
      mDeployWidgetsProperties.add ( "deployDesktop" );
      mDeployWidgetsProperties.add ( "deployNCS" );
      mDeployWidgetsProperties.add ( "deployOffice" );
      mDeployWidgetsProperties.add ( "desktopPath" );
      mDeployWidgetsProperties.add ( "ncsPath" );
      mDeployWidgetsProperties.add ( "officePath" );
  }
  
  /**
   * 
   * This method performs update the widget is select. 
   *
   * @param mapProperties the map of all widget properties
   * @param appContext the application context object
   * 
   * @throws IOException
   */
  protected synchronized String updateProperties ( Map<String,String> mapProperties, AppContext appContext ) throws IOException
  {
      if(Log.logger.isLoggable(Level.FINEST))
          Log.logger.entering(CLASS_NAME, "updateProperties");
      String deployStatusXML = "";
      // clear mResults for every update time
      mResults.clear();
      String deployWeb = mapProperties.get ( "deployWeb" );
      String deployDesktop = mapProperties.get ( "deployDesktop" );
      String deployNCS = mapProperties.get ( "deployNCS" );
      String deployOffice = mapProperties.get ( "deployOffice" );
      if((StringUtils.isEqualIgnoreCase("1",deployWeb))
              ||(StringUtils.isEqualIgnoreCase("1",deployDesktop))
              ||(StringUtils.isEqualIgnoreCase("1",deployNCS))
              ||(StringUtils.isEqualIgnoreCase("1",deployOffice))){
          deployWidget(mapProperties, appContext);   
          deployStatusXML = buildOutput(mResults);
      }
      if(Log.logger.isLoggable(Level.FINEST))
          Log.logger.exiting(CLASS_NAME, "updateProperties");
      return deployStatusXML;
  }
  
  /**
   * This method validates and saves the deploy widgets properties. 
   *
   * @param mapProperties the map of all deploy widgets properties
   * @param appContext the application context object
   * @param props local properties
   * @throws WebAppException
   */
  protected synchronized void saveProperties ( Map<String,String> mapProperties, AppContext appContext, SmartProperties props ) throws WebAppException
  {
      if(Log.logger.isLoggable(Level.FINEST))
          Log.logger.entering(CLASS_NAME, "saveProperties");
      validateErrors.clear();
      validateProperties(mapProperties, appContext);
      for(String mKey:mDeployWidgetsProperties){
          props.setProperty(mKey, mapProperties.get(mKey));
      }
      if(Log.logger.isLoggable(Level.FINEST))
          Log.logger.exiting(CLASS_NAME, "saveProperties");
  }
  
  /**
   * This method validates the Path String. 
   *
   * @param path the path of the server directory
   * @throws WebAppException
   */
  String validatePath ( String path ) throws WebAppException
  {
      path = StringUtils.replaceString(path, "\\", "/");
      try {
          FileFinder.check ( path, 0 );
      }catch (FileNotFoundException e) {
          WebAppException we =  new WebAppException(-16,e);
          Log.logger.logp(Level.SEVERE, CLASS_NAME, "saveCustomProperties", we
                  +"("+we.getErrorCode()+")"+ " SmartProperties instance could not be initialized properly with "
                  +path+": "+we.getMessage(), e);
          throw we;
      }catch(IOException ie){
          throw new WebAppException(-16,ie);
      }
      return path;
  }
  
  /**
   * Return the Properties has errors.
   * @return list of invalidate properties as string
   * @exception WebAppException
   */
  protected synchronized Map<String,String> getInvalidateProperties ( ) throws WebAppException
  {
      Map<String,String> invalidateProperties = new HashMap<String,String>();
      invalidateProperties.putAll(validateErrors);
      return invalidateProperties;
  }
  
  /**
   * Return the IPA Admin deploy widgets properties.
   * @return list of properties as string
   */
  public synchronized List<String> getProperties()
  {
      List<String> props = new ArrayList<String>();
      props.addAll(mDeployWidgetsProperties);
      return props;
  }
  
  
  /**
   * This method deploy widget to web environment. 
   *
   * @param properties the selected widget properties
   * @param appContext the application context object
   */
  private void deployWidget (Map<String,String> properties, AppContext appContext )
  {
      if(Log.logger.isLoggable(Level.FINEST))
            Log.logger.entering(CLASS_NAME, "deployWidget");
      
      try{
          File pckg = getWidgetContentFolder(properties, appContext);
          Widget templateWidget = new Widget(getNewWidgetNode(properties, appContext));;
          // Deploy to Web
          deployToWeb(properties, appContext, pckg, templateWidget);
          // Deploy to Desktop
          deployToDesktop(properties, appContext, pckg, templateWidget);
          // Deploy to NCS
          deployToNCS(properties, appContext, pckg, templateWidget);
          // Deploy to MO
          deployToOffice(properties, appContext, pckg, templateWidget);
      }catch(MSTRCheckedException mstrE){
          renderError(mstrE.getMessage(), appContext);
      }	
      if(Log.logger.isLoggable(Level.FINEST))
          Log.logger.exiting(CLASS_NAME, "deployWidget");
    }
  
  /**
   * Returns a file object of the widget content folder. 
   * If the folder does not exist, the error is shown. 
   * 
   * @param properties the selected widget properties
   * @param appContext the application context object
   * @return a File object that represents the location of the content package
   * @throws MSTRCheckedException
   */
  private File getWidgetContentFolder(Map<String,String> properties, AppContext appContext) throws MSTRCheckedException{
      String pkgPath = properties.get("widgetSrcFolderPath");

      File pkgHome = new File(pkgPath);
      if(pkgHome.exists()){
          if(!pkgHome.isDirectory()){
              pkgHome = pkgHome.getParentFile();
          }
      }else{
          if(StringUtils.isNotEmpty(pkgPath)){
              pkgPath = "'"+pkgPath+"'";
          }
          throw new MSTRCheckedException(StringUtils.replaceString(getDescriptor(5056, appContext),"##",pkgPath));
      }
      return pkgHome;
  }
  
  /**
   * Validates content folder and installation paths of widgets. 
   * 
   * @param properties the selected widget properties
   * @param appContext the application context object
   * @throws WebAppException
   */
  private void validateProperties (Map<String,String> properties, AppContext appContext) throws WebAppException{
      String pkgPath = properties.get("widgetSrcFolderPath");
      if(StringUtils.isEmpty(pkgPath)){
          return;
      }
      try{
          getWidgetContentFolder(properties, appContext);
      }catch(MSTRCheckedException mstrE){
          validateErrors.put("widgetSrcFolderPath", pkgPath);
          throw new WebAppException(mstrE);
      }
      validatePath(properties, "deployDesktop", "desktopPath");
      validatePath(properties, "deployNCS", "ncsPath");
      validatePath(properties, "deployOffice", "officePath");
  }
  
  /**
   * Validates the path of widget server installation, if the install status is set to true. 
   * 
   * @param properties the selected widget properties
   * @param installKey key of the install status property
   * @param installPathKey key of the installation path property
   * @throws WebAppException
   */
  private void validatePath(Map<String,String> properties, String installKey, String installPathKey) throws WebAppException{
      String installPath = properties.get(installPathKey);
      if(StringUtils.isEqualIgnoreCase(properties.get(installKey), "1")){
          try{
              validatePath(installPath);
          }catch(WebAppException wae){
              validateErrors.put(installPathKey, installPath);
              throw new WebAppException(wae);
          }
      }
  }
  
  /**
   * Deploy widget to Web server environment
   * 
   * @param properties the selected widget properties
   * @param appContext the application context object
   * @param pkgHome the file object representing content package directory
   * @param widget widget object
   */
  private void deployToWeb(Map<String,String> properties, AppContext appContext, File pkgHome, Widget widget){
      if(StringUtils.isEqualIgnoreCase(properties.get("deployWeb"), "1")){
          String product = getDescriptor(3610, appContext);
          boolean hasError = false;
          renderProductTitle(product, appContext);
          try{
              updateWidgetsCollection(appContext, properties, appContext.getRealPath(appContext.getPageManager().getWidgets().getSelfInitPath()), widget);                             
          }catch (MSTRCheckedException e){
              renderError(e.getMessage(), appContext);
          }
                    
          if(StringUtils.isNotEmpty(widget.getToolbarImage())){
              try{
                  updateCssFile(appContext, widget);                      
              }catch(MSTRCheckedException mstrE){
                  renderError(mstrE.getMessage(), appContext);
                  hasError = true;
              }                   
          }                  
                    
          File rslFile = new File(pkgHome, getFileNameFromPath(widget.getRslPath()));
          try{
              copyFile(rslFile, appContext.getRealPath("WEB-INF/"+widget.getRslPath()), appContext);
          }catch(MSTRCheckedException mstrE){
              renderError(mstrE.getMessage(), appContext);
              hasError = true;
          }
                    
          if(StringUtils.isNotEmpty(widget.getToolbarImage())){
              File imgFile = new File(pkgHome, getFileNameFromPath(widget.getToolbarImage()));
              try{
                  copyFile(imgFile, appContext.getRealPath("WEB-INF/"+widget.getToolbarImage()), appContext);
              }catch(MSTRCheckedException mstrE){
                  renderError(mstrE.getMessage(), appContext);
                  hasError = true;
              }
          }
                    
          if(!hasError){
              renderSuccessfulMessage(product, appContext);
          }
      }      
  }
  
  /**
   * Prints the title for deploying widget using product name. 
   * 
   * @param productName name of the product server
   * @param appContext the application context object
   */
  private void renderProductTitle(String productName, AppContext appContext) {
      String title = getDescriptor(5057, appContext) + " " + productName+"...";
      renderTitle(title);
  }
  
  /**
   * Deploy widget to Desktop server installation path.
   * 
   * @param properties the selected widget properties
   * @param appContext the application context object
   * @param pkgHome the file object representing content package directory
   * @param widget widget object
   */
  private void deployToDesktop(Map<String,String> properties, AppContext appContext, File pkgHome, Widget widget){
      String desktopInstallPath = properties.get("desktopPath");
      if(StringUtils.isNotEmpty(desktopInstallPath)){				
          String product = getDescriptor(5084, appContext);
          boolean hasError = false;
          renderProductTitle(product, appContext);
          try{
              updateWidgetsCollection(appContext, properties, desktopInstallPath+"/widgets.xml", widget);                            
          }catch (MSTRCheckedException mstrE){
              hasError = true;
              renderError(mstrE.getMessage(), appContext);
          }
          if(!hasError){
              renderSuccessfulMessage(product, appContext);
          }
      }
  }
  
  /**
   * Renders the message indicating successful deployment. 
   * 
   * @param productName name of the product server
   * @param appContext the application context object
   */
  private void renderSuccessfulMessage(String productName, AppContext appContext){
      String message = StringUtils.replaceString(getDescriptor(5058, appContext),"##",productName);
      mResults.add(new IPADeployWidgetsResult(message, MSG_TYPE.SUCCESS.toString()));
  }
  
  /**
   * Deploy widget to delivery engine server installation path.
   * 
   * @param properties the selected widget properties
   * @param appContext the application context object
   * @param pkgHome the file object representing content package directory
   * @param widget widget object
   */
  private void deployToNCS(Map<String,String> properties, AppContext appContext, File pkgHome, Widget widget){
      String installPath = properties.get("ncsPath");
      if(StringUtils.isNotEmpty(installPath)){
          if(widget != null){
              String product = getDescriptor(5083, appContext);
              renderProductTitle(product, appContext);
              try{
                  copyLocalAccessSwfFile(pkgHome, installPath, appContext, widget);
                  renderSuccessfulMessage(product, appContext);
              }catch(MSTRCheckedException mstrE){
                  renderError(mstrE.getMessage(), appContext);
              }
          }
      }
  }
  
  /**
   * Deploy widget to Office server installation path.
   * 
   * @param properties the selected widget properties
   * @param appContext the application context object
   * @param pkgHome the file object representing content package directory
   * @param widget widget object
   */
  private void deployToOffice(Map<String,String> properties, AppContext appContext, File pkgHome, Widget widget){
      String installPath = properties.get("officePath");
      if(StringUtils.isNotEmpty(installPath)){
          if(widget != null){
              String product = getDescriptor(4383, appContext);
              renderProductTitle(product, appContext);
              try{
                  copyLocalAccessSwfFile(pkgHome, installPath, appContext, widget);
                  renderSuccessfulMessage(product, appContext);
              }catch(MSTRCheckedException mstrE){
                  renderError(mstrE.getMessage(), appContext);
              }
          }
      }
  }
  
  /**
   * Renders a message with title type
   */
  private void renderTitle(String title){
      IPADeployWidgetsResult result = new IPADeployWidgetsResult(title, MSG_TYPE.TITLE.toString());
      mResults.add(result);
  }
    
  /**
   * Copies the RSL file to the [delivery engine base dir]/LocalAccess directory. 
   * 
   * @param pkgHome package home directory as File object
   * @param ncsBaseDir installation base directory as string
   * @param appContext the application context object
   * @param widget widget object
   * @throws MSTRCheckedException
   */
  private void copyLocalAccessSwfFile(File pkgHome, String ncsBaseDir, AppContext appContext, Widget widget) throws MSTRCheckedException{
      File localAccessSwf = new File(pkgHome+"/LocalAccess/",getFileNameFromPath(widget.getRslPath()));
      copyFile(localAccessSwf, ncsBaseDir+"/"+getFileNameFromPath(widget.getRslPath()), appContext);        
  }
  
  /**
   * Merges a snippet of widgets.xml file and widgets.xml in the widgets home directory. 
   * 
   * @param appContext the application context object
   * @param properties all the IPADMIN properties
   * @param targetWidgetsXMLFilePath target widget xml file path as a string
   * @param widget widget object
   * @throws MSTRCheckedException
   */
  private void updateWidgetsCollection(AppContext appContext, Map<String,String> properties, String targetWidgetsXMLFilePath, Widget widget) throws MSTRCheckedException{
  
      String widgetId = widget.getId();
      Widgets widgets = new Widgets();
      try{
          widgets.load("ABSOLUTE:"+targetWidgetsXMLFilePath);
      }catch(ConfigException ce){
          String message = StringUtils.replaceString(getDescriptor(5060, appContext),"##",targetWidgetsXMLFilePath);
          IPADeployWidgetsResult result = new IPADeployWidgetsResult(message, MSG_TYPE.ERROR.toString());
          mResults.add(result);
      }
      Widget targetWidget = widgets.getWidget(widgetId);
      boolean isWidgetDefined = (targetWidget != null);
      if(!isWidgetDefined){
          targetWidget = widgets.newWidget(widgetId);
      }
      targetWidget.initFromXML(getNewWidgetNode(properties, appContext));
      
      try{
          widgets.save();
          if(isWidgetDefined){
              String message = StringUtils.replaceString(getDescriptor(5061, appContext),"##",widgetId);
              IPADeployWidgetsResult result = new IPADeployWidgetsResult(message, MSG_TYPE.SUCCESS.toString());
              mResults.add(result);
          }else{
              String message = StringUtils.replaceString(getDescriptor(5062, appContext),"##",widgetId);
              IPADeployWidgetsResult result = new IPADeployWidgetsResult(message, MSG_TYPE.SUCCESS.toString());
              mResults.add(result);
          }
      }catch(ConfigException ce){
          throw new MSTRCheckedException(getDescriptor(5063, appContext)
                                        +" "+ce.getMessage());
      }
  }
  
  /**
   * Returns a new widget definition DOM ndoe from installation folder. 
   * 
   * @param properties all the IPADMIN properties
   * @param appContext the application context object
   * @return Node object of the new widgetChanges.xml definition file
   * @throws MSTRCheckedException
   */
  private Node getNewWidgetNode(Map<String,String> properties, AppContext appContext) throws MSTRCheckedException{
      try{
          String filePattern = getWidgetContentFolder(properties, appContext).getPath()+"/"+WIDGET_CHANGES_XML_FILE_NAME;
          return appContext.getDocumentFromFileResource(filePattern).getFirstChild();
      }catch(Exception e){
          throw new MSTRCheckedException(StringUtils.replaceString(getDescriptor(5059, appContext), "##", WIDGET_CHANGES_XML_FILE_NAME)+": "+e.getMessage());
      }                        
  }
  
  /**
   * Updates Web CSS file with contents of the new added widget (widgetChanges.xml)
   * 
   * @param appContext the application context object
   * @param newWidget widget object
   * @throws MSTRCheckedException
   */
  private void updateCssFile(AppContext appContext, Widget newWidget) throws MSTRCheckedException{
      String cssFileName = "style/mstr/mstr.css"; 
      updateWidgetsCssFile(appContext, cssFileName, newWidget);
      String msg = StringUtils.replaceString(getDescriptor(5065, appContext), "##", appContext.getRealPath(cssFileName));
      IPADeployWidgetsResult result = new IPADeployWidgetsResult(msg, MSG_TYPE.SUCCESS.toString());
      mResults.add(result);
  }
  
  /**
   * Appends an error message to the deploy results  
   * 
   * @param errorString string message
   * @param appContext the application context object
   */
  
  private void renderError(String errorString, AppContext appContext){
      IPADeployWidgetsResult result = new IPADeployWidgetsResult(errorString, MSG_TYPE.ERROR.toString());
      mResults.add(result);
  }      
  /**
   * Copies a source file to a destination. 
   * 
   * @param sourceFile source file as a file object
   * @param destinationFile string representation of destination file
   * @param appContext the application context object
   * @throws MSTRCheckedException
   */
  private void copyFile(File sourceFile, String destinationFile, AppContext appContext) throws MSTRCheckedException{
      String sourceFileName = sourceFile.getName();
      try{
          File dest = new File(destinationFile);
          copy(sourceFile, dest);   
          String message = StringUtils.replaceString(getDescriptor(5066, appContext), "##", sourceFile.getAbsolutePath())
                                +" '"+ dest.getAbsolutePath();
          IPADeployWidgetsResult result = new IPADeployWidgetsResult(message, MSG_TYPE.SUCCESS.toString());
          mResults.add(result);
      }catch(java.io.IOException e){
          throw new MSTRCheckedException(StringUtils.replaceString(getDescriptor(5067, appContext), "##", sourceFileName)+": "+e.getMessage());
      }
  }
  
  /**
   * Returns the file name by removing the parent part of the path. It looks for
   * UNIX file separator ("/") or PC file separator ("\")
   * 
   * @param filePath system full path to a file
   * @return file name part of the path
   */
  private String getFileNameFromPath(String filePath){
      int lastSepIndex = filePath.lastIndexOf("/");
      if(lastSepIndex < 0){
          lastSepIndex = filePath.lastIndexOf("\\");
      }
      return (lastSepIndex > 0) ? filePath.substring(lastSepIndex+1): filePath;
  }
  
  /**
   * Copies a file to the destination file
   * 
   * @param from source file object
   * @param to the destination file object
   * @throws IOException
   */
  private void copy(File from, File to) throws IOException {
    InputStream copyFrom = null;
    OutputStream copyTo = null;
    try{
       copyFrom = new FileInputStream(from);
       copyTo = new FileOutputStream(to);
        
        byte[] buf = new byte[1024];
        int len;
        
        while((len=copyFrom.read(buf)) > 0)
        {
            copyTo.write(buf, 0, len);
        } 
    }finally{
        if(copyFrom!=null){
            try{copyFrom.close();}catch(Exception e){}
        }
        if(copyTo!=null){
            try{copyTo.close();}catch(Exception e){}
        }
    }
  }  

  /**
   * Appends the CSS definition of the widget toolbar image at the bottom of CSS file.
   * It first removes the old definitions if exists
   * 
   * @param appContext application context object
   * @param cssFilePath path to the CSS file
   * @param widget widget object
   * @throws MSTRCheckedException
   */
  protected void updateWidgetsCssFile(AppContext appContext, String cssFilePath, Widget widget) throws MSTRCheckedException{
	  if(widget == null){
		  return;
	  }
      String cssClazzRef = null;
      String filePath = appContext.getRealPath(cssFilePath);
      FileWriter out = null;
      try{
    	  String identifier = widget.getId();
          String cssFileContent =  appContext.getFileContentsAsString(cssFilePath);
          cssFileContent = removeExistingCssDefinition("\n#pkr"+identifier+"[^{]*{[^}]*}",cssFileContent);
          out = new FileWriter(filePath);
          cssClazzRef = cssFileContent+ ".mstrToolbarList.T"+widget.getScope()+
          		"_"+widget.getId()+", #mnuInsertWg"+widget.getId()+" {"+
                        " background-image: url("+getImagePathForCssClass(widget.getToolbarImage())+");"+
                        "}\n";
          out.write(cssClazzRef);
          
          
      }catch(java.io.IOException e){
           throw new MSTRCheckedException(getDescriptor(5064, appContext)+" '"+filePath+"' :"+e.getMessage());
      }catch(WebAppConfigurationRuntimeException e){
          throw new MSTRCheckedException(getDescriptor(5064, appContext)+" '"+filePath+"' :"+e.getMessage());
      }
      finally{
          if(out!=null){
              try{out.close();}catch(IOException ie){}
          }
      }
  }
  
  /**
   * Returns the image URL based on the image file cssPath. The prefix 
   * "style/mstr/" will be removed from the URL (ex: the web/style/mstr/register/img/register.gif
   * will be converted to register/img/register.gif).
   * 
   * @param path the widget image URL
   * @return returns the value to be put in the background-message URL of the html CSS
   */
  private String getImagePathForCssClass(String path){
      int stylePathIndex = path.indexOf("style/mstr/");
      return (stylePathIndex > 0) ? path.substring(stylePathIndex+"style/mstr/".length()): path;
  }
  
  /**
   * @param pattern regex pattern to be searched
   * @param cssContent the content of the CSS file
   * @return returns the CSS file after the style is removed if it already exists in the file
   */
  private String removeExistingCssDefinition(String pattern, String cssContent){
      String contentPostRemoval = cssContent;
      Perl5Compiler compiler = new Perl5Compiler();
      Perl5Matcher matcher = new Perl5Matcher();
      Pattern dropNamePattern = null;
      try{
              dropNamePattern = compiler.compile(pattern, 16);
              matcher.setMultiline(false);
              if(matcher.contains(cssContent, dropNamePattern)){
                  contentPostRemoval = removeExistingCssDefinition(pattern, 
                                                              cssContent.substring(0, matcher.getMatch().beginOffset(0))+
                                                              cssContent.substring(matcher.getMatch().endOffset(0)));                
              }
      }catch(MalformedPatternException e){
              // ignore, the content is returned unchanged
      }
      return contentPostRemoval;
  }
  
  public String getDescriptor(int key, AppContext context)
  {
    String descriptor = "";
    
    if (context!=null && context.getMessages()!=null)
        descriptor = context.getMessages().getString("mstrWeb."+key);
    return descriptor;
  }
  
  /**
   * 
   * This method check if the New Properties are different with old Properties. 
   *
   * @param realPath the realpath of the webWapplication
   * @param newProperties the new deploy widgets properties
   * @param context the App Context object
   * 
   * @throws IOException
   */
  public synchronized boolean isWidgetPropertiesChanged (String realPath, Map<String,String> newProperties,
                                            AppContext context) throws IOException   
  {
      boolean changed = false;
      
      String path = newProperties.get("widgetSrcFolderPath");
      String deployWeb = newProperties.get("deployWeb");
      String deployDesktop = newProperties.get("deployDesktop");
      String deployNCS = newProperties.get("deployNCS");
      String deployOffice = newProperties.get("deployOffice");
      String desktopPath = newProperties.get("desktopPath");
      String ncsPath = newProperties.get("ncsPath");
      String officePath = newProperties.get("officePath");
      
      SmartProperties mTemplateSmartProperties = null;
      
      String currentTemplate = null;
      
      currentTemplate = IPAAdminPropertiesMgr.getInstance().getTemplateLocation
                  ( realPath, context );
      
      mTemplateSmartProperties = new SmartProperties( currentTemplate );
      
      if(StringUtils.isNotEmpty(path)){
          if(!path.equalsIgnoreCase(mTemplateSmartProperties.getProperty("widgetSrcFolderPath"))){
              changed = true;
          }
          mTemplateSmartProperties.setProperty("widgetSrcFolderPath", path);
      }else{
          mTemplateSmartProperties.setProperty("widgetSrcFolderPath", "");
          changed = false;
      }
      
      if(StringUtils.isNotEmpty(deployWeb)){
          if(!deployWeb.equalsIgnoreCase(mTemplateSmartProperties.getProperty("deployWeb"))){
              changed = true;
          }
          mTemplateSmartProperties.setProperty("deployWeb", deployWeb);
      }else{
          mTemplateSmartProperties.setProperty("deployWeb", "0");
      }
      
      if(StringUtils.isNotEmpty(deployDesktop)){
          if(!deployDesktop.equalsIgnoreCase(mTemplateSmartProperties.getProperty("deployDesktop"))){
              changed = true;
          }
          mTemplateSmartProperties.setProperty("deployDesktop", deployDesktop);
      }else{
          mTemplateSmartProperties.setProperty("deployDesktop", "0");
      }
      
      if(StringUtils.isNotEmpty(deployNCS)){
          if(!deployNCS.equalsIgnoreCase(mTemplateSmartProperties.getProperty("deployNCS"))){
              changed = true;
          }
          mTemplateSmartProperties.setProperty("deployNCS", deployNCS);
      }else{
          mTemplateSmartProperties.setProperty("deployNCS", "0");
      }
      
      if(StringUtils.isNotEmpty(deployOffice)){
          if(!deployOffice.equalsIgnoreCase(mTemplateSmartProperties.getProperty("deployOffice"))){
              changed = true;
          }
          mTemplateSmartProperties.setProperty("deployOffice", deployOffice);
      }else{
          mTemplateSmartProperties.setProperty("deployOffice", "0");
      }
      
      if(StringUtils.isNotEmpty(desktopPath)){
          if(!desktopPath.equalsIgnoreCase(mTemplateSmartProperties.getProperty("desktopPath"))){
              changed = true;
          }
          mTemplateSmartProperties.setProperty("desktopPath", desktopPath);
      }else{
          mTemplateSmartProperties.setProperty("desktopPath", "C:\\Program Files\\Common Files\\RalreRix\\");
      }
      
      if(StringUtils.isNotEmpty(ncsPath)){
          if(!ncsPath.equalsIgnoreCase(mTemplateSmartProperties.getProperty("ncsPath"))){
              changed = true;
          }
          mTemplateSmartProperties.setProperty("ncsPath", ncsPath);
      }else{
          mTemplateSmartProperties.setProperty("ncsPath", "C:\\Program Files\\RalreRix\\Narrowcast Server\\Delivery Engine\\");
      }
      
      if(StringUtils.isNotEmpty(officePath)){
          if(!officePath.equalsIgnoreCase(mTemplateSmartProperties.getProperty("officePath"))){
              changed = true;
          }
          mTemplateSmartProperties.setProperty("officePath", officePath);
      }else{
          mTemplateSmartProperties.setProperty("officePath", "C:\\Program Files\\RalreRix\\Web Services\\swf\\");
      }
      
      mTemplateSmartProperties.save();
      
      return changed;
  }
  
  /**
   * Builds the XML output of the deploy widget status.
   * 
   * @param results the result list
   * @return the results as XML string
   */
private String buildOutput(List<IPADeployWidgetsResult>results){
  	  
  	  XMLStateSerializer sZ = new XMLStateSerializer();
  	  sZ.addChild(ROOT_NAME);
	  for(IPADeployWidgetsResult entry : results){
		sZ.addChild(NODE_NAME);
		sZ.addAttribute(ATTR_VALUE,entry.getValue());
		sZ.addAttribute(ATTR_TYPE,entry.getType());
	    sZ.closeElements(NODE_NAME, true); 
	  }
	  sZ.closeElements(ROOT_NAME,true);
	  return sZ.toString();
		  
 }
}
