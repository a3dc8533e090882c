package com.ralrerix.utils;

import com.ralrerix.utils.crypto.CryptoConfigProperty;
import com.ralrerix.web.preferences.PreferencesMgr;

import io.jsonwebtoken.Claims;
import io.jsonwebtoken.ExpiredJwtException;
import io.jsonwebtoken.JwtException;
import io.jsonwebtoken.Jwts;
import io.jsonwebtoken.SignatureAlgorithm;
import io.jsonwebtoken.SignatureException;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Identity tokens: JSON web tokens signed with HMAC-SHA256, and encryption of the values they
 * carry with AES-GCM. Both keys come from the secret in the system preference
 * "identityTokenSecretKey", which may itself be stored encrypted (CryptoConfigProperty). A
 * token is valid for TOKEN_LIFETIME_MILLIS after it is made.
 */
public class JsonWebTokenUtils
{
	public static final long TOKEN_LIFETIME_MILLIS = 60L * 60L * 1000L;

	private static final String SECRET_KEY_PREFERENCE = "identityTokenSecretKey";
	private static final int IV_SIZE = 12;

	private JsonWebTokenUtils()
	{
	}

	public static String generateToken(JsonWebTokenPayLoad payload) throws WebUtilsException
	{
		long now = System.currentTimeMillis();
		Map<String, Object> claims = new HashMap<String, Object>(payload.getExtraProperties());
		return Jwts.builder()
				.setClaims(claims)
				.setSubject(payload.getUserId())
				.setIssuedAt(new Date(now))
				.setExpiration(new Date(now + TOKEN_LIFETIME_MILLIS))
				.signWith(SignatureAlgorithm.HS256, deriveKey("sign"))
				.compact();
	}

	/**
	 * The payload of a token made by generateToken.
	 * @throws ExpiredJwtException when the token has expired
	 * @throws SignatureException when the token was not signed with this secret
	 * @throws WebUtilsException when there is no secret or the token cannot be read
	 */
	public static JsonWebTokenPayLoad validateToken(String token) throws WebUtilsException
	{
		Claims claims;
		try {
			claims = Jwts.parser().setSigningKey(deriveKey("sign")).parseClaimsJws(token).getBody();
		} catch (ExpiredJwtException e) {
			throw e;
		} catch (SignatureException e) {
			throw e;
		} catch (JwtException e) {
			throw new WebUtilsException(e);
		} catch (IllegalArgumentException e) {
			throw new WebUtilsException(e);
		}
		JsonWebTokenPayLoad payload = new JsonWebTokenPayLoad(claims.getSubject());
		Map<String, Object> extra = new HashMap<String, Object>();
		for (Iterator<Map.Entry<String, Object>> it = claims.entrySet().iterator(); it.hasNext();) {
			Map.Entry<String, Object> claim = it.next();
			String name = claim.getKey();
			if (!Claims.SUBJECT.equals(name) && !Claims.ISSUED_AT.equals(name) && !Claims.EXPIRATION.equals(name)) {
				extra.put(name, claim.getValue());
			}
		}
		payload.setExtraProperties(extra);
		return payload;
	}

	/**
	 * The text encrypted with the secret, as Base64 of the IV and the cipher text.
	 */
	public static String encryptString(String text) throws WebUtilsException, GeneralSecurityException
	{
		byte[] iv = new byte[IV_SIZE];
		new SecureRandom().nextBytes(iv);
		Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(deriveKey("encrypt"), "AES"), new GCMParameterSpec(128, iv));
		byte[] cipherText = cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
		byte[] result = new byte[IV_SIZE + cipherText.length];
		System.arraycopy(iv, 0, result, 0, IV_SIZE);
		System.arraycopy(cipherText, 0, result, IV_SIZE, cipherText.length);
		return Base64.getEncoder().encodeToString(result);
	}

	/**
	 * The text of a value made by encryptString.
	 * @throws GeneralSecurityException when the value was not made with this secret or was changed
	 */
	public static String decryptString(String encrypted) throws WebUtilsException, GeneralSecurityException
	{
		byte[] data = Base64.getDecoder().decode(encrypted);
		if (data.length <= IV_SIZE) {
			throw new GeneralSecurityException("Encrypted value is too short");
		}
		Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
		cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(deriveKey("encrypt"), "AES"), new GCMParameterSpec(128, data, 0, IV_SIZE));
		return new String(cipher.doFinal(data, IV_SIZE, data.length - IV_SIZE), StandardCharsets.UTF_8);
	}

	/**
	 * A 256-bit key for one use ("sign" or "encrypt"), derived from the configured secret.
	 */
	private static byte[] deriveKey(String use) throws WebUtilsException
	{
		String secret;
		try {
			secret = PreferencesMgr.getInstance().getSysDefaultPreferences().getValue(SECRET_KEY_PREFERENCE, "");
			secret = CryptoConfigProperty.decrypt(secret);
		} catch (Exception e) {
			throw new WebUtilsException("The identity token secret key cannot be read", e);
		}
		if (secret == null || secret.length() == 0) {
			throw new WebUtilsException("No identity token secret key is configured");
		}
		try {
			MessageDigest digest = MessageDigest.getInstance("SHA-256");
			digest.update(use.getBytes(StandardCharsets.UTF_8));
			digest.update((byte) 0);
			return digest.digest(secret.getBytes(StandardCharsets.UTF_8));
		} catch (GeneralSecurityException e) {
			throw new WebUtilsException(e);
		}
	}
}
