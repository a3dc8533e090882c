package com.ralrerix.web.objects;

import com.ralrerix.utils.cache.CacheException;
import com.ralrerix.utils.cache.CacheHint;
import com.ralrerix.web.objects.admin.users.WebUserGroup;

/**
 * Per session, the analysis quota that applies to the session's user in the session's project.
 * The user's own quota wins; a user without one gets the largest quota among the groups it belongs
 * to; with none set anywhere the quota is 0.
 */
class UserAnalysisQuotaCache extends SessionCacheBase {

	private static final UserAnalysisQuotaCache _instance = new UserAnalysisQuotaCache();

	private UserAnalysisQuotaCache() {
		super("uaq");
	}

	static UserAnalysisQuotaCache getInstance() {
		return _instance;
	}

	protected Object load(CacheHint hint) throws CacheException {
		WebIServerSession session = (WebIServerSession) hint;
		try {
			WebObjectSource source = session.getFactory().getObjectSource();
			WebUserEntityImpl user = (WebUserEntityImpl) source.getObject(session.getUserInfo().getID(), 34);
			WebProject project = (WebProject) source.getObject(session.getProjectID(), 32);
			String own = user.getAnalysisQuota(project);
			if (own != null && own.length() > 0) {
				return Integer.valueOf(own.trim());
			}
			int quota = 0;
			WebUserGroup[] groups = user.getAncestorGroups();
			for (int i = 0; groups != null && i < groups.length; i++) {
				String groupQuota = groups[i].getAnalysisQuota(project);
				if (groupQuota != null && groupQuota.length() > 0) {
					quota = Math.max(quota, Integer.parseInt(groupQuota.trim()));
				}
			}
			return Integer.valueOf(quota);
		} catch (WebObjectsException e) {
			throw new CacheException(e);
		}
	}
}
