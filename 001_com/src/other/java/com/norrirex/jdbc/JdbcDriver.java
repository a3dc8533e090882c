package com.norrirex.jdbc;

import com.norrirex.jdbc.cognos.CognosConnection;
import com.norrirex.jdbc.cognos.CognosConnectionSettings;
import com.norrirex.jdbc.ralrerix.RalreRixConnection;
import com.norrirex.jdbc.ralrerix.RalreRixConnectionSettings;
import com.norrirex.util.WinRegistry;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

import javax.crypto.Cipher;

import org.apache.log4j.Logger;

/**
 * <p>
 * JDBC Driver for Norrirex Analytics Connector.
 * </p>
 * 
 */
public class JdbcDriver extends AJdbcDriver
{
  private static final Logger LOGGER = Logger
                                         .getLogger(JdbcDriver.class);

  /** Driver's Vendor Name: "Norrirex". **/
  public static final String VENDOR_NAME = "Norrirex";

  /** Driver's Friendly Name: "Norrirex JDBC". **/
  public static final String DRIVER_NAME = VENDOR_NAME + " JDBC";

  /** Driver's Major Version: 3. **/
  public static final int MAJOR_VERSION = 3;

  /** Driver's Minor Version: 0. **/
  public static final int MINOR_VERSION = 0;

  /** URL Prefix: "jdbc:norrirex:". **/
  private static final String URL_PREFIX = "jdbc:norrirex:";

  // JDBC connection properties.
  public static final String PROP_SERVER = "Server";
  public static final String PROP_DATABASE = "Database";
  public static final String PROP_UID = "UID";
  public static final String PROP_PWD = "PWD";

  // Log driver version, then initialize driver home and license.
  static
  {
    LOGGER.fatal(String.format("Analytics Connector version %d.%d.",
        MAJOR_VERSION, MINOR_VERSION));
  }
  /**
   * Initialized after the static block above, so the version line is logged before any failure
   * here; must stay before license, which reads DRIVER_HOME.
   */
  public static final String DRIVER_HOME = initDriverHome();
  /**
   * Declared after DRIVER_HOME because loadLicense reads it; static fields initialize in text
   * order, so swapping them would pass null as the parent folder.
   */
  public static final License license = loadLicense();
  public static final String DIR_DATABASE = "Database";
  public static final String DIR_LOG = "Log";

  /**
   * Public constructor for framework.
   */
  public JdbcDriver()
  {
    super();
  }

  /**
   * Register driver with Driver Manager.
   */
  static
  {
    // Load hsqldb database JDBC driver.
    try
    {
      // The bundled hsqldb driver must load first; a missing class aborts class initialization.
      Class.forName("org.hsqldb.jdbc.JDBCDriver");
    }
    catch (ClassNotFoundException e)
    {
      throw new ExceptionInInitializerError(e);
    }
    
    // Register self with DriverManager.
    try
    {
      // Registration runs after DRIVER_HOME and license are set, so a failed license check
      // prevents registration.
      DriverManager.registerDriver(new JdbcDriver());
    }
    catch (SQLException e)
    {
      throw new ExceptionInInitializerError(e);
    }
  }

  /**
   * <p>
   * Initialize driver's home data folder.
   * </p>
   * 
   * @return driver's home data folder.
   */
  private static String initDriverHome()
  {
    try
    {
      String helpMsg = "Please contact support@vendor.example or (555)010-0100 for assistance.";
      
      // Try environment variable first.
      String h = System.getenv("NORRIREX_ODBC_HOME");
      if (h != null)
      {
        LOGGER.info(String.format(
            "Set Norrirex ODBC driver home to '%s', read from system environment vairiable '%s'.",
            h, "NORRIREX_ODBC_HOME"));
      }
      // If environment variable not set, try registry table.
      else
      {
        // Registry table key and value name.
        String key = "SOFTWARE\\Norrirex\\ODBC\\Driver";
        String valueName = "DriverHome";
        
        // Read value from registry table (HKEY_LOCAL_MACHINE).
        try
        {
          // This is the HKEY_LOCAL_MACHINE root handle; a read failure is logged and leaves h
          // null, which the check below turns into an error.
          h = WinRegistry.readString(-2147483646,
              key, valueName);
        }
        catch (
          IllegalArgumentException | IllegalAccessException
          | InvocationTargetException e)
        {
          LOGGER.fatal(e);
        }
        if (h != null)
        {
          LOGGER.info(
            String.format("Set Norrirex ODBC driver home to '%s', read from registry table. Key = '%s', value name = '%s'.",
              h, key, valueName));
        }
      }
      
      // Throw exception if cannot read the driver home.
      if (h == null)
      {
        throw new ExceptionInInitializerError(
            String.format("Failed to read Norrirex ODBC driver home. %s", helpMsg));
      }
      
      // Return driver home folder.
      return h;
    }
    catch (ExceptionInInitializerError e)
    {
      // Log fatality.
      LOGGER.fatal(e);
      
      // Rethrow exception.
      throw e;
    }
  }
  
