/*
 * Implements a JDBC driver whose class loading runs four static steps in textual order: log a
 * version banner, resolve the driver home directory, load and check a license key from that home
 * or the classpath, then load the HSQLDB driver and register itself with DriverManager. Any
 * failure in these steps throws ExceptionInInitializerError, so the class never finishes
 * initializing and is never registered. The nested K class holds the license as a 128-byte array
 * of bit-packed fields; it is decoded with an embedded RSA public key and encoded with a private
 * key read from the user's home directory. connect() parses the URL for a server name, merges it
 * into the case-insensitive connection properties, asks JdbcDataSourceConfiguration for settings
 * and builds the matching connection type.
 */
package com.norrirex.jdbc;

import com.norrirex.jdbc.cognos.CognosConnection;
import com.norrirex.jdbc.cognos.CognosConnectionSettings;
import com.norrirex.jdbc.ralrerix.RalreRixConnection;
import com.norrirex.jdbc.ralrerix.RalreRixConnectionSettings;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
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

public class JdbcDriver extends AJdbcDriver {
    private static final Logger LOGGER = Logger.getLogger(JdbcDriver.class);

    public static final String VENDOR_NAME = "Norrirex";
    public static final String DRIVER_NAME = "Norrirex JDBC";
    public static final int MAJOR_VERSION = 4;
    public static final int MINOR_VERSION = 0;
    private static final String URL_PREFIX = "jdbc:norrirex:";
    public static final String PROP_SERVER = "Server";
    public static final String PROP_DATABASE = "Database";
    public static final String PROP_UID = "UID";
    public static final String PROP_PWD = "PWD";

    static {
        LOGGER.fatal(String.format("Analytics Connector version %d.%d.", JdbcDriver.MAJOR_VERSION, JdbcDriver.MINOR_VERSION));
    }

    public static final String DRIVER_HOME;
    static {
        // Must run before the license block below, because loadLicense() looks for the key file
        // inside DRIVER_HOME and static initializers run in textual order.
        DRIVER_HOME = initDriverHome();
    }

    /**
     * Checks four sources in a fixed order and keeps the first non-null one: the system property
     * norrirex.server_home, then norrirex.jdbc_home, then the environment variables
     * NORRIREX_SERVER_HOME and NORRIREX_JDBC_HOME. An empty string counts as found, because only
     * null moves the search on.
     */
    private static String initDriverHome() {
        try {
            String helpMsg = "Please contact support@vendor.example or (555)010-0000 for assistance.";
        //  VM arguments take precedence over environment variables
            String h = System.getProperty("norrirex.server_home");
            if(h != null) {
                LOGGER.info(String.format("Set Norrirex driver home to '%s', read from VM arguments '%s'.", h, "-Dsenturus.server_home"));
            }
            if(h == null) {
                h = System.getProperty("norrirex.jdbc_home");
                if(h != null) {
                    LOGGER.info(String.format("Set Norrirex driver home to '%s', read from VM arguments '%s'.", h, "-Dsenturus.jdbc_home"));
                }
            }
            if(h == null) {
                h = System.getenv("NORRIREX_SERVER_HOME");
            	if(h != null) {
	                LOGGER.info(String.format("Set Norrirex driver home to '%s', read from system environment variable '%s'.", h, "NORRIREX_SERVER_HOME"));
            	}
            }
            if(h == null) {
            	h = System.getenv("NORRIREX_JDBC_HOME");
            	if(h != null) {
	                LOGGER.info(String.format("Set Norrirex driver home to '%s', read from system environment variable '%s'.", h, "NORRIREX_JDBC_HOME"));
            	}
            }
            if(h == null) {
                // With no source set, class loading fails here; the catch below logs the error and
                // rethrows it unchanged.
                throw new ExceptionInInitializerError(String.format("Failed to read Norrirex driver home. %s", helpMsg));
            }
            
            return h;
        } catch (ExceptionInInitializerError e) {
            LOGGER.fatal(e);
            throw e;
        }
    }

