// Stand-in for the WebSphere Portal credential vault (com.ibm.wps.portletservice.credentialvault):
// the portal service that keeps secrets (user id and password) in slots, per portal user. The
// portal hands it out through PortletContext.getService; inMemory() is the stand-in portal's own
// vault, which keeps the secrets for the life of the portal.
package com.ibm.wps.portletservice.credentialvault;

import com.ibm.wps.portletservice.credentialvault.credentials.Credential;
import com.ibm.wps.portletservice.credentialvault.credentials.UserPasswordPassiveCredential;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.jetspeed.portlet.PortletRequest;
import org.apache.jetspeed.portlet.service.PortletServiceException;

public interface CredentialVaultService {

	// the slots the request's user may use
	Iterator getAccessibleSlots(PortletRequest request) throws PortletServiceException;

	// the user's secret of the slot as a credential of the type ("UserPasswordPassive")
	Credential getCredential(String slotId, String type, Map config, PortletRequest request)
			throws PortletServiceException, CredentialSecretNotSetException;

	void setCredentialSecretUserPassword(String slotId, String userId, char[] password, PortletRequest request)
			throws PortletServiceException;

	// the vault segment where users keep their own slots
	String getDefaultUserVaultSegmentId();

	CredentialSlotConfig createSlot(String resourceName, String segmentId, Map descriptions, Map keywords,
			int secretType, boolean active, boolean portletPrivate, PortletRequest request) throws PortletServiceException;

	static CredentialVaultService inMemory() {
		return new CredentialVaultService() {
			// the slots of each portal user, by user id
			private final Map<String, List<CredentialSlotConfig>> slots = new HashMap<String, List<CredentialSlotConfig>>();
			private int slotCount;
			private final Map<String, String[]> secrets = new HashMap<String, String[]>();

			private String owner(PortletRequest request) throws PortletServiceException {
				if (request.getUser() == null) {
					throw new PortletServiceException("No user is logged in to the portal");
				}
				return request.getUser().getUserID();
			}

			public synchronized Iterator getAccessibleSlots(PortletRequest request) throws PortletServiceException {
				return new ArrayList<CredentialSlotConfig>(
						slots.getOrDefault(owner(request), new ArrayList<CredentialSlotConfig>())).iterator();
			}

			public synchronized Credential getCredential(String slotId, String type, Map config, PortletRequest request)
					throws PortletServiceException, CredentialSecretNotSetException {
				if (!"UserPasswordPassive".equals(type)) {
					throw new PortletServiceException("Unknown credential type " + type);
				}
				final String[] secret = secrets.get(slotId + "/" + owner(request));
				if (secret == null) {
					throw new CredentialSecretNotSetException("No secret in slot " + slotId);
				}
				return new UserPasswordPassiveCredential() {
					public String getUserId() {
						return secret[0];
					}

					public char[] getPassword() {
						return secret[1].toCharArray();
					}
				};
			}

			public synchronized void setCredentialSecretUserPassword(String slotId, String userId, char[] password,
					PortletRequest request) throws PortletServiceException {
				secrets.put(slotId + "/" + owner(request), new String[] { userId, new String(password) });
			}

			public String getDefaultUserVaultSegmentId() {
				return "DefaultUserSegment";
			}

			public synchronized CredentialSlotConfig createSlot(final String resourceName, String segmentId,
					Map descriptions, Map keywords, int secretType, boolean active, boolean portletPrivate,
					PortletRequest request) throws PortletServiceException {
				String owner = owner(request);
				final String slotId = segmentId + "/" + (++slotCount);
				CredentialSlotConfig slot = new CredentialSlotConfig() {
					public String getSlotId() {
						return slotId;
					}

					public String getResourceName() {
						return resourceName;
					}
				};
				slots.computeIfAbsent(owner, user -> new ArrayList<CredentialSlotConfig>()).add(slot);
				return slot;
			}
		};
	}
}