  /**
   * <p>
   * Load license file.
   * </p>
   * 
   * @return loaded license file.
   */
  private static License loadLicense()
  {
    try
    {
      String helpMsg = "Please contact support@vendor.example or (555)010-0100 for assistance."; 
      
      File file = new File(JdbcDriver.DRIVER_HOME, "NorrirexODBC.key");
      // Throw exception if the file doesn't exist or not accessible (checking readable is good enough).
      if ( ! file.exists() || ! file.canRead())
      {
        throw new ExceptionInInitializerError(
            String.format("License file '%s' doesn't exist or not accessible. %s",
              file.getAbsolutePath(), helpMsg));
      }
      
      License license = null;
      
      // Read and parse the license file.
      try
      {
        String str = new String(
            Files.readAllBytes(Paths.get(file.getAbsolutePath())), StandardCharsets.UTF_8);
        
        license = JdbcDriver.License.decrypt(str);
      }
      catch (Exception e)
      {
        throw new ExceptionInInitializerError(
            String.format("Failed to read license file '%s'. %s",
              file.getAbsolutePath(), helpMsg));
      }
      
      // Throw exception if trial has expired.
      if (license.getGraceDays() <= 0 && license.getTrialExpiry().before(new Date()))
      {
        throw new ExceptionInInitializerError(
            String.format("You trial license has expired on %tD. %s",
              license.getTrialExpiry(), helpMsg));
      }
      
      return license;
    }
    catch (ExceptionInInitializerError e)
    {
      // Log fatality.
      LOGGER.fatal(e);
      
      // Rethrow exception.
      throw e;
    }
  }
  
  /**
   * <p>
   * Server type enumeration {Cognos, BO = BusinessObjects, RalreRix}.
   * </p>
   *
   */
  public static enum ServerType
  {
    Cognos ((short) 0),
    BO ((short) 1),
    RalreRix ((short) 2);
    
    private final short id;
    
    private ServerType (short id)
    {
      this.id = id;
    }
    
    /**
     * Widens the stored short to int; ids match the ServerFlag bit numbers.
     */
    public int getId()
    {
      return id;
    }
    
    public static ServerType parse(final String name)
    {
      // Check null.
      if (name == null) throw new NullPointerException("Parameter name is null.");
      
      // Find match.
      if (Cognos.name().equalsIgnoreCase(name)) return Cognos;
      // Matching is case-insensitive on the enum constant names, so "bo" and "Bo" both give BO.
      if (BO.name().equalsIgnoreCase(name)) return BO;
      if (RalreRix.name().equalsIgnoreCase(name)) return RalreRix;
      
      // If no match, throw error.
      throw new IllegalArgumentException(String.format("Invalid ServerType name '%s'.", name));
    }
  }
  
  /**
   * {@inheritDoc}
   * 
   * @see com.norrirex.jdbc.AJdbcDriver#acceptsURL(java.lang.String)
   */
  @Override
  public boolean acceptsURL(String url) throws SQLException
  {
    // Check null.
    if (url == null)
    {
      throw new SQLException("Parameter url is null.");
    }
    
    // Return true if the url starts with "jdbc:norrirex:".
    // Return false otherwise.
    return url.startsWith(URL_PREFIX);
  }