    public final static String DIR_DATABASE = "Database";
    public final static String DIR_LOG = "Log";

    public static enum ServerType {
        Cognos((short)0, "Cognos"),
        BO((short)1, "BusinessObjects"),
        RalreRix((short)2, "RalreRix"),;

        private final short id;
        private final String longName;

        private ServerType(short id, String longName) {
            this.id = id;
            this.longName = longName;
        }

        public int getId() {
            return this.id;
        }

        public String getLongName() {
            return this.longName;
        }

        /**
         * Matches against the constant names ignoring case, not against longName, so "cognos" or
         * "RALRERIX" parse, while a long name that differs from the constant name throws
         * IllegalArgumentException.
         */
        public static ServerType parse(String name) {
            if (name == null)
                throw new NullPointerException("Parameter name is null.");
            if (Cognos.name().equalsIgnoreCase(name))
                return Cognos;
            if (BO.name().equalsIgnoreCase(name))
                return BO;
            if (RalreRix.name().equalsIgnoreCase(name))
                return RalreRix;
            throw new IllegalArgumentException(String.format("Invalid ServerType name '%s'.", name));
        }
    }

    public final static K k;  
    
    // Reads the license key from the driver home, falling back to the classpath
    private static K loadLicense() {
        try {
            String helpMsg = "Please contact support@vendor.example or (555)010-0000 for assistance.";
            String str = null;
            String keyFileName = "Norrirex.key";

            // The file in the driver home wins over the classpath resource. If the file exists but
            // cannot be read, this fails outright instead of falling back.
            File file = new File(DRIVER_HOME, keyFileName);
            if (file.exists() && file.canRead()) {
                try {
                    // The whole file is read as the key text, while the classpath fallback below
                    // reads only its first line.
                    str = new String(Files.readAllBytes(Paths.get(file.getAbsolutePath())), StandardCharsets.UTF_8);
                } catch (Exception e) {
                    throw new ExceptionInInitializerError(String.format("Failed to read license file '%s'. %s", file.getAbsolutePath(), helpMsg));
                }
            }
            if (str == null) {
                try (InputStream in = JdbcDriver.class.getResourceAsStream("/" + keyFileName)){
                    if (in != null)
                        str = new BufferedReader(new InputStreamReader(in)).readLine();
                } catch (IOException e) {
                     throw new ExceptionInInitializerError(String.format("Failed to read license '%s' from classpath. %s", keyFileName, helpMsg));
                }
            }
            if (str == null)
                throw new ExceptionInInitializerError(String.format("Failed to read license '%s'. %s", keyFileName, helpMsg));
            K license = null;
            try {
                // Decryption, Base64 and length errors are all reported with the same generic
                // message here; the cause is not attached.
                license = K._d(str);
            } catch (Exception e) {
                throw new ExceptionInInitializerError(String.format("Failed to decode license key. %s", helpMsg));
            }
            // Maintenance days m() of zero or less mark a trial license. Only then is the expiry
            // date enforced. Licenses with positive m() are never checked against x1() here.
            if (license.m() <= 0)
                if (license.x1().before(new Date()))
                    throw new ExceptionInInitializerError(String.format("You trial license has expired on %tD. %s", license.x1(), helpMsg));
            return license;
        } catch (ExceptionInInitializerError e) {
            LOGGER.fatal(e);
            throw e;
        }
    }

    static {
        // Runs after DRIVER_HOME is set and before driver registration, so an expired or
        // unreadable license stops the driver from ever registering.
        k = loadLicense();
    }

    // RSA-signed 128-byte license payload; field offsets depend on the version byte
    public static class K {
	    public static final Date DAY0;
	    static {
	        try {
	            // Parsed with the default time zone, so x1() and m1() are measured from local
	            // midnight of this base day.
	            DAY0 = new SimpleDateFormat("MM/dd/yyyy").parse("12/01/2016");
	        } catch (ParseException e) {
	            throw new ExceptionInInitializerError(e);
	        }
	    }

