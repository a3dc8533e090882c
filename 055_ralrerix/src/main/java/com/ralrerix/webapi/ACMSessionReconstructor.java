package com.ralrerix.webapi;

import com.ralrerix.webapi.acm.ACMClusterInfo;
import com.ralrerix.webapi.acm.ACMCreateSessionParams;
import com.ralrerix.webapi.acm.ACMGSSCredential;

import java.util.Optional;

/**
 * Gives a restored session id (one this web server did not create) a master session on the
 * cluster it names: createAsymmetricReuse adopts the restored server session when the server still
 * has it open, else creates a new one; createAsymmetricNew always creates a new one, with the
 * kept creation parameters and credentials.
 */
public class ACMSessionReconstructor {

	private final IDSSXMLSessionId mSessionId;

	private ACMSessionReconstructor(IDSSXMLSessionId sessionId) {
		mSessionId = sessionId;
	}

	public IDSSXMLSessionId getSessionId() {
		return mSessionId;
	}

	public static ACMSessionReconstructor createAsymmetricReuse(IDSSXMLServerSession serverSession,
			IDSSXMLSessionId restoredSessionId, String projectID, ACMGSSCredential credential,
			ACMCreateSessionParams params, ACMClusterInfo clusterInfo) throws MSTRWebAPIException {
		IDSSXMLSessionIdParser parser = IDSSXMLSessionIdParser.builder(restoredSessionId.getSessionId(),
				clusterInfo.getNodeName(), clusterInfo.getPort(), IDSSXMLSessionId.TYPE.MASTER_SESSION_ID);
		parser.addLocale(restoredSessionId.hasLocale() ? restoredSessionId.getLocale() : 0);
		IDSSXMLSessionId.IMasterSessionId restored = (IDSSXMLSessionId.IMasterSessionId) IDSSXMLSessionId.Factory
				.CreateSessionId(parser);
		try {
			// The user of the restored session answers only while the server keeps it open.
			serverSession.GetUserInfo(restored.getAugmentedSessionId(), new StringWrapper(), new StringWrapper(),
					new StringWrapper());
		} catch (MSTRWebAPIException e) {
			return createAsymmetricNew(serverSession, restoredSessionId, projectID, credential, params, clusterInfo);
		}
		ACMSessionIdResolver.getInstance().registerMasterSession(restored);
		return new ACMSessionReconstructor(restored);
	}

	public static ACMSessionReconstructor createAsymmetricNew(IDSSXMLServerSession serverSession,
			IDSSXMLSessionId restoredSessionId, String projectID, ACMGSSCredential credential,
			ACMCreateSessionParams params, ACMClusterInfo clusterInfo) throws MSTRWebAPIException {
		serverSession.putServerName(clusterInfo.getNodeName());
		serverSession.putPort(clusterInfo.getPort());
		serverSession.putApplicationType(clusterInfo.getApplicationType());
		if (credential != null) {
			serverSession.setGSSCredential(credential.getGSSCredential());
			serverSession.setUserPrincipal(credential.getUserPrincipal());
		}
		IDSSXMLSessionId.IMasterSessionId master = serverSession.CreateMasterSession(params.getClientVersion(),
				params.getClientHost(), params.getSendClientInfo(), params.getLogin(), params.getNickname(), "", "",
				params.getXmlLocaleSetting(), params.getLocalesOnly(), params.getClientLcid(), params.getClientID(),
				params.getAuthMode(), params.getSessionFlags(), params.getExtraParams(), params.getAccessToken(),
				params.getLastMessageID(), Optional.ofNullable(projectID));
		return new ACMSessionReconstructor(master);
	}
}
