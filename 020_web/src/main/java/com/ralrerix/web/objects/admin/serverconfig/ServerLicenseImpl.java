/*
 * Holds the license values of one server instance, filled from an XML document by populate.
 * populate runs a SAX parse with the inner LicenseHandler, which ignores start tags. At the end of
 * each element at depth 2, the handler stores that element's text in the field matched by its
 * local name. Text values stay strings and counts are parsed as int; fields whose element never
 * appears keep their defaults of null or 0. The getters only return these fields, so they reflect
 * whatever the last populate set.
 */
package com.ralrerix.web.objects.admin.serverconfig;

import com.ralrerix.utils.xml.AbstractHandler;
import com.ralrerix.utils.xml.AttributesXt;
import com.ralrerix.utils.xml.SAXSupport;

import org.xml.sax.SAXException;

/**
 * Contains all of the data associated with the license settings.
 */
class ServerLicenseImpl implements ServerLicense
{
    /**
     * Fields are package-private, so code in this package can read or set them directly, not only
     * through the getters.
     */
    String edition;
    String contractId;
    String contractDate;
    String softwareLicenseAgreement;
    String licenseKey;
    /**
     * Count fields start at 0 and stay 0 when their element is absent from the XML, so a 0 cannot
     * be told apart from a missing value.
     */
    int    maxCPUsAllowed;
    int    maxCPUs;
    int    maxUsers;
    /**
     * Per-role user limits, each written from one web or desktop element name listed in
     * LicenseHandler.
     */
    int    webAnalystMaxUsers;
    int    webReporterMaxUsers;
    int    webProfMaxusers;
    int    desktopAnalystMaxUsers;
    int    desktopDesingerMaxUsers;
    int    desktopArchitectMaxusers;
    int    webUnivAnalystMaxUsers;
    int    webUnivReporterMaxUsers;
    int    webUnivProfMaxusers;


    
    /**
     * Set once by the constructor; the license is not loaded from it, because populate has to be
     * given the XML.
     */
    ServerInstanceImpl ownerInstance;

    private final static String CLASSNAME =
        "com.ralrerix.web.objects.admin.serverconfig.ServerLicenseImpl";


    ServerLicenseImpl(ServerInstanceImpl oInstance)
    {
        this.ownerInstance = oInstance;
    }

    /**
     * Populates the values of the fields in this object by parsing
     * the given license XML.
     */
    void populate(String dataXml) throws ServerConfigException
    {
        // A SAXException from the parse is wrapped in ServerConfigException. A repeat call
        // overwrites only the fields whose elements appear in the new XML, and the rest keep their
        // earlier values.
        try
        {
            SAXSupport.getInstance().parse(dataXml, new LicenseHandler());
        }
        catch (SAXException e)
        {
            throw new ServerConfigException(e);
        }
        return;
    }

    /**
     * Returns the product edition.
     */
    public String getEdition()
    {
        return edition;
    }

    /**
     * Returns the contract ID of the product.
     */
    public String getContractId()
    {
        return contractId;
    }

    /**
     * Returns the contract date of the product.
     */
    public String getContractDate()
    {
        return contractDate;
    }

    /**
     * Returns the software license agreement of the product.
     */
    public String getSoftwareLicenseAgreement()
    {
        return softwareLicenseAgreement;
    }

    /**
     * Returns the license key of the product.
     */
    public String getLicenseKey()
    {
        return licenseKey;
    }

    /**
     * Returns the maximum number of CPUs allowed.
     */
    public int getMaxCPUsAllowed()
    {
        return maxCPUsAllowed;
    }

    /**
     * Returns the maximum number of CPUs.
     */
    public int getMaxCPUs()
    {
        return maxCPUs;
    }

    /**
     * Returns a reference to the server instance that owns this object.
     */
    public ServerInstanceImpl getOwnerInstance()
    {
        return ownerInstance;
    }
    
    public int getMaxUsers()
    {
        return maxUsers;
    }
    
    public int getWebAnalystMaxUsers()
    {
        return webAnalystMaxUsers;
    }
    
    public int getWebReporterMaxUsers()
    {
        return webReporterMaxUsers;
    }
    
    public int getWebProfMaxusers()
    {
        return webProfMaxusers;
    }
    
    public int getDesktopAnalystMaxUsers()
    {
        return desktopAnalystMaxUsers;
    }
    
    public int getDesktopDesingerMaxUsers()
    {
        return desktopDesingerMaxUsers;
    }
    
    public int getDesktopArchitectMaxusers()
    {
        return desktopArchitectMaxusers;
    }
    
    public int getWebUnivAnalystMaxUsers()
    {
        return webUnivAnalystMaxUsers;
    }
    
    public int getWebUnivReporterMaxUsers()
    {
        return webUnivReporterMaxUsers;
    }
    
    public int getWebUnivProfMaxusers()
    {
        return webUnivProfMaxusers;
    }
    
    
    

    /**
     * Values are taken at end tags because an element's text is complete only once its end tag is
     * reached; getText and depth come from AbstractHandler.
     */
    private class LicenseHandler extends AbstractHandler
    {
        protected void doStartElement(String uri, String name, String qName, AttributesXt attributes)
            throws SAXException
        {
            return;
        }

        protected void doEndElement(String uri, String name, String qName)
            throws SAXException
        {
            // Only elements at depth 2 count, so a same-named element nested deeper is ignored,
            // and names not listed below are skipped without error.
            if (depth == 2)
            {
                // For example, an end tag for max_users with text 25 sets maxUsers to 25.
                // Integer.parseInt throws NumberFormatException on text such as an empty string or
                // 25.5, and that exception is not a SAXException.
                if (name.equals("edition"))
                    edition = getText();
                else if (name.equals("contract_id"))
                    contractId = getText();
                else if (name.equals("contract_date"))
                    contractDate = getText();
                else if (name.equals("software_license_agreement"))
                    softwareLicenseAgreement = getText();
                else if (name.equals("license_key"))
                    licenseKey = getText();
                else if (name.equals("max_cpus_allowed"))
                    maxCPUsAllowed = Integer.parseInt(getText());
                else if (name.equals("max_cpus"))
                    maxCPUs = Integer.parseInt(getText());
                else if (name.equals("max_users"))
                    maxUsers = Integer.parseInt(getText());
                else if (name.equals("web_analyst_max_users"))
                    webAnalystMaxUsers = Integer.parseInt(getText());
                else if (name.equals("web_reporter_max_users"))
                    webReporterMaxUsers = Integer.parseInt(getText());
                else if (name.equals("web_professional_max_users"))
                    webProfMaxusers = Integer.parseInt(getText());
                else if (name.equals("desktop_analyst_max_users"))
                    desktopAnalystMaxUsers = Integer.parseInt(getText());
                else if (name.equals("desktop_designer_max_users"))
                    desktopDesingerMaxUsers = Integer.parseInt(getText());
                else if (name.equals("desktop_architect_max_users"))
                    desktopArchitectMaxusers = Integer.parseInt(getText());
                else if (name.equals("web_universal_analyst_max_users"))
                    webUnivAnalystMaxUsers = Integer.parseInt(getText());
                else if (name.equals("web_universal_reporter_max_users"))
                    webUnivReporterMaxUsers = Integer.parseInt(getText());
                else if (name.equals("web_universal_professional_max_users"))
                    webUnivProfMaxusers = Integer.parseInt(getText());
            }
        }
    }
}