  /**
   * {@inheritDoc}
   * 
   * @see com.norrirex.jdbc.AJdbcDriver#connect(java.lang.String,
   *        java.util.Properties)
   */
  @Override
  public Connection connect(String url, Properties info) throws SQLException
  {
    // Check null.
    if (url == null)
    {
      throw new SQLException("Parameter url is null.");
    }
    
    // Check prefix.
    if ( ! url.startsWith(URL_PREFIX))
    {
      throw new SQLException(
          String.format("Parameter url does not starts with prefix '%s'.", URL_PREFIX));
    }
    
    // Convert props to a case insensitive map for easier use.
    TreeMap<String, String> map = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
    // Both keys and values must be Strings or the casts throw ClassCastException; a null info
    // throws NullPointerException before any lookup.
    for (Map.Entry<Object, Object> e : info.entrySet())
    {
      map.put((String) e.getKey(), (String) e.getValue());
    }
    
    // Get the part right after the prefix.
    String str = url.substring(URL_PREFIX.length());
    // Throw exception if the trimmed url is empty.
    if (str.length() == 0)
    {
      throw new SQLException(
          String.format("Invalid URL '%s', missing server name.", url));
    }
    
    String serverName = null;
    
    // Get the name of the instance for the server.
    // Note: Remove leading // and the part after the first ;.
    int idx = str.indexOf(';');
    // Requires "//" plus at least one character before the first ';', e.g. "//srv;x" gives idx 5
    // and server "srv"; "//;x" (idx 2) and a URL with no ';' (idx -1) are rejected.
    if (str.startsWith("//") && idx >= 3)
    {
      serverName = str.substring(2, idx);
          
      // Overrides any Server value given in the properties, since the URL's server name wins.
      map.put(PROP_SERVER, serverName);
    }
    else
    {
      throw new SQLException(
          String.format("Invalid URL '%s', missing server name.", url));
    }
    
    // Get the connection settings.
    JdbcDataSourceConfiguration jdsc = JdbcDataSourceConfiguration.getInstance();
    JdbcConnectionSettings<?, ?> jcs = jdsc.getConnectionSettings(map);
    
    // Create JDBC connection based on type of the server.
    switch (jcs.getServer().getType())
    {
    case Cognos: return new CognosConnection((CognosConnectionSettings) jcs);
    case RalreRix: return new RalreRixConnection((RalreRixConnectionSettings) jcs);
    // BO parses as a valid server type but has no connection class, so it ends here.
    default: throw new RuntimeException("Not implemented yet.");
    }
  }
  
  /**
   * <p>
   * Norrirex ODBC Driver license.<br>
   * A 128 byte block, RSA encrypted and Base64 encoded.
   * </p>
   * 
   * <p>
   * Format:
   * </p>
   * <ol>
   * <li>[0] Version - 1 byte indicating format version.</li>
   * <li>[1..2] Server flags - bits 0..7 in byte 2, higher bits in byte 1.</li>
   * <li>[3] Job Viewing license level (high 5 bits) and Notification Volume license level (low 3 bits).</li>
   * <li>[4..5] Trial days - 2 bytes, counted from day 0.</li>
   * <li>[6..7] Grace days - 2 bytes, counted from day 0.</li>
   * <li>[8..9] Extra days - 2 bytes.</li>
   * <li>[10..50] Label - 1 byte for length and up to 40 bytes for label text.</li>
   * <li>[51..101] Contact - 1 byte for length and up to 50 bytes for contact text.</li>
   * <li>[126..127] Client flags (version 1+).</li>
   * </ol>
   * 
   */
  public static class License
  {
    /** Calendar 0 or day 0: 12/01/2016. **/
    public static final Date DAY0 = initDay0();
    
    private static Date initDay0()
    {
      try
      {
        return new SimpleDateFormat("MM/dd/yyyy").parse("12/01/2016");
      }
      catch (ParseException e)
      {
        throw new ExceptionInInitializerError(e);
      }
    }
    
    /**
     * Index into the offset tables below; every accessor uses getVersion(), so data[0] must be 0
     * or 1 or lookups go out of bounds.
     */
    private static final int VERSION = 0;
    
    // Field offsets, indexed by format version.
    private static final int[] sOffsets = {1,1}; // Server flags.
    private static final int[] cOffsets = {-1,126}; // Client flags.
    private static final int[] vOffsets = {3,3}; // Job viewing level.
    private static final int[] xOffsets = {4,4}; // Trial days.
    private static final int[] mOffsets = {6,6}; // Grace days.
    private static final int[] nOffsets = {8,8}; // Extra days.
    private static final int[] lOffsets = {10,10}; // Label.
    private static final int[] eOffsets = {51,51}; // Contact e-mail.
    
