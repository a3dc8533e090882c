/*
 * Specialises MojoMapTransform for a map named gmap, leaves its script and CSS rendering empty,
 * and reads settings from a plugin configuration XML file. The file's text is loaded into
 * configXMLString the first time retrieveClientId or retreiveChannel finds it empty, and is reused
 * after that. retrieveClientId fills either clientId or trialKey from the text of the mk element,
 * and retreiveChannel returns the channel element's text with its whitespace removed. Both use
 * plain string searches rather than an XML parser.
 */
package com.ralrerix.web.app.transforms;

import com.ralrerix.utils.FileLoader;
import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.Transformable;

  public class GoogleMapTransform extends MojoMapTransform
  {
    
    private String configXMLString;
    private String clientId;
    private String trialKey;
    
    private static final String CLASS_NAME = "com.ralrerix.web.app.transforms.GoogleMapTransform";
    
    /**
     * @see com.ralrerix.web.beans.Transform#initializeTransform(com.ralrerix.web.beans.Transformable)
     */
    @Override
    public void initializeTransform(Transformable frame)
    {
      // super runs first. For an RW bean, partial CSS for grid graphs is then turned off under
      // this bean's name, and any exception is logged as a warning so initialization still
      // completes.
      super.initializeTransform(frame);
      try
      {
        if(isRWBean()){
          this.getRWBean().getRWInstance().disablePartialCSSForGridGraph(this._bean.getName());
        }
      }catch (Exception e)
      {
        Log.logger.logp(Level.WARNING, CLASS_NAME, "initializeTransform", "Unable to set maxcss property to zero for GoogleMap Visualization", e);
      }
    }
    protected String getMapName()
    {
      return "gmap";
    }

    /**
     * Empty overrides, so this transform emits no script files or CSS styles of its own.
     */
    @Override
    protected void renderScriptFiles(MarkupOutput output)
    {
    }
  
    @Override
    protected void renderCssStyles(MarkupOutput output)
    {
    }
    

    protected void loadConfigFromXML(){
      FileLoader fileLoader = FileLoader.getInstance();
      // Reads a fixed relative path through the shared FileLoader instance.
      configXMLString = fileLoader.getFileContents("plugins/ConnectorForGoogleMap/WEB-INF/xml/config/google/googleConfig.xml");
    } 
    
    protected void retrieveClientId(){

      if(StringUtils.isEmpty(configXMLString))
      {
        loadConfigFromXML();
      }
      
      if(StringUtils.isNotEmpty(configXMLString))
      {
        // isPremier stays true unless the isPremier attribute found after "<mk" has exactly the
        // value false; 11 is the length of isPremier=" including the quote. For example, <mk
        // isPremier="false">abc</mk> sets trialKey to "abc".
        int keyStart = configXMLString.indexOf("<mk");
        int clientIdSubstringLocation = configXMLString.indexOf("isPremier=\"", keyStart);
        boolean isPremier = true;
        if(clientIdSubstringLocation >=0){
          int clientIdtmpLocation = configXMLString.indexOf("\"", clientIdSubstringLocation + 11);
          if (clientIdtmpLocation >=0){
            if ("false".equals(configXMLString.substring(clientIdSubstringLocation + 11, clientIdtmpLocation))){
              isPremier = false;
            }
          }
        }
        
        // The key is the text between the first '>' after "<mk" and the next "</mk>".
        // clientIdSubstringLocation is reused here to hold the position of that '>'.
        clientIdSubstringLocation = configXMLString.indexOf('>', keyStart);
        keyStart = configXMLString.indexOf("</mk>", clientIdSubstringLocation);
        if(isPremier){
          clientId = configXMLString.substring(clientIdSubstringLocation + 1, keyStart);
        }
        else{
          trialKey = configXMLString.substring(clientIdSubstringLocation + 1, keyStart);
        }
      }    
    }
    
    protected String retreiveChannel(){
      String ret = null;
      
      if(StringUtils.isEmpty(configXMLString))
      {
        loadConfigFromXML();
      }
      
      if(StringUtils.isNotEmpty(configXMLString))
      {
        // Takes the text between the first <channel> and the first </channel> and strips all
        // whitespace, so " ab c " becomes "abc". Missing tags or an empty result return null.
        int keyStart = configXMLString.indexOf("<channel>");
        int keyEnd = configXMLString.indexOf("</channel>");
        if(keyStart >=0 && keyEnd > 0){
          String channel = configXMLString.substring(keyStart + "<channel>".length() , keyEnd).replaceAll("\\s+", "");
          if (channel.length() > 0)
            return channel;
        }
      }
      return ret;
    }      

  }
