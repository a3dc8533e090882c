package com.ralrerix.web.objects;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.xml.XMLUtils;
import com.ralrerix.web.objects.sso.OidcSSOIServerCredentials;
import com.ralrerix.web.objects.sso.SAMLSSOIServerCredentials;
import com.ralrerix.web.objects.sso.SSOIServerCredentials;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;

/**
 * This class contains authentication utilities 
 *
 */
public class AuthUtils
{
	/**
	 * Session attribute where {@link #checkAndSaveIdTokenForSAMLOAuth(HttpServletRequest)} saves id_token encoded for XML attribute.
	 */
	public static final String SAML_OAUTH_IDTOKEN_ENCODED_ATTR = "SAML_OAUTH_IDTOKEN_ENCODED";

	/** 
	 * Request parameter from which {@link #checkAndSaveIdTokenForSAMLOAuth(HttpServletRequest)} reads the id_token.
	 */
	public static final String SAML_OAUTH_IDTOKEN_ATTR = "SAML_OAUTH_IDTOKEN";

	/** 
	 * Request parameter from which {@link #checkAndSaveIdTokenForSAMLOAuth(HttpServletRequest)} reads the returned state value.
	 */
	public static final String SAML_OAUTH_RESPONSE_STATE_ATTR = "SAML_OAUTH_RESPONSE_STATE";

	/** 
	 * Session attribute where {@link #checkAndSaveIdTokenForSAMLOAuth(HttpServletRequest)} expect to find state value of current login session.
	 */
	public static final String SAML_OAUTH_STATE_ATTR = "SAML_OAUTH_STATE";

	/**
	 * Checks the request for an id_token for SAML with OAuth.
	 * This call will validate the state between login session and OAuth callback.
	 * If validated, store the XML-encoded id_token in session attribute {@value #SAML_OAUTH_IDTOKEN_ENCODED_ATTR}
	 * @param request to take information from
	 */
	public static void checkAndSaveIdTokenForSAMLOAuth(HttpServletRequest request)
	{
		// The token is saved only when all three values are present and the returned state equals
		// the one stored in the session.
		String idToken = request.getParameter(SAML_OAUTH_IDTOKEN_ATTR);
		String oauthResState = request.getParameter(SAML_OAUTH_RESPONSE_STATE_ATTR);
		String oauthState = (String)request.getSession().getAttribute(SAML_OAUTH_STATE_ATTR);

		if (StringUtils.isNotEmpty(idToken) &&
			StringUtils.isNotEmpty(oauthResState) &&
			StringUtils.isNotEmpty(oauthState) &&
			oauthState.equals(oauthResState))
		{
			request.getSession().setAttribute(SAML_OAUTH_IDTOKEN_ENCODED_ATTR, XMLUtils.encodeXMLAttribute(idToken));
			// The state is removed after a match, so the same callback state cannot be accepted
			// twice.
			request.getSession().removeAttribute(SAML_OAUTH_STATE_ATTR);
		}
	}

	/**
	 * populate IServerSession properties based on user-provided SSO input and server config
	 * @param sess to set properties
	 * @param ssoCreds user provided SSO input
	 */
	public static void populateFromSSO(WebIServerSession sess, SSOIServerCredentials ssoCreds)
	{
		setupTrustInformation(sess, ssoCreds);
		addExtraParams(sess, ssoCreds);
	}
	
	/**
	 * Sets the login of the session to the user ID from the SSO credentials.
	 * @param sess - the WebiServerSession.
	 * @param ssoCreds - the SSOCreds to provide the user info (from the IdP)
	 */
	public static void setupTrustInformation(WebIServerSession sess, SSOIServerCredentials ssoCreds)
	{
		sess.setLogin(ssoCreds.getUserId());
	}
	
	// used to add all extraparams to the session.
	public static void addExtraParams(WebIServerSession sess, SSOIServerCredentials ssoCreds)
	{
		// Builds the session extra params XML: an optional "parents" group list followed by an
		// optional "u" element.
		sess.setLDAPDistinguishedName(ssoCreds.getDistinguishedName());
		
		// set up groups, display name, email and id token
		StringBuilder sb = new StringBuilder();
		getGroupsXML(ssoCreds.getGroups(), sb);
		
		String displayName = ssoCreds.getDisplayName();
		String email = ssoCreds.getEmail();
		String idToken = null;

		if (ssoCreds instanceof OidcSSOIServerCredentials)
		{
			String oidcToken = ssoCreds.getIdToken();
			if (StringUtils.isNotEmpty(oidcToken)) {
				idToken = XMLUtils.encodeXMLAttribute(oidcToken);
			}
		}
		else if (ssoCreds instanceof SAMLSSOIServerCredentials)
		{
			// attempt to read idToken from the session's existing extra params
			String samlExtraParam = sess.getExtraParams();
			// For SAML the token comes from a token="..." attribute already in the session's extra
			// params; it was encoded when first written, so it is not encoded again.
			if (StringUtils.isNotEmpty(samlExtraParam) && samlExtraParam.contains("token")) {
				// matches token="..."
				Pattern tokenPattern = Pattern.compile("token=\"([^\"]+)\"");
				Matcher tokenMatcher = tokenPattern.matcher(samlExtraParam);
				if (tokenMatcher.find()) {
					idToken = tokenMatcher.group(1);
				}
			}
		}

		if (StringUtils.isNotEmpty(displayName) || StringUtils.isNotEmpty(email) || StringUtils.isNotEmpty(idToken)) {
			sb.append("<u");
			if (StringUtils.isNotEmpty(displayName)) {
				sb.append(" n=\"" + XMLUtils.encodeXMLAttribute(displayName) + "\"");
			}
			if (StringUtils.isNotEmpty(email)) {
				sb.append(" eml=\"" + XMLUtils.encodeXMLAttribute(email) + "\"");
			}
			if (StringUtils.isNotEmpty(idToken)) {
				// The token is appended without encoding, because both sources above already give
				// it XML-encoded.
				sb.append(" token=\"" + idToken + "\"");
			}
			sb.append("  />");
		}
		
		// set the extra params 
		String extraParams = null;
		
		// With no groups and no user fields, the existing extra params are left as they are.
		if (sb.length() > 0)
		{
			extraParams = sb.toString();
			sess.setExtraParams(extraParams);
		}	
	}
	
	private static void getGroupsXML(List<SSOIServerCredentials.Group> grps, StringBuilder sb)
	{
		if (grps != null && grps.size() > 0)
		{
			sb.append("<parents>");
			for (int i=0; i < grps.size(); i++)
			{
				SSOIServerCredentials.Group grp = grps.get(i);
				sb.append("<gn n=\"" + XMLUtils.encodeXMLAttribute(grp.getName()) + "\" ");
				// The "lddn" attribute is written only when the group has a distinguished name.
				if (grp.getDistinguishedName() != null)
					sb.append("lddn=\"" + XMLUtils.encodeXMLAttribute(grp.getDistinguishedName()) + "\" ");
				sb.append("/>");
			}
			sb.append("</parents>");
		}
	}
}