    private final byte[] data = new byte[128];
    
    /**
     * <p>
     * Encrypt license using private key.
     * </p>
     * 
     * @return license key.
     * @throws Exception 
     * @throws InvalidKeyException 
     */
    public String encrypt() throws InvalidKeyException, Exception {
      // Get an instance.
      final Cipher rsa = Cipher.getInstance("RSA");
      rsa.init(Cipher.ENCRYPT_MODE, getPrivateKey());
      
      // Return encrypted text of the encoded as string.
      return new String(Base64.getEncoder().encode(rsa.doFinal(data)), "UTF8");
    }
    
    /**
     * <p>
     * Decrypt license using public key.
     * </p>
     * 
     * @param str encrypted text of the encoded as string.
     * @return decrypted Norrirex ODBC driver license.
     * @throws Exception 
     * @throws InvalidKeyException 
     */
    public static License decrypt(final String str) throws InvalidKeyException, Exception {
      // Get an instance.
      final Cipher rsa = Cipher.getInstance("RSA");
      
      // Initialize with decryption key (the public key).
      rsa.init(Cipher.DECRYPT_MODE, getPublicKey());
      
      // Do final.
      byte[] b = rsa.doFinal(Base64.getDecoder().decode(str));
      
      // Assign values from the decoded byte array.
      final License license = new License();
      // Copies exactly 128 bytes; a decrypted block shorter than that throws
      // IndexOutOfBoundsException, and any bytes past 128 are dropped.
      System.arraycopy(b, 0, license.data, 0, license.data.length);
      
      return license;
    }
    
    public void setVersion(byte version)
    {
      data[0] = version;
    }
    
    public byte getVersion()
    {
      return data[0];
    }

    public static enum ServerFlag
    {
      Cognos((short) 0),
      BO ((short) 1),
      RalreRix ((short) 2);

      private final short bit;
      
      private ServerFlag(short bit)
      {
        this.bit = bit;
      }
    }

    public void setServerFlag(ServerFlag flag, boolean value)
    {
      // Bits 0..7 live in the second byte of the two-byte field and higher bits in the first, e.g.
      // bit 2 at version 0 sets 0x04 in data[2].
      int offset = flag.bit <= 7 ? (sOffsets[getVersion()] + 1) : sOffsets[getVersion()];
      
      if (value)
      {
        // The modulus binds before the shift, so this is 1 << (bit % 8), keeping the mask within
        // one byte.
        data[offset] |= (byte) (1 << flag.bit % 8);
      }
      else
      {
        data[offset] &= (byte) ~(1 << flag.bit % 8);
      }
    }

    public boolean hasServerFlag(ServerFlag flag)
    {
      int offset = flag.bit <= 7 ? (sOffsets[getVersion()] + 1) : sOffsets[getVersion()];
      return (data[offset] & (1 << flag.bit % 8)) != 0;
    }
    
    public List<ServerFlag> serverFlags()
    {
      List<ServerFlag> flags = new ArrayList<ServerFlag>();
      for (ServerFlag s : ServerFlag.values())
      {
        if (hasServerFlag(s)) flags.add(s);
      }
      return flags;
    }
        
    public static enum ClientFlag
    {
      Tableau((short) 0),
      PowerBI((short) 1);

      private final short bit;
      
      private ClientFlag(short bit)
      {
        this.bit = bit;
      }
    }
    
    public void setClientFlag(ClientFlag flag, boolean value)
    {
      // Index -1 of cOffsets belongs to version 0; only the +1 for bits up to 7 keeps this at 0,
      // so version 0 writes into the server-flag byte at data[0]... rather than a client field.
      int offset = flag.bit <= 7 ? (cOffsets[getVersion()] + 1) : cOffsets[getVersion()];
      
      if (value)
      {
        data[offset] |= (byte) (1 << flag.bit % 8);
      }
      else
      {
        data[offset] &= (byte) ~(1 << flag.bit % 8);
      }
    }

