/*
 * Holds connection settings for a mobile delivery device and converts them to and from the
 * delivery-settings string. The transmission type chooses the keys. Type 256 (push delivery) uses
 * host, port and listener port. Types 1024 and 512 (notification delivery) use host, port,
 * certificate key, feedback host and port, and mobile app ID. generateDeliverySettings writes the
 * keys for the current type through addProperty. restoreDeliverySettings reads them back by
 * splitting deliverySettings on "***" into entries and each entry on "++++" into key and value.
 */
package com.ralrerix.web.objects;

import com.ralrerix.utils.StringUtils;

/**
 * This class provides basic functionalities of mobile device.
 * 
 */
public class WebMobileDeviceImpl extends WebDeviceImpl
{
    /**
     * Property keys and defaults for push delivery; the named constructor applies port 8080 and
     * listener port 31851.
     */
    private static final String BES_HOST_NAME = "MDSHostName";
    private static final String BES_PORT = "MDSPort";
    private static final String BES_LISTENER_PORT = "MobileListenerPort";
    private static final int BES_DEFAULT_PORT = 8080;
    private static final int BES_DEFAULT_LISTENER_PORT = 31851;

    /**
     * Property keys and defaults for the Apple Push Notification service, used by notification
     * delivery types.
     */
    private static final String APNS_HOST_NAME = "APNS_HostName";
    private static final String APNS_PORT = "APNS_HostPort";
    private static final String APNS_CERTIFICATE_KEY = "APNS_CertKey";
    private static final int APNS_DEFAULT_PORT = 2195;
    private static final String APNS_DEFAULT_HOST = "gateway.push.apple.com";

    /**
     * Keys and defaults for the feedback service, written and read only for notification delivery
     * types.
     */
    private static final String APNSFS_HOST_NAME = "APNS_Feedback_HostName";
    private static final String APNSFS_PORT = "APNS_Feedback_HostPort";
    private static final int APNSFS_DEFAULT_PORT = 2196;
    private static final String APNSFS_DEFAULT_HOST = "feedback.push.apple.com";
    private static final String APNS_MOBILE_APP_ID = "MobileAppID";

    private String hostName;
    private int port;
    private int BESListenerPort;
    private String APNSCertificationFile;
    private String feedbackServiceHostName;
    private int feedbackServicePort;
    private String mobileAppID;

    /**
     * Sets only the transmission type: no defaults are filled in and no type is rejected.
     */
    public WebMobileDeviceImpl(WebObjectsFactory factory, int deviceType)
    {
        super(factory);
        setTransmissionType(deviceType);
    }

    /**
     * 
     * @param factory
     * @param name
     * @param deviceType
     */
    WebMobileDeviceImpl(WebObjectsFactory factory, String name, int deviceType)
    {
        // Fills in defaults for the given type and accepts only 256, 1024 or 512.
        super(factory, name, 9);
        setTransmissionType(deviceType);
        // 256: push delivery; 1024 / 512: notification delivery
        if( getTransmissionType() == 256 )
        {
            setPort(BES_DEFAULT_PORT);
            setBESListenerPort(BES_DEFAULT_LISTENER_PORT);
        }
        else if( getTransmissionType() == 1024 ||
                 getTransmissionType() == 512 )
        {
            // Set default Apple Push Notification service port.
            setPort(APNS_DEFAULT_PORT);
            setHostName(APNS_DEFAULT_HOST);

            // Set default Apple Push Feedback service port.
            setFeedbackServicePort(APNSFS_DEFAULT_PORT);
            setFeedbackServiceHostName(APNSFS_DEFAULT_HOST);
        }
        else
        {
            // Any other transmission type fails here, so no device is built with settings that
            // neither branch of generateDeliverySettings could write.
            throw new UnsupportedOperationException("Unsupported mobile type");
        }
    }

    /**
     * @return the hostName
     */
    public String getHostName()
    {
        return hostName;
    }

    /**
     * @param hostName the hostName to set
     */
    public void setHostName(String hostName)
    {
        this.hostName = hostName;
    }

    /**
     * @return the port
     */
    public int getPort()
    {
        return port;
    }

    /**
     * @param port the port to set
     */
    public void setPort(int port)
    {
        this.port = port;
    }

    /**
     * @return the BESListenerPort
     */
    public int getBESListenerPort()
    {
        return BESListenerPort;
    }

    /**
     * @param eSListenerPort the BESListenerPort to set
     */
    public void setBESListenerPort(int eSListenerPort)
    {
        BESListenerPort = eSListenerPort;
    }

    /**
     * @return the APNSCertificationFile
     */
    public String getAPNSCertificationFile()
    {
        return APNSCertificationFile;
    }

