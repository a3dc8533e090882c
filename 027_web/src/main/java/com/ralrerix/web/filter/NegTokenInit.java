package com.ralrerix.web.filter;

import com.ralrerix.utils.DerInputStream;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import org.ietf.jgss.GSSException;
import org.ietf.jgss.Oid;

/**
 * An NegTokenInit class to process the Negotiate Security token
 */
class NegTokenInit {

	private static final String SPNEGO_MECHANISM = "1.3.6.1.5.5.2";

	private static Oid spnegoMechanism;
	static {
		try {
			// A GSSException here would leave spnegoMechanism null, making every later token fail
			// the mechanism check.
			spnegoMechanism = new Oid(SPNEGO_MECHANISM);
		} catch (GSSException e) {
			/**
			 * ignore as we know the Oid will not throw an exception.
			 */
		}
	}

	private byte[] mechToken = null;

	/**
	 * constructor
	 *
	 * @param token
	 * @throws GSSException
	 */
	NegTokenInit(byte[] token) throws GSSException {
		parse(token);
	}

	/**
	 * gets the value of the mech token
	 *
	 * @return byte array containing mech token
	 */
	byte[] getMechToken() {
		return mechToken;
	}

	/**
	 * parses the security token from client
	 *
	 * @param token
	 * @throws GSSException
	 */
	private void parse(byte[] token) throws GSSException {
		try {

			DerInputStream derin = new DerInputStream(new ByteArrayInputStream(token));
			// The token must start with the 0x60 application tag, otherwise it is rejected before
			// any field is read.
			if (derin.tag != 0x60)
				throw new IOException(
						"SPNEGO NegoTokenInit : Incorrect Tag " + "at beginning of SPNEGO Token!");

			/*
			 * In Server role, we should receive Mech Type list and a
			 * Token from client (aka. NegTokenInit)
			 */
			int tag = derin.next();
			if (tag != 0x06)
				throw new IOException(
						"SPNEGO NegoTokenInit : Expected Object Identifier!");

			derin.readOID();
			// The first OID must equal the SPNEGO mechanism; any other mechanism is rejected.
			Oid reqMech = new Oid(derin.getEncoded());
			if (!reqMech.equals(spnegoMechanism))
				throw new IOException(
						"SPNEGO NegoTokenInit : Token MechType not recognised!");

			if (derin.next() != 0xa0)
				throw new IOException(
						"SPNEGO NegoTokenInit : Incorrect context");

			if (derin.next() != 0x30)
				throw new IOException(
						"SPNEGO NegoTokenInit : Expected Sequence tag");

			if (derin.next() != 0xa0)
				throw new IOException(
						"SPNEGO NegoTokenInit : Incorrect context");

			if (derin.next() != 0x30)
				throw new IOException(
						"SPNEGO NegoTokenInit : Expected Sequence tag");

			tag = derin.next();
			/*
			 * Read the list of supported object identifiers (Mechanisms) that
			 * the client provides
			 */
			int numOids = 0;
			// The offered mechanism OIDs are read only to skip past them; their values are not
			// checked, and an empty list is allowed.
			while (tag == 0x06) {
				derin.readOID();
				tag = derin.next();
				numOids++;
			}

			// the optional context flags (reqFlags, [1]) that a client may send, as Java's SPNEGO
			// does: skipped whole
			if (tag == 0xa1) {
				derin.readOctetString();
				tag = derin.next();
			}

			if (tag != 0xa2)
				throw new IOException(
						"SPNEGO NegoTokenInit : Expected context flags");

			if (derin.next() != 0x04)
				throw new IOException(
						"SPNEGO NegoTokenInit : "
								+ "Not an octet string, token " + "corrupted");

			derin.readOctetString();
			// The copy covers only the octet string contents, from the content offset to the
			// current offset, not its tag and length bytes.
			mechToken = new byte[derin.getOffset() - derin.getContentOffset()];
			System.arraycopy(derin.getBuffer(), derin.getContentOffset(), mechToken, 0, mechToken.length);

		} catch (IOException e) {
			// All parse errors are reported as a GSSException carrying the underlying message.
			throw new GSSException(10, -1, "Invalid SPNEGO NegTokenInit token : " + e.getMessage());
		}
	}
}