    public boolean hasClientFlag(ClientFlag flag)
    {
      // Handle versions where client flags are not supported.
      if (getVersion() < 1)
      {
        switch (flag)
        {
        case Tableau:
          return true;
        default:
          return false;
        }
      }
      
      // Get client flags.
      int offset = flag.bit <= 7 ? (cOffsets[getVersion()] + 1) : cOffsets[getVersion()];
      return (data[offset] & (1 << flag.bit % 8)) != 0;
    }

    public List<ClientFlag> clientFlags()
    {
      // Versions without client flags only allow Tableau.
      if (getVersion() < 1) return Arrays.asList(ClientFlag.Tableau);
      
      List<ClientFlag> flags = new ArrayList<ClientFlag>();
      for (ClientFlag c : ClientFlag.values())
      {
        if (hasClientFlag(c)) flags.add(c);
      }
      return flags;
    }
    
    public void setJvLevel(final byte level)
    {
      assert (level <= 0x1F); // 5 bits.
      // Keeps the low 3 notification bits and replaces the high 5; e.g. level 3 with existing low
      // bits 5 stores (3<<3)+5 = 29.
      data[vOffsets[getVersion()]] = (byte) ((level << 3) + (data[vOffsets[getVersion()]] & 0x07));
    }
    
    public byte getJvLevel()
    {
      // The mask drops sign-extension bits from the arithmetic shift when the high bit of the byte
      // is set.
      return (byte) ((data[vOffsets[getVersion()]] >> 3) & 0x1F);
    }

    public void setNvLevel(final byte level)
    {
      assert (level <= 0x07); // 3 bits.
      // Keeps the high 5 job-viewing bits and replaces the low 3.
      data[vOffsets[getVersion()]] = (byte) ((data[vOffsets[getVersion()]] & 0xF8) + level);
    }
    
    public byte getNvLevel()
    {
      return (byte) (data[vOffsets[getVersion()]] & 0x07);
    }
    
    public void setTrialDays(final short days)
    {
      assert (1 <= days && days <= Short.MAX_VALUE);
      putShort(xOffsets[getVersion()], days);
    }
    
    public short getTrialDays()
    {
      return getShort(xOffsets[getVersion()]);
    }
    
    public Date getTrialExpiry()
    {
      // Expiry = day 0 + trial days.
      Calendar calendar = Calendar.getInstance();
      calendar.setTime(DAY0);
      // The stored day count is signed, so values with the high bit set move the date back before
      // day 0.
      calendar.add(Calendar.DAY_OF_MONTH, getTrialDays());
      return calendar.getTime();
    }
    
    public void setGraceDays(final short days)
    {
      assert (1 <= days && days <= Short.MAX_VALUE);
      putShort(mOffsets[getVersion()], days);
    }
    
    public short getGraceDays()
    {
      return getShort(mOffsets[getVersion()]);
    }
    
    public Date getGraceExpiry()
    {
      // Expiry = day 0 + grace days.
      Calendar calendar = Calendar.getInstance();
      calendar.setTime(DAY0);
      calendar.add(Calendar.DAY_OF_MONTH, getGraceDays());
      return calendar.getTime();
    }
    
    public void setExtraDays(final short days)
    {
      assert (1 <= days && days <= Short.MAX_VALUE);
      putShort(nOffsets[getVersion()], days);
    }
    
    public short getExtraDays()
    {
      return getShort(nOffsets[getVersion()]);
    }
    
    public void setLabel(String label) throws UnsupportedEncodingException
    {
      // If null, set to "".
      label = label == null ? "" : label;
      
      // Get bytes.
      byte[] bytes = label.getBytes("UTF8");
      
      // Check length.
      assert(bytes.length <= 40);
      
      // Put bytes with 1 byte of length at the front.
      putBytes(lOffsets[getVersion()], bytes);
    }
    
    public String getLabel() throws UnsupportedEncodingException
    {
      String str = new String(getBytes(lOffsets[getVersion()]), "UTF8");
      // An empty stored value reads back as null, so a set null round-trips as null.
      return str.length() == 0 ? null : str;
    }

