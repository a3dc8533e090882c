/*
 * Holds the FTP delivery settings of a device and converts them to and from one delimited string.
 * generateDeliverySettings writes each setting through the inherited addProperty after a fixed
 * leading text. restoreDeliverySettings splits the inherited deliverySettings text on "***" into
 * entries and on "++++" into key and value, then sends each known key to its setter. init supplies
 * defaults such as port 21 and passive mode, and a restore overwrites only the keys its string
 * contains. The implicit FTPS flag is written only when protocol is 3 and read back only after
 * Protocol has been restored as 3, so the write order of these two keys matters.
 */
package com.ralrerix.web.objects;

import com.ralrerix.utils.StringUtils;

public class WebFTPDeviceImpl
    extends WebDeviceImpl
{
    /**
     * Keys shared by generateDeliverySettings and restoreDeliverySettings, so a string written by
     * one is read by the other under the same names.
     */
    private static final java.lang.String SERVER_NAME = "ServerName";
    private static final java.lang.String REMOTE_DIRECTORY = "RemoteDir";
    private static final java.lang.String PORT_NUMBER = "Port";
    private static final java.lang.String USER_NAME = "UserName";
    private static final java.lang.String FTP_SERVER_P = "FTPServerPassword";
    private static final java.lang.String PASSIVE_MODE = "PassiveMode";
    private static final java.lang.String ASCII_MODE_FILE_TYPE = "ASCIIModeFileType";
    private static final java.lang.String MAX_CONNECTIONS = "MaxConnections";
    private static final java.lang.String PASSWORD_ENCRYPTED = "PasswordEncrypted";
    private static final java.lang.String CREATE_FOLDERS = "CreateFolders";
    private static final java.lang.String APPEND_TIMESTAMP_TO_NAME = "AppendTimestampToFileName";
    private static final java.lang.String OVERWRITE_FILES = "OverwriteFiles";
    private static final java.lang.String APPEND_TO_FILE = "AppendToFile";
    private static final String TRUE_VALUE = "true";
    private static final java.lang.String FTP_PROTOCOL = "Protocol";
    private static final java.lang.String IMPLICIT_EXPLICIT_FTPS = "ImplicitModeForFTPS";
    /**
     * In this class the flag is only reset by init and otherwise read or set through its two
     * accessors.
     */
    @Deprecated(since = "22.03", forRemoval = true)
    private boolean FTPServerPChanged;
    private String FTPServerP;
    private int port;
    private java.lang.String remoteDirectory;
    private java.lang.String serverName;
    private java.lang.String userName;
    private boolean passiveMode;
    private boolean ASCIIModeFileType;
    private int maxConnections;
    /**
     * Has no public accessor here; generateDeliverySettings writes it and restoreDeliverySettings
     * sets the field directly.
     */
    private boolean passwordEncrypted = false;
    private boolean createFolders = true;
    private boolean appendTimestampToFileName = true;
    private boolean overwriteFiles = true;
    private boolean appendToFile = false;
    private int protocol;
    private boolean implicitFTPS;

    public WebFTPDeviceImpl(com.ralrerix.web.objects.WebObjectsFactory factory)
    {
        super(factory);
        // Both constructors set the same transmission type, so a device built either way starts
        // with it.
        setTransmissionType(8192);
    }

    WebFTPDeviceImpl(com.ralrerix.web.objects.WebObjectsFactory factory,
                     java.lang.String name)
    {
        super(factory, name, 9);
        setTransmissionType(8192);
    }

    /**
     * Runs the superclass init first, then resets the connection defaults; fields not named here,
     * such as the folder and overwrite flags, keep their current values.
     */
    void init()
    {
        super.init();
        port = 21;
        passiveMode = true;
        remoteDirectory = "/";
        maxConnections = -1;
        FTPServerPChanged = false;
    }

    @Deprecated(since = "22.03", forRemoval = true)
    public boolean getFTPServerPChanged()
    {
        return FTPServerPChanged;
    }

    @Deprecated(since = "22.03", forRemoval = true)
    public void setFTPServerPChanged(boolean fTPServerPChanged)
    {
        FTPServerPChanged = fTPServerPChanged;
    }

    public java.lang.String getFTPServerP()
    {
        return FTPServerP;
    }

    public void setFTPServerP(java.lang.String newPassword)
    {
        FTPServerP = newPassword;
    }

    public int getPort()
    {
        return port;
    }

    public void setPort(int newPort)
    {
        port = newPort;
    }

    public java.lang.String getRemoteDirectory()
    {
        return remoteDirectory;
    }

    public void setRemoteDirectory(java.lang.String newRemoteDirectory)
    {
        remoteDirectory = newRemoteDirectory;
    }

    public java.lang.String getServerName()
    {
        return serverName;
    }

    public void setServerName(java.lang.String newServerName)
    {
        serverName = newServerName;
    }

    public java.lang.String getUserName()
    {
        return userName;
    }

    public void setUserName(java.lang.String newUserName)
    {
        userName = newUserName;
    }

    public boolean isPassiveMode()
    {
        return passiveMode;
    }

    public void setPassiveMode(boolean newPassiveMode)
    {
        passiveMode = newPassiveMode;
    }

    public boolean isASCIIModeFileType()
    {
        return ASCIIModeFileType;
    }

    public void setASCIIModeFileType(boolean newASCIIModeFileType)
    {
        ASCIIModeFileType = newASCIIModeFileType;
    }

    public int getMaxConnections()
    {
        return maxConnections;
    }

    public void setMaxConnections(int newMaxConnections)
    {
        maxConnections = newMaxConnections;
    }

    public void setCreateFolders(boolean createFolders)
    {
        this.createFolders = createFolders;
    }

    public boolean isCreateFolders()
    {
        return createFolders;
    }

    public boolean isAppendTimestampToFileName()
    {
        return appendTimestampToFileName;
    }

    public void setAppendTimestampToFileName(boolean appendTimestampToFileName)
    {
        this.appendTimestampToFileName = appendTimestampToFileName;
    }

    public boolean isOverwriteFiles()
    {
        return overwriteFiles;
    }

    public void setOverwriteFiles(boolean overwriteFiles)
    {
        this.overwriteFiles = overwriteFiles;
    }

    public boolean isAppendToFile()
    {
        return appendToFile;
    }

    public void setAppendToFile(boolean appendToFile)
    {
        this.appendToFile = appendToFile;
    }

    public int getProtocol() {
        return protocol;
    }

    public void setProtocol(int protocol) {
        this.protocol = protocol;
    }

    public boolean isImplicitFTPS() {
        return implicitFTPS;
    }

    public void setImplicitFTPS(boolean implicitFTPS) {
        this.implicitFTPS = implicitFTPS;
    }

    /**
     * Builds the settings in a fixed order, with Protocol written before ImplicitModeForFTPS so
     * that a restore sees the protocol first.
     */
    java.lang.String generateDeliverySettings()
    {
        StringBuffer buffer = new StringBuffer();
        // This leading text splits into entries that match none of the known keys, so
        // restoreDeliverySettings ignores it.
        buffer.append("EndDelimiter***BeginDelimiter++++***");
        buffer.append(addProperty(SERVER_NAME, this.serverName));
        buffer.append(addProperty(REMOTE_DIRECTORY, this.remoteDirectory));
        buffer.append(addProperty(PORT_NUMBER, this.port));
        buffer.append(addProperty(USER_NAME, this.userName));
        buffer.append(addProperty(FTP_SERVER_P, this.FTPServerP));
        buffer.append(addProperty(PASSWORD_ENCRYPTED, this.passwordEncrypted));
        buffer.append(addProperty(PASSIVE_MODE, this.passiveMode));
        buffer.append(addProperty(ASCII_MODE_FILE_TYPE, this.ASCIIModeFileType));
        buffer.append(addProperty(MAX_CONNECTIONS, this.maxConnections));
        buffer.append(addProperty(CREATE_FOLDERS, this.createFolders));
        buffer.append(addProperty(APPEND_TIMESTAMP_TO_NAME, this.appendTimestampToFileName));
        buffer.append(addProperty(OVERWRITE_FILES, this.overwriteFiles));
        buffer.append(addProperty(APPEND_TO_FILE, this.appendToFile));
        buffer.append(addProperty(FTP_PROTOCOL, this.protocol));
        // For any other protocol the implicit flag is left out, so a later restore keeps whatever
        // value that field already has.
        if (protocol == 3) {
            buffer.append(addProperty(IMPLICIT_EXPLICIT_FTPS, implicitFTPS));
        }
        return buffer.toString();
    }

    /**
     * An entry that splits into fewer than two parts is skipped, and a key not listed below leaves
     * every field unchanged. For example, "Port++++2121" gives key "Port" and value "2121", and
     * setPort receives 2121.
     */
    void restoreDeliverySettings()
    {
        java.lang.String[] entries = StringUtils.split(deliverySettings, "***");
        for(int i = 0; i < entries.length; i++)
        {
            java.lang.String[] pair = StringUtils.split(entries[i], "++++");
            if(pair.length > 1)
            {
                java.lang.String key = pair[0];
                java.lang.String value = pair[1];
                if(SERVER_NAME.equals(key))
                {
                    setServerName(value);
                    continue;
                }
                if(REMOTE_DIRECTORY.equals(key))
                {
                    setRemoteDirectory(value);
                    continue;
                }
                if(PORT_NUMBER.equals(key))
                {
                    // Integer.valueOf throws NumberFormatException for a non-numeric value, which
                    // ends the whole restore with earlier entries already applied; MaxConnections
                    // and Protocol are parsed the same way.
                    setPort(Integer.valueOf(value));
                    continue;
                }
                if(USER_NAME.equals(key))
                {
                    setUserName(value);
                    continue;
                }
                // This branch has no continue, but the remaining checks all compare against other
                // key names, so a PasswordEncrypted entry changes nothing more.
                if(PASSWORD_ENCRYPTED.equals(key))
                {
                    // Only the exact lowercase text "true" sets the flag; any other value,
                    // including "TRUE", clears it. Every boolean key below follows the same rule.
                    passwordEncrypted = TRUE_VALUE.equals(value);
                } else if(FTP_SERVER_P.equals(key))
                {
                    setFTPServerP(value);
                    continue;
                }
                if(PASSIVE_MODE.equals(key))
                {
                    setPassiveMode(TRUE_VALUE.equals(value));
                    continue;
                }
                if(ASCII_MODE_FILE_TYPE.equals(key))
                {
                    setASCIIModeFileType(TRUE_VALUE.equals(value));
                    continue;
                }
                if(MAX_CONNECTIONS.equals(key))
                {
                    setMaxConnections(Integer.valueOf(value));
                    continue;
                }
                if(CREATE_FOLDERS.equals(pair[0]))
                {
                    setCreateFolders(TRUE_VALUE.equals(value));
                    continue;
                }
                if(APPEND_TIMESTAMP_TO_NAME.equals(key))
                {
                    setAppendTimestampToFileName(TRUE_VALUE.equals(value));
                    continue;
                }
                if(OVERWRITE_FILES.equals(key))
                {
                    setOverwriteFiles(TRUE_VALUE.equals(value));
                    continue;
                }
                if(APPEND_TO_FILE.equals(key))
                {
                    setAppendToFile(TRUE_VALUE.equals(value));
                    continue;
                }
                if (FTP_PROTOCOL.equals(key)) {
                    setProtocol(Integer.valueOf(value));
                } else if (IMPLICIT_EXPLICIT_FTPS.equals(key) && getProtocol() == 3) {
                    setImplicitFTPS(TRUE_VALUE.equals(value));
                }
            }
        }

    }
}
