package com.ralrerix.webapi;

/** Used to modify the behaviour of the createSession method and to identify certain attributes of a session being used. */
public interface EnumDSSXMLSessionFlags
{
	/** When the session is closed, cancel any jobs that are running and are cancelable. */
	public final static int DssXmlSessionCancelActiveJobsOnClose = 0x1;

	/** When the session is closed, remove any unanswered prompted jobs. The default occurs when reports are forceably closed which is to remove unanswered prompted jobs. To turn off this behavior specify this parameter. */
	public final static int DssXmlSessionKeepPromptJobOnClose = 0x2;

	/** On logout, delete all read messages. */
	public final static int DssXmlSessionDeleteReadMsgsOnClose = 0x10;

	/** On logout, delete all unread messages. */
	public final static int DssXmlSessionDeleteUnreadMsgsOnClose = 0x100;

	/** At the start of the new session, change the password. Instead of creating a new session return a session instance with the expiration password code set. */
	public final static int DssXmlSessionChangePwdOnCreate = 0x1000;

	/** Keep the flags intact so a change request can be done where the password REQUEST is invalidated once and NOT continually. Set it on entry. */
	public final static int DssXmlSessionPreserveFlags = 0x10000;

	/** Check if information is in the cache server, and return that information to clients directly without resolving, executing it. */
	public final static int DssXmlSessionCheckWebCache = 0x100000;

	/** Return information only if it is located in the cache server. */
	public final static int DssXmlSessionUseWebCacheOnly = 0x200000;

}