    	/**
    	 * Each offsets array is indexed by the version byte kv(), so only versions 0 and 1 are
    	 * valid; any other version byte throws ArrayIndexOutOfBoundsException in every field
    	 * accessor. The layout for version 1 is: version at 0, server bits at 1–2, jv/nv at 3, x
    	 * at 4–5, m at 6–7, n at 8–9, short text at 10–50, long text at 51–101, type at 102,
    	 * connector bits at 126–127.
    	 */
    	private static final int VERSION_OFFSET = 0;
    	private static final int[] serverOffsets = { 1, 1 };
    	private static final int[] connectorOffsets = { -1, 126 };
    	private static final int[] jvNvOffsets = { 3, 3 };
    	private static final int[] xOffsets = { 4, 4 };
    	private static final int[] mOffsets = { 6, 6 };
    	private static final int[] nOffsets = { 8, 8 };
    	private static final int[] shortTextOffsets = { 10, 10 };
    	private static final int[] longTextOffsets = { 51, 51 };
    	private static final int[] typeOffsets = { -1, 102 };
    	private final byte[] data = new byte[128];

        public String _e() throws InvalidKeyException, Exception {
            Cipher rsa = Cipher.getInstance("RSA");
            rsa.init(Cipher.ENCRYPT_MODE, getPrivateKey());
            // Signs with the private key so that _d, which uses the matching public key, can read
            // it back.
            return new String(Base64.getEncoder().encode(rsa.doFinal(data)), "UTF8");
        }

        public static K _d(String str) throws InvalidKeyException, Exception {
            Cipher rsa = Cipher.getInstance("RSA");
            rsa.init(Cipher.DECRYPT_MODE, getPublicKey());
            // The decrypted block must hold at least 128 bytes, or the arraycopy below throws; any
            // bytes past 128 are ignored.
            byte[] bytes = rsa.doFinal(Base64.getDecoder().decode(str));
            K license = new K();
            // Copies bytes into data before any accessor runs, so kv() reads the real version
            // byte.
            System.arraycopy(bytes, 0, license.data, 0, license.data.length);
            return license;
        }

        public void kv(byte version) {
            data[VERSION_OFFSET] = version;
        }
        public byte kv() {
            return data[VERSION_OFFSET];
        }

    // Breaks if we exceed 16 server products in any one version. Should reorder/increase offsets when needed.
        public void s(S server, boolean value) {
    		// Servers with index 0 to 7 use the byte after the base offset, and index 8 to 15 use
    		// the base byte itself. For example, RalreRix (index 2) under version 1 is bit
    		// mask 0x04 in data[2].
    		final int offset = (server.index<=7)?(serverOffsets[kv()]+1):(serverOffsets[kv()]);
            if (value)
                data[offset] |= (1 << (server.index % 8));
            else
                data[offset] &= ~(1 << (server.index % 8));
        }

        public boolean s(S server) {
    		final int offset = (server.index<=7)?(serverOffsets[kv()]+1):(serverOffsets[kv()]);
            // Reads the same byte and bit that s(S, boolean) writes.
            return (0 != (data[offset] & (1 << (server.index % 8))));
        }

        public List<S> s() {
            List<S> list = new ArrayList<>();
            // Lists enabled servers in enum declaration order.
            for (S server : S.values())
                if (s(server))
                    list.add(server);
            return list;
        }

    // Breaks if we exceed 16 BI connector products in any one version. Should reorder/increase offsets when needed.
        public void c(C connector, boolean value) {
    		final int offset = (connector.index<=7)?(connectorOffsets[kv()]+1):(connectorOffsets[kv()]);
            if (value)
                data[offset] |= (1 << (connector.index % 8));
            else
                data[offset] &= ~(1 << (connector.index % 8));
        }