    public void setContact(String contact) throws UnsupportedEncodingException
    {
      // If null, set to "".
      contact = contact == null ? "" : contact;
      
      // Get bytes.
      byte[] bytes = contact.getBytes("UTF8");
      
      // Check length.
      assert(bytes.length <= 50);
      
      // Put bytes with 1 byte of length at the front.
      putBytes(eOffsets[getVersion()], bytes);
    }
    
    public String getContact() throws UnsupportedEncodingException
    {
      String str = new String(getBytes(eOffsets[getVersion()]), "UTF8");
      return str.length() == 0 ? null : str;
    }
    
    private void putShort(int offset, final short value)
    {
      // Big-endian: high byte first, e.g. 365 (0x016D) stores 0x01 then 0x6D.
      data[offset + 1] = (byte) (value & 0xFF);
      data[offset    ] = (byte) ((value>>8) & 0xFF);
    }
    
    private short getShort(int offset)
    {
      // Each byte is masked to 0..255 before combining so the low byte's sign does not corrupt the
      // result.
      return (short) ((((data[offset] & 0xFF) << 8) + (data[offset + 1] & 0xFF)));
    }
    
    private void putBytes(int offset, final byte[] bytes) throws UnsupportedEncodingException
    {
      // Set length.
      data[offset] = (byte) bytes.length;
      
      // Put bytes with 1 byte of length at the front.
      for (int j = 0; j < bytes.length; j++)
      {
        data[offset + 1 + j] = bytes[j];
      }
    }
    
    private byte[] getBytes(int offset) throws UnsupportedEncodingException
    {
      // Read length.
      byte[] bytes = new byte[data[offset]];
      
      // Copy the bytes following the length byte.
      for (int j = 0; j < bytes.length; j++)
      {
        bytes[j] = data[offset + 1 + j];
      }
      
      return bytes;
    }
    
    private static PrivateKey getPrivateKey() throws Exception {
      // Read file into byte array.
      // Private key is in format of PKCS#8.
      // WARNING: private key MUST be stored in a location that only builder of the license to read,
      // and not accessible by anyone else.
      File f = new File(System.getProperty("user.home"), "NorrirexODBC_private.der");
      DataInputStream dis = new DataInputStream(new FileInputStream(f));
      // Assumes the key file fits in an int and does not change size between length() and the
      // read.
      byte[] keyBytes = new byte[(int) f.length()];
      dis.readFully(keyBytes);
      dis.close();
      
      // Read and decode from PKCS8 with RSA.
      PKCS8EncodedKeySpec spec = new PKCS8EncodedKeySpec(keyBytes);
      KeyFactory kf = KeyFactory.getInstance("RSA");
      return kf.generatePrivate(spec);
    }
    
    public static PublicKey getPublicKey() throws Exception {
      // Public key is in format of X.509.
      // NOTE! to convert from DER encoded X.509 file to BASE64 encoded string:
      // openssl rsa -in private.der -inform DER -pubout -outform DER -out public.der
      // openssl enc -base64 -in public.der -A -out public.txt
      // use -A to cause output to be all on one line.
      final byte[] keyBytes = Base64.getDecoder().decode( //BASE64
          // X.509 byte array, BASE64 encoded and using ASCII character as byte array.
          ("MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAyKFXoyMrhlcIJcktxNvEAmWxpxFxzKrAnSxBY5yV2Vxnx0nCkKTqylFn/5Y4vMZagxnRA+53D0" +
          "LYMDMkRGqNzl3a3YRUNSiboXLOUNVM3M8ay827MsXKlJ9NnAvte1Cp+cwQxaD+3y8wuXqqM7+bGfFhmzir2muHFNmtsM69+88M6kXjoGC66abLGGCg" +
          "QYVGpLoDLDOLKzG4/W6se76YSn52TJqDBro0KkEy+ydOZfApcEiOuwE7E/hhIFsY7Z4HwB3bbdYnXG8np8vpTjSQhE4yennznXidmw+ze4sP+4Ymgy" +
          "UIJ/Un7cUA2N+E3OYFqmPtGA+BOevxw4al1LC+jQIDAQAB").getBytes(StandardCharsets.UTF_8));
      
      // Read and decode from X509 with RSA.
      X509EncodedKeySpec spec = new X509EncodedKeySpec(keyBytes);
      KeyFactory kf = KeyFactory.getInstance("RSA");
      return kf.generatePublic(spec);
    }
  }
}
