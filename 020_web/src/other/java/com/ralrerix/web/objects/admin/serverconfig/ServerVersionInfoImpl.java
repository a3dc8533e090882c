package com.ralrerix.web.objects.admin.serverconfig;

import com.ralrerix.utils.xml.AbstractHandlerWithText;
import com.ralrerix.utils.xml.SAXSupport;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

class ServerVersionInfoImpl implements ServerVersionInfo
{
	/**
	 * Fields start as empty strings, so a getter returns "" for any element the reply leaves out.
	 */
	ServerVersionInfoImpl()
	{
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
	 * This method retrieves the value of the "File Version" property of the server.
	 * 
	 * @return The value of the "File Version" property of the server.
	 */
	public String getFileVersion()
	{
		return fileVersion;
	}

	/**
	 * This method retrieves the value of the "File Description" property of the server.
	 * 
	 * @return The value of the "File Description" property of the server.
	 */
	public String getFileDescription()
	{
		return fileDescription;
	}

	/**
	 * This method retrieves the value of the "Company Name" property of the server.
	 * 
	 * @return The value of the "Company Name" property of the server.
	 */
	public String getCompanyName()
	{
		return companyName;
	}

	
	/**
	 * This method returns the original file name of the server.
	 * 
	 * @return The original file name.
	 */
	public String getOriginalFilename()
	{
		return originalFilename;
	}

	
	/**
	 * This method returns the product name holding the server.
	 * 
	 * @return The product name.
	 */
	public String getProductName()
	{
		return productName;
	}

	
	/**
	 * This method returns the product version number.
	 * 
	 * @return The product version.
	 */
	public String getProductVersion()
	{
		return productVersion;
	}

	/**
	 * This method returns the server's built-in documentation of copyright information.
	 * 
	 * @return A string containing the copyright information.
	 */
	public String getLegalCopyright()
	{
		return legalCopyright;
	}

	
	/**
	 * This method returns the trade marks information of the server.
	 * 
	 * @return A string containing the trade mark information.
	 */
	public String getLegalTrademarks()
	{
		return legalTrademarks;
	}

	/**
	 * This method returns the name of the machine upon which the server was
	 * built.
	 * 
	 * @return The build machine name.
	 */
	public String getBuildMachineName()
	{
		return buildMachineName;
	}

	/**
	 * Creating the handler is enough: it registers itself with saxSupport through the superclass
	 * constructor.
	 */
	void handleVersionInfo(SAXSupport saxSupport)
	{
		new VersionInfoHandler(saxSupport);
	}

	
	/**
	 * VersionInfoHandler class
	 */
	class VersionInfoHandler extends AbstractHandlerWithText
	{
		/**
		 * Constructor
		 * 
		 * @param saxSupport
		 */
		VersionInfoHandler(SAXSupport saxSupport)
		{
			super(saxSupport);
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see com.ralrerix.utils.xml.AbstractHandlerWithText#doStartElement(java.lang.String,
		 *      java.lang.String, java.lang.String, Attributes)
		 */
		protected void doStartElement(String uri, String localName,
			String qName, Attributes atts)
			throws SAXException
		{

		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see com.ralrerix.utils.xml.AbstractHandlerWithText#doEndElement(java.lang.String,
		 *      java.lang.String, java.lang.String)
		 */
		protected void doEndElement(String uri, String localName,
			String qName)
			throws SAXException
		{
			// Only end tags matter, because the values come from accumulated element text. No
			// element is mapped to productName, so it stays "".
			if (localName.equals("file_version")) //$NON-NLS-1$
			{
				ServerVersionInfoImpl.this.fileVersion = getText();
			}
			else if (localName.equals("file_description")) //$NON-NLS-1$
			{
				ServerVersionInfoImpl.this.fileDescription = getText();
			}
			else if (localName.equals("company_name")) //$NON-NLS-1$
			{
				ServerVersionInfoImpl.this.companyName = getText();
			}
			else if (localName.equals("original_filename")) //$NON-NLS-1$
			{
				ServerVersionInfoImpl.this.originalFilename = getText();
			}
			else if (localName.equals("product_version")) //$NON-NLS-1$
			{
				ServerVersionInfoImpl.this.productVersion = getText();
			}
			else if (localName.equals("legal_copyright")) //$NON-NLS-1$
			{
				ServerVersionInfoImpl.this.legalCopyright = getText();
			}
			else if (localName.equals("legal_trademark")) //$NON-NLS-1$
			{
				ServerVersionInfoImpl.this.legalTrademarks = getText();
			}
			else if (localName.equals("build_machine_name")) //$NON-NLS-1$
			{
				ServerVersionInfoImpl.this.buildMachineName = getText();
			}
		}
	}

	private String fileVersion;
    private String fileDescription;
    private String companyName;
    private String originalFilename;
    private String productName;
    private String productVersion;
    private String legalCopyright;
    private String legalTrademarks;
    private String buildMachineName;
}