        public boolean c(C connector) {
        	// Version 0 keys store no connector bits: only the first connector constant counts as
        	// licensed and every other one is reported as not licensed.
        	if (kv()<1) {
	            switch (connector) {
		            case Tableau:
			            return true;
		            case PowerBI:
	            	default:
	            		return false;
	        	}
        	} else {
	    		final int offset = (connector.index<=7)?(connectorOffsets[kv()]+1):(connectorOffsets[kv()]);
	            return (0 != (data[offset] & (1 << (connector.index % 8))));
        	}
        }

        public List<C> c() {
        	if (kv()<1) {
		        // The fixed single-entry list mirrors c(C) for version 0 keys.
		        return Arrays.asList(C.Tableau);
	        } else {
	            List<C> list = new ArrayList<>();
	            for (C connector : C.values())
	                if (c(connector))
	                    list.add(connector);
	            return list;
        	}
        }

        public void jv(byte value) {
            assert value <= 31;
            // jv lives in the upper five bits and nv in the lower three bits of one byte. For
            // example, jv 4 with nv 2 stores (4<<3)+2 = 34.
            data[jvNvOffsets[kv()]] = (byte)((value << 3) + (data[jvNvOffsets[kv()]] & 0x07));
        }
        public byte jv() {
            // The 0x1F mask removes sign extension. For jv 31 the stored byte is (byte)248 = -8,
            // and (-8>>3)&0x1F gives 31 again.
            return (byte)((data[jvNvOffsets[kv()]] >> 3) & 0x1F);
        }

        public void nv(byte value) {
            assert value <= 7;
            // Clears the low three bits with 0xF8 and keeps jv. From 34 (jv 4, nv 2), nv(5) gives
            // 32+5 = 37.
            data[jvNvOffsets[kv()]] = (byte)((data[jvNvOffsets[kv()]] & 0xF8) + value);
        }
        public byte nv() {
            return (byte)(data[jvNvOffsets[kv()]] & 0x07);
        }

        public void x(short days) {
            assert days <= Short.MAX_VALUE && days >= 1;
            writeShort(xOffsets[kv()], days);
        }

        public short x() {
            // The raw short is signed. Stored values of 0x8000 and above read as negative, which
            // loadLicense treats the same as zero, that is, as a trial.
            return readShort(xOffsets[kv()]);
        }

        /**
         * Adds x() days to DAY0. For example, x() = 31 gives the date 31 days after DAY0, and a
         * negative x() gives a date before it.
         */
        public Date x1() {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(DAY0);
            calendar.add(Calendar.DATE, x());
            return calendar.getTime();
        }

        public void m(short days) {
            assert days <= Short.MAX_VALUE && days >= 1;
            writeShort(mOffsets[kv()], days);
        }

        /**
         * loadLicense uses this value to tell a trial (zero or less) from a licence with
         * maintenance days.
         */
        public short m() {
            return readShort(mOffsets[kv()]);
        }

        public Date m1() {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(DAY0);
            calendar.add(Calendar.DATE, m());
            return calendar.getTime();
        }

        public void n(short value) {
            assert value <= Short.MAX_VALUE && value >= 1;
            writeShort(nOffsets[kv()], value);
        }

        public short n() {
            return readShort(nOffsets[kv()]);
        }

        public void l(String text) throws UnsupportedEncodingException {
            // null is stored as a zero-length field, and l() turns a zero length back into null,
            // so null and "" cannot be told apart after storage.
            text = (text == null) ? "" : text;
            byte[] bytes = text.getBytes("UTF8");
            // The 40-byte limit is what keeps the field inside offsets 10 to 50: one length byte
            // plus 40 bytes ends right before the long text at 51. Assertions are off by default,
            // so a longer value spills into the following field.
            assert bytes.length <= 40;
            writeBytes(shortTextOffsets[kv()], bytes);
        }

