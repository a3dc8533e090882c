package com.ralrerix.webapi.acm;

import java.security.Principal;

import org.ietf.jgss.GSSCredential;

/**
 * The delegated credential and the user principal a session is (re)created with.
 */
public class ACMGSSCredential {
	private GSSCredential gssCredential;
	private Principal userPrincipal;

	public GSSCredential getGSSCredential() {
		return gssCredential;
	}

	public void setGSSCredential(GSSCredential gssCredential) {
		this.gssCredential = gssCredential;
	}

	public Principal getUserPrincipal() {
		return userPrincipal;
	}

	public void setUserPrincipal(Principal userPrincipal) {
		this.userPrincipal = userPrincipal;
	}
}
