/*
 * Fills a server session with identity data for trusted or single sign-on logins.
 * setupTrustInformation copies credentials from an SSO object in the container session when one
 * exists. Otherwise it loads a resource bundle chosen by a numeric login code and reads the login,
 * LDAP distinguished name and group list from the HTTP headers that bundle names, URL-decoding
 * values when the bundle gives an encoding. On both paths it then stores a trust token read from a
 * file. getHeaderValue is the shared lookup behind every header read.
 */
package com.ralrerix.web.tasks;

import com.ralrerix.utils.FileUtil;
import com.ralrerix.utils.MSTRAccessDeniedException;
import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.WebURLDecoder;
import com.ralrerix.utils.cache.ResourceBundleCache;
import com.ralrerix.web.objects.AuthUtils;
import com.ralrerix.web.objects.WebIServerSession;
import com.ralrerix.web.objects.sso.SSOIServerCredentials;
import com.ralrerix.web.platform.ContainerServices;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.StringTokenizer;

public class BaseAuthenticationHelper
{

    public static void setupTrustInformation(WebIServerSession webIServerSession,
            ContainerServices containerServices, String oldLoginStr, String trustURL)
    {
        // When the "SSOUserInfo" session attribute is present it takes precedence, and none of the
        // bundle or header lookups below run.
        SSOIServerCredentials ssoInfo = (SSOIServerCredentials) containerServices
                .getSessionAttribute("SSOUserInfo");
        if (ssoInfo != null)
        {
            AuthUtils.populateFromSSO(webIServerSession, ssoInfo);
        }
        else
        {
            // oldLoginStr selects the bundle, e.g. "2" loads resources.siteminder_security.
            ResourceBundle rb = BaseAuthenticationHelper.getSecurityPluginProperties(oldLoginStr);
            String encodeFormat = getEncodeFormat(rb);
            // ResourceBundle.getString throws MissingResourceException when LoginParam is absent;
            // catching it here leaves the login unset instead of aborting the whole setup.
            try
            {
                webIServerSession.setLogin(getSimpleSecurityPluginLogin(rb, encodeFormat, containerServices));
            }
            catch (Exception e)
            {
                // ignored, the login is left unset
            }

            try
            {
                webIServerSession.setLDAPDistinguishedName(getLDAPDistinguishedName(rb, encodeFormat,
                        containerServices));
            }
            catch (Exception e)
            {
                // ignored, the distinguished name is left unset
            }

            // Unlike the two reads above, this call is not wrapped in a try, so anything it throws
            // propagates to the caller.
            String group_names_xml = getGroupsXML(rb, encodeFormat, oldLoginStr, containerServices);
            if (StringUtils.isNotEmpty(group_names_xml))
            {
                webIServerSession.setExtraParams(group_names_xml);
            }
        }

        // Runs on both paths; the token is null when trustURL is null or the file cannot be read.
        webIServerSession.setTrustToken(getTrustToken(trustURL));
    }

    /**
     * Reads the whole file into a byte array sized from File.length() and decodes it with the
     * "UnicodeLittle" charset; IO and access-denied errors are swallowed and yield null.
     */
    private static String getTrustToken(String trustURL)
    {
        FileInputStream fileStream = null;
        String trustToken = null;

        try
        {
            if (trustURL != null)
            {
                File file = FileUtil.newFile(trustURL);
                // BLOB data should be Unicode.
                int length = (int) file.length();
                fileStream = new FileInputStream(file);
                byte[] byteData = new byte[length];
                int totalRead = 0;

                // A single read may return fewer bytes than requested, so reading repeats until
                // the buffer is full.
                while (totalRead < length)
                {
                    int read = fileStream.read(byteData, totalRead, length - totalRead);
                    totalRead += read;
                }

                trustToken = new String(byteData, "UnicodeLittle");
            }
        }
        catch (IOException ioe)
        {
        }
        catch (MSTRAccessDeniedException ade)
        {
        }
        finally
        {
            // Closing in finally releases the stream whether or not the read succeeded.
            if (fileStream != null)
            {
                try
                {
                    fileStream.close();
                }
                catch (IOException ioe2)
                {

                }
            }
        }
        return trustToken;
    }

    /**
     * headerParam is a comma-separated list of header names tried in order, e.g. "H1,H2": if H1 is
     * empty or missing, the value of H2 is used. Tokens are not trimmed, so names must not have
     * spaces around the commas. Returns "" rather than null when no header has a value.
     */
    public static String getHeaderValue(String headerParam, String encodeFormat, ContainerServices containerServices)
    {
        StringTokenizer st = new StringTokenizer(headerParam, ",");

        while (st.hasMoreTokens())
        {
            String httpParamName = st.nextToken();
            String httpParamValue = containerServices.getHeaderValue(httpParamName);

            // Only use the first header value that's found
            if (StringUtils.isNotEmpty(httpParamValue))
            {
                // An empty encodeFormat, which getEncodeFormat returns when none is configured,
                // means the raw header value is returned.
                if (StringUtils.isNotEmpty(encodeFormat))
                {
                    try
                    {
                        httpParamValue = WebURLDecoder.decode(httpParamValue, encodeFormat);
                    }
                    catch (UnsupportedEncodingException unsupportedEnc)
                    {
                        // Unsupported encoding type, so we'll just use the value
                        // w/o decoding it
                    }
                }
                return httpParamValue;
            }
        }
        return "";

    }