        public String l() throws UnsupportedEncodingException {
            String str = new String(readBytes(shortTextOffsets[kv()]), "UTF8");
            // Decodes only the length-prefixed bytes; the result is null for an empty field.
            return (str.length() == 0) ? null : str;
        }

        public void e(String text) throws UnsupportedEncodingException {
            text = (text == null) ? "" : text;
            byte[] bytes = text.getBytes("UTF8");
            // One length byte plus 50 bytes at offset 51 ends at 101, right before the type byte
            // at 102.
            assert bytes.length <= 50;
            writeBytes(longTextOffsets[kv()], bytes);
        }

        public String e() throws UnsupportedEncodingException {
            String str = new String(readBytes(longTextOffsets[kv()]), "UTF8");
            return (str.length() == 0) ? null : str;
        }

        /**
         * Big-endian. For example, 300 (0x012C) stores 0x01 at offset and 0x2C at offset+1.
         */
        private void writeShort(int offset, short value) {
            data[offset + 1] = (byte)(value & 0xFF);
            data[offset] = (byte)((value >> 8) & 0xFF);
        }

        private short readShort(int offset) {
            // Masking each byte with 0xFF stops sign extension before the shift. 0x01,0x2C gives
            // 256+44 = 300.
            return (short)(((data[offset] & 0xFF) << 8) + (data[offset + 1] & 0xFF));
        }

        // Length-prefixed byte field
        private void writeBytes(int offset, byte[] bytes) throws UnsupportedEncodingException {
            // The length goes in a single byte ahead of the content. Bytes left over from an
            // earlier, longer value are not cleared, but readBytes never reads past the stored
            // length.
            data[offset] = (byte)bytes.length;
            for (int j = 0; j < bytes.length; j++)
                data[offset + 1 + j] = bytes[j];
        }

        private byte[] readBytes(int offset) throws UnsupportedEncodingException {
            // A stored length above 127 reads back as a negative byte, and creating the array then
            // throws NegativeArraySizeException.
            byte[] bytes = new byte[data[offset]];
            for (int j = 0; j < bytes.length; j++)
                bytes[j] = data[offset + 1 + j];
            return bytes;
        }

        private static PrivateKey getPrivateKey() throws Exception {
            File f = new File(System.getProperty("user.home"), "NorrirexODBC_private.der");
            DataInputStream dis = new DataInputStream(new FileInputStream(f));
            // Sizes the buffer from the file length, so the whole DER file is read as one PKCS#8
            // key.
            byte[] keyBytes = new byte[(int) f.length()];
            dis.readFully(keyBytes);
            dis.close();
            PKCS8EncodedKeySpec spec =  new PKCS8EncodedKeySpec(keyBytes);
            KeyFactory kf = KeyFactory.getInstance("RSA");
            return kf.generatePrivate(spec);
        }

        public static PublicKey getPublicKey() throws Exception {
            // X.509 SubjectPublicKeyInfo DER in Base64; it is the only key _d uses to decode
            // licenses.
            String str = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAyKFXoyMrhlcIJcktxNvEAmWxpxFxzKrAnSxBY5yV2Vxnx0nCkKTqylFn/5Y4vMZagxnRA+53D0LYMDMkRGqNzl3a3YRUNSiboXLOUNVM3M8ay827MsXKlJ9NnAvte1Cp+cwQxaD+3y8wuXqqM7+bGfFhmzir2muHFNmtsM69+88M6kXjoGC66abLGGCgQYVGpLoDLDOLKzG4/W6se76YSn52TJqDBro0KkEy+ydOZfApcEiOuwE7E/hhIFsY7Z4HwB3bbdYnXG8np8vpTjSQhE4yennznXidmw+ze4sP+4YmgyUIJ/Un7cUA2N+E3OYFqmPtGA+BOevxw4al1LC+jQIDAQAB";
            byte[] keyBytes = Base64.getDecoder().decode(str.getBytes(StandardCharsets.UTF_8));
            X509EncodedKeySpec spec = new X509EncodedKeySpec(keyBytes);
            KeyFactory kf = KeyFactory.getInstance("RSA");
            return kf.generatePublic(spec);
        }