    /**
     * getter and setter for APNS authorization key file
     * 
     * @param aPNSCertificationFile the APNSCertificationFile to set
     */
    public void setAPNSCertificationFile(String aPNSCertificationFile)
    {
        APNSCertificationFile = aPNSCertificationFile;
    }

    /**
     * getter and setter for feedback service host name
     * 
     * @return feedbackServiceHostName the feedbackServiceHostName
     */
    public String getFeedbackServiceHostName()
    {
        return feedbackServiceHostName;
    }

    /**
     * getter and setter for feedback service host name
     * 
     * @param feedbackServiceHostName the feedbackServiceHostName to set
     */
    public void setFeedbackServiceHostName(String feedbackServiceHostName)
    {
        this.feedbackServiceHostName = feedbackServiceHostName;
    }

    /**
     * getter and setter for feedback service port
     * 
     * @return feedbackServicePort the feedbackServicePort
     */
    public int getFeedbackServicePort()
    {
        return feedbackServicePort;
    }

    /**
     * getter and setter for feedback service port
     * 
     * @param feedbackServicePort the feedbackServicePort to set
     */
    public void setFeedbackServicePort(int feedbackServicePort)
    {
        this.feedbackServicePort = feedbackServicePort;
    }

    /**
     * get APNS mobile app ID
     */
    public String getMobileAppID()
    {
        return mobileAppID;
    }

    /**
     * set APNS mobile app ID
     */
    public void setMobileAppID(String mobileAppID)
    {
        this.mobileAppID = mobileAppID;
    }

    @Override
    String generateDeliverySettings()
    {
        // Other transmission types leave the buffer empty, so an empty string is returned.
        StringBuffer sb = new StringBuffer();

        if( getTransmissionType() == 256 )
        {
            // Fixed marker placed before the push properties; when read back, its segments match
            // no known key, so restoreDeliverySettings passes over them.
            sb.append("EndDelimiter***BeginDelimiter++++***");
            sb.append(addProperty(BES_HOST_NAME, hostName));
            sb.append(addProperty(BES_PORT, port));
            sb.append(addProperty(BES_LISTENER_PORT, BESListenerPort));
        }
        else if( getTransmissionType() == 1024 ||
                 getTransmissionType() == 512 )
        {
            sb.append(addProperty(APNS_HOST_NAME, hostName));
            sb.append(addProperty(APNS_PORT, port));
            sb.append(addProperty(APNS_CERTIFICATE_KEY, APNSCertificationFile));
            sb.append(addProperty(APNSFS_HOST_NAME, feedbackServiceHostName));
            sb.append(addProperty(APNSFS_PORT, feedbackServicePort));
            sb.append(addProperty(APNS_MOBILE_APP_ID, mobileAppID));
        }

        return sb.toString();
    }

    @Override
    void restoreDeliverySettings()
    {
        // Each "***" segment is one candidate property.
        String[] apnsConfigs = StringUtils.split(deliverySettings, "***");

        for( int i = 0; i < apnsConfigs.length; i++ )
        {
            String[] configs = StringUtils.split(apnsConfigs[i], "++++");

            // Segments with no "++++" separator are skipped, and only the first two parts of a
            // segment are used as key and value.
            if( configs.length <= 1 )
            {
                // Skip them since they are not property definitions.
                continue;
            }
            String key = configs[0];
            String value = configs[1];

            // Keys are matched only against the set for the current type, so keys of the other
            // type and unknown keys are ignored.
            if( getTransmissionType() == 256 )
            {
                if( BES_HOST_NAME.equals(key) )
                {
                    setHostName(value);
                }
                else if( BES_PORT.equals(key) )
                {
                    // Integer.parseInt throws NumberFormatException for a non-numeric port, which
                    // ends the restore part way through.
                    setPort(Integer.parseInt(value));
                }
                else if( BES_LISTENER_PORT.equals(key) )
                {
                    setBESListenerPort(Integer.parseInt(value));
                }
            }
            else if( getTransmissionType() == 1024 ||
            		 getTransmissionType() == 512 )
            {
                if( APNS_HOST_NAME.equals(key) )
                {
                    setHostName(value);
                }
                else if( APNS_PORT.equals(key) )
                {
                    setPort(Integer.parseInt(value));
                }
                else if( APNS_CERTIFICATE_KEY.equals(key) )
                {
                    setAPNSCertificationFile(value);
                }
                else if( APNSFS_HOST_NAME.equals(key) )
                {
                    setFeedbackServiceHostName(value);
                }
                else if( APNSFS_PORT.equals(key) )
                {
                    setFeedbackServicePort(Integer.parseInt(value));
                }
                else if( APNS_MOBILE_APP_ID.equals(key) )
                {
                    setMobileAppID(value);
                }
            }
        }
    }
}
