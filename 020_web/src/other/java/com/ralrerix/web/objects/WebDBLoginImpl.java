package com.ralrerix.web.objects;

import com.ralrerix.utils.xml.AttributesXt;
import com.ralrerix.utils.xml.SAXSupport;
import com.ralrerix.webapi.DSSXMLClassFactory;
import com.ralrerix.webapi.EnumCipher;
import com.ralrerix.webapi.IDSSXMLEncryptor;

import org.xml.sax.SAXException;

/**
 * This class represents DBlogin objects
 */
class WebDBLoginImpl extends WebObjectInfoImpl implements WebDBLogin {

	/**
	 * Key passed to both Decrypt in handleBody and Encrypt in buildXMLBody; both sides must use
	 * the same value or stored passwords will not round-trip.
	 */
	private String key = "ENCRYPTION_KEY_PLACEHOLDER";
	String login;		// login name
	String password;	// login password
	IDSSXMLEncryptor crypt;
	
	/**
	 * Both constructors register object type 30 and each instance gets its own encryptor from the
	 * class factory.
	 */
	WebDBLoginImpl(WebObjectsFactory factory)
	{
		super(factory, 30); // DBLogin object type
		crypt = DSSXMLClassFactory.getEncryptorInstance();
	}
	
	WebDBLoginImpl(WebObjectsFactory factory, String ID)
	{
		super(factory, ID, 30); // DBLogin object type
		crypt = DSSXMLClassFactory.getEncryptorInstance();
	}
/**
 * Get login info
 */
	public String getLogin()             { return login; }
/**
 * Get password info
 */
	public String getPassword()          { return password; }
	
/**
 * Set login name
 */
	public void setLogin( String newLN ) 
		throws IllegalArgumentException 
	{ 
		// Null is rejected up front, so the equals check below can be called on the argument; the
		// body is marked dirty only when the value actually changes.
		if (newLN == null)
		{
			throw new IllegalArgumentException(
					"cannot assign null String to login");
		}
		// ignore when new login is same as old
		if( ! newLN.equals( login ) )
		{
			setBodyDirty( true );
			login = newLN;
		}
	}
/**
 * Set password info
 */
	public void setPassword( String newPW ) 
		throws IllegalArgumentException 
	{ 
		if (newPW == null)
		{
			throw new IllegalArgumentException(
					"cannot assign null String to password");
		}
		// skip when no change
		if( ! newPW.equals( password ) )
		{
			password = newPW;
			setBodyDirty( true );
		}
	}
	
	/**
	 * return as formatted string
	 */
	public String toString()
	{
		return "["+super.toString()+"login="+login+",password="+password+"]";
	}
	
	
	/*
	 * Given a some resources, handle the IS body of a DBLogin object 
	 */
	void handleBody(SAXSupport xmlHandler, String elementName, AttributesXt attributes)
	throws SAXException, IllegalArgumentException{
		// Reads the login as stored and the password in encrypted form, decrypting it with the
		// same key that buildXMLBody encrypts with.
		login = attributes.getValue("ln");
		String pass = attributes.getValue("password");
		password = crypt.Decrypt(key, pass);
	} 
	
	
	/*
	 * Put extra parameters required by DBLogin into builder
	 */
	void buildXMLBody(WebXMLBuilder builder){
		super.buildXMLBody(builder);
		String encryptedPassword;
		// The cipher version is picked from the current session's server name and port, so the
		// encrypted text depends on which server is being written to.
		encryptedPassword=crypt.Encrypt(key, password, EnumCipher.getCompatible(getFactory().getIServerSession().getServerName(),getFactory().getIServerSession().getServerPort()).getVersion());
		builder.addChild("dbl")
		.addAttribute("ln",login)
		.addAttribute("password", encryptedPassword)
		.closeElement();
	}
}
