/*
 * Builds proxy sessions that wrap a WebIServerSession with an optional substitute user or user
 * entity, and computes the cache key for per-session data. getCacheKey joins the session ID, the
 * project ID and, for a proxy that has a proxy user, that user's ID with newlines, so proxies for
 * different users of one session get distinct keys. A shared SessionProxies cache keeps a set of
 * proxy implementations per session ID, and cleanupCacheProxies walks that set to clear each
 * proxy's cached state. One factory instance is shared through getInstance.
 */
package com.ralrerix.web.objects;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.cache.CacheBase;
import com.ralrerix.utils.cache.CacheException;
import com.ralrerix.utils.cache.CacheHint;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.objects.admin.users.WebUser;
import com.ralrerix.web.objects.admin.users.WebUserEntity;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class WebIServerSessionProxyFactory {

	public WebIServerSession newInstance(
			WebIServerSession webiserversession, String s) {
		return new WebIServerSessionProxyImpl(
				webiserversession, s);
	}

	public WebIServerSession newInstance(
			WebIServerSession webiserversession, WebUser webuser, String s) {
		return new WebIServerSessionProxyImpl(
				webiserversession, webuser, s);
	}

	public WebIServerSession newInstanceForUserEntity(
			WebIServerSession webiserversession, WebUserEntity webuserentity,
			String s) {
		return new WebIServerSessionProxyForUserEntityImpl(
				webiserversession, webuserentity, s);
	}

	public static WebIServerSessionProxyFactory getInstance() {
		return instance;
	}

	/**
	 * Returns null for a null session and CacheBase.NO_KEY while the session ID is empty. For
	 * example, session "S1", project "P9" and proxy user "U3" give "S1\nP9\nU3", and an empty
	 * project gives "S1\nU3".
	 */
	public static Object getCacheKey(WebIServerSession webiserversession)
			throws WebObjectsException {
		if (webiserversession != null) {
			StringBuilder stringbuilder = new StringBuilder();
			if (StringUtils.isEmpty(webiserversession.getSessionID(false)))
				return CacheBase.NO_KEY;
			stringbuilder.append(webiserversession.getSessionID());
			String s = webiserversession.getProjectID();
			if (StringUtils.isNotEmpty(s))
				stringbuilder.append("\n").append(s);
			if (webiserversession instanceof Proxy) {
				Proxy proxy = (Proxy) webiserversession;
				// The user ID is added only when the proxy reports a proxy user, so a plain proxy
				// shares the key of its session.
				if (proxy.hasProxyUser()
						&& webiserversession.getUserInfo() != null) {
					String s1 = webiserversession.getUserInfo().getID();
					if (StringUtils.isNotEmpty(s1))
						stringbuilder.append("\n").append(s1);
				}
			}
			return stringbuilder.toString();
		} else {
			return null;
		}
	}

	/**
	 * Any CacheException, whether from the lookup or from one proxy's cleanup, is caught outside
	 * the loop, so the proxies after the failing one are not cleaned.
	 */
	static void cleanupCacheProxies(WebSessionInfo websessioninfo) {
		try {
			for (Iterator iterator = sessionProxies.get(websessioninfo)
					.iterator(); iterator.hasNext();) {
				// Each set element is cast to the proxy implementation, and its cacheState keys go
				// to cleanupCaches together with that proxy.
				WebIServerSessionProxyImpl webiserversessionproxyimpl = (WebIServerSessionProxyImpl) iterator
						.next();
				WebSessionInfoImpl.cleanupCaches(
						webiserversessionproxyimpl.cacheState.keySet()
								.iterator(), webiserversessionproxyimpl);
			}

		} catch (CacheException cacheexception) {
		}
	}

	static SessionProxies sessionProxies = new SessionProxies();
	private static WebIServerSessionProxyFactory instance = new WebIServerSessionProxyFactory();

	/**
	 * Proxy that puts a WebUserEntity, either a user or a group, in place of the session's user;
	 * with a null entity, every user query falls through to the wrapped session.
	 */
	class WebIServerSessionProxyForUserEntityImpl extends
			WebIServerSessionProxyImpl {

		WebIServerSessionProxyForUserEntityImpl(
				WebIServerSession webiserversession, String s) {
			super(webiserversession, s);
		}

		WebIServerSessionProxyForUserEntityImpl(
				WebIServerSession webiserversession, WebUserEntity webuserentity,
				String s) {
			this(webiserversession, s);
			proxyUserEntity = webuserentity;
		}

		public WebIServerSession createCopy() {
			return new WebIServerSessionProxyForUserEntityImpl(
					session, proxyUserEntity, proxyProjectDSSID);
		}

		/**
		 * A null entity or a group defers to the session login. A user without a login name is
		 * populated first with flags set to 1. A populate failure is only logged, and whatever
		 * login name the user then holds, possibly null, is returned.
		 */
		public String getLogin() {
			if (proxyUserEntity == null || proxyUserEntity.isGroup())
				return session.getLogin();
			WebUser webuser = (WebUser) proxyUserEntity;
			if (webuser.getLoginName() == null)
				try {
					webuser.setFlags(1);
					webuser.populate();
				} catch (WebObjectsException webobjectsexception) {
					Log.logger
							.logp(
									Level.SEVERE,
									"com.ralrerix.web.objects.WebIServerSessionProxyForUserEntityImpl",
									"getLogin", "EXCEPTION",
									webobjectsexception);
				}
			return webuser.getLoginName();
		}

		public WebObjectInfo getUserInfo() throws WebObjectsException {
			return proxyUserEntity == null ? session.getUserInfo()
					: proxyUserEntity;
		}

		public WebObjectInfo getUserInfo(boolean flag)
				throws WebObjectsException {
			return proxyUserEntity == null ? session.getUserInfo(flag)
					: proxyUserEntity;
		}

		/**
		 * Also true when the wrapped session is itself a proxy with a proxy user, so stacking
		 * proxies keeps the flag set.
		 */
		public boolean hasProxyUser() {
			return proxyUserEntity != null
					|| ((session instanceof Proxy) && ((Proxy) session)
							.hasProxyUser());
		}

		private WebUserEntity proxyUserEntity;
	}

	/**
	 * Cache named "pxs" keyed by session ID; a missing entry loads as a new empty HashSet, and get
	 * casts the stored value back to that set type.
	 */
	static class SessionProxies extends
			CacheBase {

		SessionProxies() throws IllegalArgumentException {
			super("pxs", false, -2,
					-1);
		}

		/**
		 * The hint must be a WebIServerSession, otherwise the cast throws; a failing session ID
		 * lookup is rethrown as CacheException.
		 */
		protected String getKey(CacheHint cachehint) throws CacheException {
			try {
				return ((WebIServerSession) cachehint)
						.getSessionID();

			} catch (WebObjectsException webobjectsexception) {
				throw new CacheException(webobjectsexception);
			}
		}

		protected Set<WebIServerSessionProxyImpl> load(CacheHint cachehint)
				throws CacheException {
			return new HashSet<>();
		}

		public Set<WebIServerSessionProxyImpl> get(CacheHint cachehint)
				throws CacheException {
			return (Set) super.get(cachehint);
		}

	}

	/**
	 * getCacheKey and hasProxyUser test for this interface to recognise a wrapped session and ask
	 * whether it substitutes a user.
	 */
	public static interface Proxy {

		public abstract WebIServerSession getUnderlyingSession();

		public abstract boolean hasProxyUser();
	}

}
