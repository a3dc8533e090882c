/*
 * Session option flags as int constants, each a distinct power of two, so they combine with |; for
 * example, CancelActiveJobsOnClose | DeleteReadMsgsOnClose is 17.
 */
package com.ralrerix.web.portlets.utils;

public abstract interface EnumDSSXMLSessionFlags
{
  public static final int DssXmlSessionCancelActiveJobsOnClose = 1;
  public static final int DssXmlSessionKeepPromptJobOnClose = 2;

  public static final int DssXmlSessionDeleteReadMsgsOnClose = 16;

  public static final int DssXmlSessionDeleteUnreadMsgsOnClose = 256;

  public static final int DssXmlSessionChangePwdOnCreate = 4096;

  public static final int DssXmlSessionPreserveFlags = 65536;

  public static final int DssXmlSessionCheckWebCache = 1048576;

  public static final int DssXmlSessionUseWebCacheOnly = 2097152;
}