        // The licence type chosen when the key is made; version 0 keys have no type byte.
        public void t(T type) {
            // Stores the ordinal, so reordering the constants of T changes what existing keys
            // mean.
            data[typeOffsets[kv()]] = (byte)type.ordinal();
        }

        public static enum T {
            Trial,
            Subscription,
            Permanent;
        };

        public static enum S {
            Cognos ((short)0),
            BO ((short)1),
            RalreRix ((short)2);

            /**
             * Bit position in the server bytes: 0–7 go in the byte after the base offset, 8–15 in
             * the base byte, as s(S, boolean) computes.
             */
            private final short index;

            private S(short index) {
                this.index = index;
            }
        };

        public static enum C {
            Tableau ((short)0),
            PowerBI ((short)1);
            
            /**
             * Bit position in the connector bytes, with the same split across two bytes as for
             * servers.
             */
            private final short index;

            private C(short index) {
                this.index = index;
            }
        };
    }

    static {
        try {
            // Loading the HSQLDB driver class makes it register itself, so embedded database URLs
            // can be opened later; if it is absent, this class fails to initialize.
            Class.forName("org.hsqldb.jdbc.JDBCDriver");
        } catch (ClassNotFoundException e) {
            throw new ExceptionInInitializerError(e);
        }
        try {
            // Registration happens only once the home directory and license are in place, because
            // this block comes after theirs.
            DriverManager.registerDriver(new JdbcDriver());
        } catch (SQLException e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    @Override
    public boolean acceptsURL(String url) throws SQLException {
        if (url == null)
            throw new SQLException("Parameter url is null.");
        // The prefix match is case-sensitive, and a null url is reported as an SQLException
        // instead of returning false.
        return url.startsWith(URL_PREFIX);
    }

    @Override
    public Connection connect(String url, Properties info) throws SQLException {
        if (url == null) {
            throw new SQLException("Parameter url is null.");
        }
        if (! url.startsWith(URL_PREFIX)) {
            throw new SQLException(String.format("Parameter url does not starts with prefix '%s'.", URL_PREFIX));
        }
        // Case-insensitive keys let callers pass "server" or "SERVER" and still match PROP_SERVER
        // and the other property names. Each key and value is cast to String, so a non-String
        // entry throws ClassCastException.
        TreeMap<String, String> map = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        for (Map.Entry<Object, Object> e : info.entrySet()) {
            map.put((String)e.getKey(), (String)e.getValue());
        }
        String str = url.substring(URL_PREFIX.length());
        if (str.length() == 0) {
            throw new SQLException(String.format("Invalid URL '%s', missing server name.", url));
        }
        String serverName = null;
        if (str.startsWith("//") && str.length() >= 3) {
            int idx = str.indexOf(';');
            serverName = str.substring(2, (idx == -1) ? str.length() : idx);
            // The server name from the URL overrides any Server entry already in the properties,
            // whatever its case.
            map.put(PROP_SERVER, serverName);
            JdbcDataSourceConfiguration jdsc = JdbcDataSourceConfiguration.getInstance();
            JdbcConnectionSettings<?, ?> jcs = jdsc.getConnectionSettings(map);
            // Only two server types have a connection class; any other configured type fails with
            // a RuntimeException, not an SQLException.
            switch (jcs.getServer().getType()) {
                case Cognos:
                    return new CognosConnection((CognosConnectionSettings) jcs);
                case RalreRix:
                    return new RalreRixConnection((RalreRixConnectionSettings) jcs);
                default:
                    throw new RuntimeException("Not implemented yet.");
            }
        } else {
             throw new SQLException(String.format("Invalid URL '%s', missing server name.", url));
        }
    }

}