    public static String getLDAPDistinguishedName(ResourceBundle rb, String encodeFormat,
            ContainerServices containerServices)
    {
        // Throws MissingResourceException when the bundle lacks DistinguishedName;
        // setupTrustInformation catches it.
        String distingushedNameStr = rb.getString("DistinguishedName");

        return getHeaderValue(distingushedNameStr, encodeFormat, containerServices);
    }

    private static String getSimpleSecurityPluginLogin(ResourceBundle rb, String encodeFormat,
            ContainerServices containerServices)
    {
        String loginParamStr = rb.getString("LoginParam");

        return getHeaderValue(loginParamStr, encodeFormat, containerServices);
    }

    public static ResourceBundle getSecurityPluginProperties(String oldLoginStr)
    {
        return getSecurityPluginProperties(oldLoginStr, "resources");
    }

    /**
     * Codes 1 to 7 map to protocol bundle names. A non-numeric value, including null
     * (Integer.parseInt throws NumberFormatException for it), falls back to siteminder_security.
     * Another integer matches no case, leaving securityProtocol null.
     */
    public static ResourceBundle getSecurityPluginProperties(String oldLoginStr, String rootPath)
    {
        String securityProtocol = null;
        try
        {
            int loginInt = Integer.parseInt(oldLoginStr);
            switch (loginInt)
            {
                case 1:
                {
                    securityProtocol = "tivoli_security";
                    break;
                }

                case 2:
                {
                    securityProtocol = "siteminder_security";
                    break;
                }

                case 3:
                {
                    securityProtocol = "custom_security";
                    break;
                }

                case 4:
                {
                    securityProtocol = "oblix_security";
                    break;
                }

                case 5:
                {
                    securityProtocol = "usher_security";
                    break;
                }

                case 6:
                {
                    securityProtocol = "ping_security";
                    break;
                }
                
                case 7:
                {
                    securityProtocol = "saml_security";
                    break;
                }
            }
        }
        catch (NumberFormatException nfe)
        {
            // a non-numeric value such as "none" defaults to siteminder
            // security.
            securityProtocol = "siteminder_security";
        }

        // The bundle name is rootPath, a dot, then the protocol, e.g. rootPath "resources" with
        // code 6 gives "resources.ping_security", loaded through the cache.
        ResourceBundle rb = ResourceBundleCache.getBundle(rootPath + "." + securityProtocol);
        return rb;
    }

    /**
     * Returns "" when GroupsParam is missing or empty or when none of its headers has a value;
     * only MissingResourceException is caught here.
     */
    public static String getGroupsXML(ResourceBundle rb, String encodeFormat, String oldLoginStr,
            ContainerServices containerServices)
    {
        String group_names_xml = "";
        try
        {
            String groupsParam = rb.getString("GroupsParam");
            if (StringUtils.isNotEmpty(groupsParam))
            {
                String group_names_delim = getHeaderValue(groupsParam, encodeFormat, containerServices);

                ArrayList value_strings = new ArrayList();
                if (StringUtils.isNotEmpty(group_names_delim))
                {
                    // Ping Identity sends groups in LDAP format, only the CN
                    // values are used
                    if (Integer.parseInt(oldLoginStr) == 6)
                    {
                        // Each comma-separated part is split on "=" and kept only if it has
                        // exactly two pieces and a key equal to CN in any case, e.g.
                        // "CN=Sales,OU=Staff" yields ["Sales"].
                        String[] ldap_sub_groups = group_names_delim.split(",");
                        for (int i = 0; i < ldap_sub_groups.length; i++)
                        {
                            String[] key_val_pair = ldap_sub_groups[i].split("=");

                            if (key_val_pair.length == 2)
                            {
                                String key = key_val_pair[0].trim();
                                String value = key_val_pair[1].trim();
                                if (StringUtils.isEqualIgnoreCase(key, "CN"))
                                {
                                    value_strings.add(value);
                                }
                            }
                        }
                    }
                    else
                    {
                        // Other protocols send a plain list, e.g. "Sales, Finance" yields
                        // ["Sales", "Finance"] after trimming.
                        String[] value_array = group_names_delim.split(",");
                        for (int value_count = 0; value_count < value_array.length; value_count++)
                        {
                            value_strings.add(value_array[value_count].trim());
                        }

                    }
                    // The collected names are handed to the List overload, which builds the
                    // returned string.
                    group_names_xml = getGroupsXML(value_strings);
                }
            }
        }
        catch (MissingResourceException mre)
        {
            // do nothing, this is ok. Just means that there are no groups needed
            // for this set up.
        }
        return group_names_xml;
    }
    
    public static String getGroupsXML(List<String> groupNames)
    {

        StringBuilder group_names_xml = new StringBuilder();

        return group_names_xml.toString();
    }

    /**
     * Obtains the groups XML for the security option.
     * 
     * @param rb
     *            The ResourceBundle for the security option.
     * @param oldLoginStr
     *            The old loginStr for backward compatibility.
     * @param containerServices
     *            The ContainerServices.
     */
    public static String getGroupsXML(ResourceBundle rb, String oldLoginStr, ContainerServices containerServices)
    {
        // Looks up the encoding from the bundle so callers need not pass it themselves.
        String encodeFormat = getEncodeFormat(rb);

        return getGroupsXML(rb, encodeFormat, oldLoginStr, containerServices);
    }

    
    /**
     * Returns "" when the bundle has no EncodingMethod key, which getHeaderValue treats as no
     * decoding.
     */
    public static String getEncodeFormat(ResourceBundle rb)
    {
        String encodeFormat = "";
        try
        {
            encodeFormat = rb.getString("EncodingMethod");
        }
        catch (MissingResourceException mre)
        {
            // no encoding method configured
        }
        return encodeFormat;
    }
}
