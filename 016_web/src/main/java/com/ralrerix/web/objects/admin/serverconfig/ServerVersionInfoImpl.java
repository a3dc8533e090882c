package com.ralrerix.web.objects.admin.serverconfig;

import com.ralrerix.utils.xml.AbstractHandlerWithText;
import com.ralrerix.utils.xml.SAXSupport;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * ServerVersionInfoImpl is an implementation of the ServerVersionInfo 
 * API interface.
 *
 */
class ServerVersionInfoImpl implements ServerVersionInfo {
  private String fileVersion;
  private String fileDescription;
  private String companyName;
  private String originalFilename;
  private String productName;
  private String productVersion;
  private String legalCopyright;
  private String legalTrademarks;
  private String buildMachineName;
  
  /**
   * This constructor takes no arguments and sets default values.
   * The version information will be empty strings.
   */
  public ServerVersionInfoImpl() { 
    fileVersion = ""; 
    fileDescription = ""; 
    companyName = ""; 
    originalFilename = ""; 
    productName = ""; 
    productVersion = ""; 
    legalCopyright = ""; 
    legalTrademarks = ""; 
    buildMachineName = ""; 
  } 
  
  /**
   * Get the file version. 
   *  
   * @return  the file version
   */
  @Override
  public String getFileVersion() {
    return fileVersion; 
  }
  
  /**
   * Get the file description. 
   *  
   * @return  the description of the file
   */
  @Override
  public String getFileDescription() {
    return fileDescription;
  }
  
  /**
   * Get the name of the company that produced this service.
   * 
   * @return  name of the company 
   */
  @Override
  public String getCompanyName() {
    return companyName;
  }
  
  /**
   * Get the original (canonical) name of this executable.
   * 
   * @return  original file name of the service
   */
  @Override
  public String getOriginalFilename() {
    return originalFilename;
  }
  
  /**
   * Get the product name.
   *  
   * @return  product name
   */
  @Override
  public String getProductName() {
    return productName;
  }
  
  /**
   * Get the product version.
   * 
   * @return  product version
   */
  @Override
  public String getProductVersion() {
    return productVersion;
  }
  
  /**
   * Get the copyright information for the server.
   * 
   * @return  string containing copyright info 
   */
  @Override
  public String getLegalCopyright() {
    return legalCopyright;
  }
  
  /**
   * Get the legal trademarks.
   * 
   * @return  list of trademarks
   */
  @Override
  public String getLegalTrademarks() {
    return legalTrademarks;
  }
  
  /**
   * Get the machine that the source was built on.
   * 
   * @return the name of the machine on which the source code was built
   */
  @Override
  public String getBuildMachineName() {
    return buildMachineName;
  }
    
  void handleVersionInfo(SAXSupport support) {
    new VersionInfoHandler(support);
  }
  
  class VersionInfoHandler extends AbstractHandlerWithText {
    VersionInfoHandler(SAXSupport ownerHandler) {
      super(ownerHandler);
    }
    
    protected void doStartElement(String uri, String localName, String qName,
      Attributes attrs) throws SAXException 
    {
    }

    protected void doEndElement(String uri, String localName, String qName)
      throws SAXException 
    {
      if (localName.equals("file_version")) {
        fileVersion = getText();
      } else if (localName.equals("file_description")) {
        fileDescription = getText();
      } else if (localName.equals("company_name")) {
        companyName = getText();
      } else if (localName.equals("original_filename")) {
        originalFilename = getText();
      } else if (localName.equals("product_version")) {
        productVersion = getText();
      } else if (localName.equals("legal_copyright")) {
        legalCopyright = getText();
      } else if (localName.equals("legal_trademark")) {
        legalTrademarks = getText();
      } else if (localName.equals("build_machine_name")) {
        buildMachineName = getText();
      }      
    }    
  }
}
