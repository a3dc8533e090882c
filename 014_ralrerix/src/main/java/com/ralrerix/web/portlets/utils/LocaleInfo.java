/*
 * Converts between Java Locale objects and Windows-based numeric locale IDs (LCIDs), and hands out
 * cached LocaleInfo wrappers that pair a locale with its ID. A static initializer fills two lookup
 * maps, ID to locale and locale to ID, then preloads wrappers for the default locale and a fixed
 * list of IDs. Each conversion tries those maps first, then a hard-coded language and country
 * table, and finally packs or unpacks numbers in the bytes of an int: language in the low byte,
 * country in the next byte, and a numeric custom variant in the top byte. Shared state lives only
 * in the static maps and caches.
 */
package com.ralrerix.web.portlets.utils;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.web.portlets.Log;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.logging.Level;

/**
 * Pairs one Locale with its LCID. Both constructors are private, so instances come only from the
 * getInstance overloads and the static preload through addLocaleInfo.
 */
public class LocaleInfo
{
   private static final String CLASSNAME = "com.ralrerix.utils.localization.LocaleInfo";
   /**
    * Bit layout of a packed ID, matching the shifts in the conversion methods: custom variant in
    * bits 24 to 31, country in bits 8 to 15, language in bits 0 to 7.
    */
   public static final int MASK_CUSTOM_VARIANT = 0xFF000000;
   public static final int MASK_LANGUAGE = 0xFF;
   public static final int MASK_COUNTRY = 0xFF00;
   /**
    * Empty language, country and variant. The static block maps both -1 and 0 to it, and maps it
    * back to -1.
    */
   private static final Locale NEUTRAL = new Locale("", "", "");
   private static final Locale ar_SA = new Locale("ar", "SA");
   private static final Locale pt_BR = new Locale("pt", "BR");
   private static final Locale el_GR = new Locale("el", "GR");
   private static final Locale fr_BE = new Locale("fr", "BE");
   private static final Locale en_US = new Locale("en", "US");
   private static final Locale ar_IQ = new Locale("ar", "IQ");
   private static final Locale ar_EG = new Locale("ar", "EG");
   private static final Locale ar_LY = new Locale("ar", "LY");
   private static final Locale ar_DZ = new Locale("ar", "DZ");
   private static final Locale ar_MA = new Locale("ar", "MA");
   private static final Locale ar_TN = new Locale("ar", "TN");
   private static final Locale ar_OM = new Locale("ar", "OM");
   private static final Locale ar_YE = new Locale("ar", "YE");
   private static final Locale ar_SY = new Locale("ar", "SY");
   private static final Locale ar_JO = new Locale("ar", "JO");
   private static final Locale ar_LB = new Locale("ar", "LB");
   private static final Locale ar_KW = new Locale("ar", "KW");
   private static final Locale ar_AE = new Locale("ar", "AE");
   private static final Locale ar_BH = new Locale("ar", "BH");
   private static final Locale ar_QA = new Locale("ar", "QA");
   private static final Locale bg_BG = new Locale("bg", "BG");
   private static final Locale ca_ES = new Locale("ca", "ES");
   private static final Locale zh_TW = new Locale("zh", "TW");
   private static final Locale zh_CN = new Locale("zh", "CN");
   private static final Locale zh_HK = new Locale("zh", "HK");
   private static final Locale zh_SG = new Locale("zh", "SG");
   private static final Locale zh_MO = new Locale("zh", "MO");
   private static final Locale cs_CZ = new Locale("cs", "CZ");
   private static final Locale da_DK = new Locale("da", "DK");
   private static final Locale de_DE = new Locale("de", "DE");
   private static final Locale de_CH = new Locale("de", "CH");
   private static final Locale de_AT = new Locale("de", "AT");
   private static final Locale de_LU = new Locale("de", "LU");
   private static final Locale de_LI = new Locale("de", "LI");
   private static final Locale en_GB = new Locale("en", "GB");
   private static final Locale en_AU = new Locale("en", "AU");
   private static final Locale en_CA = new Locale("en", "CA");
   private static final Locale en_NZ = new Locale("en", "NZ");
   private static final Locale en_IE = new Locale("en", "IE");
   private static final Locale en_ZA = new Locale("en", "ZA");
   private static final Locale en_JM = new Locale("en", "JM");
   private static final Locale en_KY = new Locale("en", "KY");
   private static final Locale en_BZ = new Locale("en", "BZ");
   private static final Locale en_TT = new Locale("en", "TT");
   private static final Locale en_ZW = new Locale("en", "ZW");
   private static final Locale en_PH = new Locale("en", "PH");
   private static final Locale es_ES = new Locale("es", "ES");
   private static final Locale es_MX = new Locale("es", "MX");
   private static final Locale es_GT = new Locale("es", "GT");
   private static final Locale es_CR = new Locale("es", "CR");
   private static final Locale es_PA = new Locale("es", "PA");
   private static final Locale es_DO = new Locale("es", "DO");
   private static final Locale es_VE = new Locale("es", "VE");
   private static final Locale es_CO = new Locale("es", "CO");
   private static final Locale es_PE = new Locale("es", "PE");
   private static final Locale es_AR = new Locale("es", "AR");
   private static final Locale es_EC = new Locale("es", "EC");
   private static final Locale es_CL = new Locale("es", "CL");
   private static final Locale es_UY = new Locale("es", "UY");
   private static final Locale es_PY = new Locale("es", "PY");
   private static final Locale es_BO = new Locale("es", "BO");
   private static final Locale es_SV = new Locale("es", "SV");
   private static final Locale es_HN = new Locale("es", "HN");
   private static final Locale es_NI = new Locale("es", "NI");
   private static final Locale es_PR = new Locale("es", "PR");
   private static final Locale fi_FI = new Locale("fi", "FI");
   private static final Locale fr_FR = new Locale("fr", "FR");
   private static final Locale fr_CA = new Locale("fr", "CA");
   private static final Locale fr_CH = new Locale("fr", "CH");
   private static final Locale fr_LU = new Locale("fr", "LU");
   private static final Locale fr_MC = new Locale("fr", "MC");
   private static final Locale iw_IL = new Locale("iw", "IL");
   private static final Locale hu_HU = new Locale("hu", "HU");
   private static final Locale hy_AM = new Locale("hy", "AM");
   private static final Locale hi_IN = new Locale("hi", "IN");
   private static final Locale is_IS = new Locale("is", "IS");
   private static final Locale it_IT = new Locale("it", "IT");
   private static final Locale it_CH = new Locale("it", "CH");
   private static final Locale ja_JP = new Locale("ja", "JP");
   private static final Locale ko_KR = new Locale("ko", "KR");
   private static final Locale nl_NL = new Locale("nl", "NL");
   private static final Locale nl_BE = new Locale("nl", "BE");
   private static final Locale no_NO = new Locale("no", "NO");
   private static final Locale pl_PL = new Locale("pl", "PL");
   private static final Locale pt_PT = new Locale("pt", "PT");
   private static final Locale pa_IN = new Locale("pa", "IN");
   private static final Locale pa_PK = new Locale("pa", "PK");
   private static final Locale rh_RH = new Locale("rh", "RH");
   private static final Locale ro_RO = new Locale("ro", "RO");
   private static final Locale ro_MD = new Locale("ro", "MD");
   private static final Locale ru_RU = new Locale("ru", "RU");
   private static final Locale ru_MD = new Locale("ru", "MD");
   private static final Locale hr_HR = new Locale("hr", "HR");
   private static final Locale sh_CS = new Locale("sh", "CS");
   private static final Locale sr_CS = new Locale("sr", "CS");
   private static final Locale sk_SK = new Locale("sk", "SK");
   private static final Locale sq_AL = new Locale("sq", "AL");
   private static final Locale sv_SE = new Locale("sv", "SE");
   private static final Locale sv_FI = new Locale("sv", "FI");
   private static final Locale th_TH = new Locale("th", "TH");
   private static final Locale tr_TR = new Locale("tr", "TR");
   private static final Locale ur_UR = new Locale("ur", "UR");
   private static final Locale id_ID = new Locale("id", "ID");
   private static final Locale uk_UA = new Locale("uk", "UA");
   private static final Locale be_BY = new Locale("be", "BY");
   private static final Locale sl_SI = new Locale("sl", "SI");
   private static final Locale et_EE = new Locale("et", "EE");
   private static final Locale lv_LV = new Locale("lv", "LV");
   private static final Locale lt_LT = new Locale("lt", "LT");
   private static final Locale ir_IR = new Locale("ir", "IR");
   private static final Locale vi_VN = new Locale("vi", "VN");
   /**
    * Wrapped locale, set once in a constructor and returned unchanged by getLocale.
    */
   private Locale jLocale;
   /**
    * Meaningful only while haveLocaleID is true; until then it holds 0 and getLocaleID computes it
    * on demand.
    */
   private int localeID;
   private boolean haveLocaleID;
   /**
    * Within this class it is written only by addLocaleInfo during static initialization, which is
    * why getInstance(Locale) reads it without a lock before falling back to the synchronized map.
    */
   static Map noLocaleIDLocaleInfoCache = new HashMap(12);
   /**
    * Keyed by Locale, not by ID, so two IDs that convert to the same locale share one entry, and
    * the entry keeps whichever ID was stored first.
    */
   static Map hasLocaleIDLocaleInfoCache = new HashMap(12);
   /**
    * Holds wrappers created on demand by getInstance(Locale). Every read and write is done while
    * holding this map's own monitor.
    */
   static Map syncNoLocaleIDLocaleInfoCache = new HashMap();
   /**
    * The on-demand counterpart for getInstance(int), guarded by its own monitor in the same way.
    */
   static Map syncHasLocaleIDLocaleInfoCache = new HashMap();
   /**
    * Integer ID to Locale. Several IDs may point to the same locale, for example 1034 and 3082
    * both give es_ES.
    */
   private static Map lcid2Locale = new HashMap();
   /**
    * Locale to Integer ID, with exactly one ID per key. Where several IDs share a locale, the
    * static block picks which ID wins.
    */
   private static Map locale2lcid = new HashMap();
   private static final Locale[] NO_LOCALES;
   
   /**
    * Relies on textual order: the locale constants and both lookup maps are declared above, so
    * they are already set when this block runs. The maps must be complete before the addLocaleInfo
    * calls at the end, because those calls convert IDs through them.
    */
   static
   {
      // Language-only entries keyed by the low byte alone, filled in the ID-to-locale direction
      // only. For example 9 gives English here, while 1033 (0x0409, low byte 9) is mapped
      // separately to en_US below. Because no reverse entry exists, Locale.ENGLISH has no key in
      // locale2lcid and resolves through the country-default table instead.
      cacheLcid2Locale(54, new Locale("af"));
      cacheLcid2Locale(28, new Locale("sq"));
      cacheLcid2Locale(1, new Locale("ar"));
      cacheLcid2Locale(43, new Locale("hy"));
      cacheLcid2Locale(44, new Locale("az"));
      cacheLcid2Locale(45, new Locale("eu"));
      cacheLcid2Locale(35, new Locale("be"));
      cacheLcid2Locale(2, new Locale("bg"));
      cacheLcid2Locale(3, new Locale("ca"));
      cacheLcid2Locale(4, Locale.CHINESE);
      cacheLcid2Locale(5, new Locale("cs"));
      cacheLcid2Locale(6, new Locale("da"));
      cacheLcid2Locale(19, new Locale("nl"));
      cacheLcid2Locale(9, Locale.ENGLISH);
      cacheLcid2Locale(37, new Locale("et"));
      cacheLcid2Locale(56, new Locale("fo"));
      cacheLcid2Locale(41, new Locale("fa"));
      cacheLcid2Locale(11, new Locale("fi"));
      cacheLcid2Locale(12, Locale.FRENCH);
      cacheLcid2Locale(55, new Locale("ka"));
      cacheLcid2Locale(7, Locale.GERMAN);
      cacheLcid2Locale(8, new Locale("el"));
      cacheLcid2Locale(13, new Locale("he"));
      cacheLcid2Locale(57, new Locale("hi"));
      cacheLcid2Locale(14, new Locale("hu"));
      cacheLcid2Locale(15, new Locale("is"));
      cacheLcid2Locale(33, new Locale("id"));
      cacheLcid2Locale(16, Locale.ITALIAN);
      cacheLcid2Locale(17, new Locale("ja"));
      cacheLcid2Locale(63, new Locale("kk"));
      cacheLcid2Locale(87, new Locale("kok"));
      cacheLcid2Locale(18, new Locale("ko"));
      cacheLcid2Locale(118, new Locale("la"));
      cacheLcid2Locale(38, new Locale("lv"));
      cacheLcid2Locale(39, new Locale("lt"));
      cacheLcid2Locale(47, new Locale("mk"));
      cacheLcid2Locale(62, new Locale("ms"));
      cacheLcid2Locale(78, new Locale("mr"));
      cacheLcid2Locale(20, new Locale("no"));
      cacheLcid2Locale(21, new Locale("pl"));
      cacheLcid2Locale(22, new Locale("pt"));
      cacheLcid2Locale(70, new Locale("pa"));
      cacheLcid2Locale(24, new Locale("ro"));
      cacheLcid2Locale(25, new Locale("ru"));
      cacheLcid2Locale(79, new Locale("sa"));
      cacheLcid2Locale(26, new Locale("sr"));
      cacheLcid2Locale(27, new Locale("sk"));
      cacheLcid2Locale(36, new Locale("sl"));
      cacheLcid2Locale(10, new Locale("es"));
      cacheLcid2Locale(65, new Locale("sw"));
      cacheLcid2Locale(29, new Locale("sv"));
      cacheLcid2Locale(73, new Locale("ta"));
      cacheLcid2Locale(68, new Locale("tt"));
      cacheLcid2Locale(30, new Locale("th"));
      cacheLcid2Locale(31, new Locale("tr"));
      cacheLcid2Locale(34, new Locale("uk"));
      cacheLcid2Locale(32, new Locale("ur"));
      cacheLcid2Locale(67, new Locale("uz"));
      cacheLcid2Locale(51, new Locale("vi"));
      
      // Each cache call records the pair in both directions, so these IDs round-trip exactly: 1025
      // gives ar_SA and ar_SA gives 1025.
      cache(1025, ar_SA);
      cache(2049, ar_IQ);
      cache(3073, ar_EG);
      cache(4097, ar_LY);
      cache(5121, ar_DZ);
      cache(6145, ar_MA);
      cache(7169, ar_TN);
      cache(8193, ar_OM);
      cache(9217, ar_YE);
      cache(10241, ar_SY);
      cache(11265, ar_JO);
      cache(12289, ar_LB);
      cache(13313, ar_KW);
      cache(14337, ar_AE);
      cache(15361, ar_BH);
      cache(16385, ar_QA);
      cache(1067, hy_AM);
      cache(1026, bg_BG);
      cache(1027, ca_ES);
      cache(1028, zh_TW);
      cache(2052, zh_CN);
      cache(3076, zh_HK);
      cache(4100, zh_SG);
      cache(5124, zh_MO);
      cache(1029, cs_CZ);
      cache(1030, da_DK);
      cache(1031, de_DE);
      cache(2055, de_CH);
      cache(3079, de_AT);
      cache(4103, de_LU);
      cache(5127, de_LI);
      cache(1032, el_GR);
      cache(1033, en_US);
      cache(2057, en_GB);
      cache(3081, en_AU);
      cache(4105, en_CA);
      cache(5129, en_NZ);
      cache(6153, en_IE);
      cache(7177, en_ZA);
      cache(8201, en_JM);
      cache(9225, en_KY);
      cache(10249, en_BZ);
      cache(11273, en_TT);
      cache(12297, en_ZW);
      cache(13321, en_PH);
      
      // es_ES is registered from two IDs in one direction only, and then given a single reverse
      // entry of 3082. Calling cache for both IDs would make the second addLocale2Lcid overwrite a
      // different ID and log a SEVERE message.
      cache(2058, es_MX);
      cacheLcid2Locale(1034, es_ES);
      cacheLcid2Locale(3082, es_ES);
      addLocale2Lcid(es_ES, 3082, locale2lcid);
      cache(4106, es_GT);
      cache(5130, es_CR);
      cache(6154, es_PA);
      cache(7178, es_DO);
      cache(8202, es_VE);
      cache(9226, es_CO);
      cache(10250, es_PE);
      cache(11274, es_AR);
      cache(12298, es_EC);
      cache(13322, es_CL);
      cache(14346, es_UY);
      cache(15370, es_PY);
      cache(16394, es_BO);
      cache(17418, es_SV);
      cache(18442, es_HN);
      cache(19466, es_NI);
      cache(20490, es_PR);
      cache(1035, fi_FI);
      cache(1036, fr_FR);
      cache(2060, fr_BE);
      cache(3084, fr_CA);
      cache(4108, fr_CH);
      cache(5132, fr_LU);
      cache(6156, fr_MC);
      cache(1037, iw_IL);
      cache(1081, hi_IN);
      cache(1038, hu_HU);
      cache(1039, is_IS);
      cache(1040, it_IT);
      cache(2064, it_CH);
      cache(1041, ja_JP);
      
      // Same pattern as es_ES: 1042 and 2066 both yield ko_KR, while ko_KR converts back only to
      // 1042.
      cacheLcid2Locale(1042, ko_KR);
      cacheLcid2Locale(2066, ko_KR);
      addLocale2Lcid(ko_KR, 1042, locale2lcid);
      cache(1043, nl_NL);
      cache(2067, nl_BE);
      // Same pattern again: 1044 and 2068 both yield no_NO, and no_NO converts back to 1044.
      cacheLcid2Locale(1044, no_NO);
      cacheLcid2Locale(2068, no_NO);
      addLocale2Lcid(no_NO, 1044, locale2lcid);
      cache(1045, pl_PL);
      cache(1046, pt_BR);
      cache(2070, pt_PT);
      cache(1094, pa_IN);
      cache(2118, pa_PK);
      cache(1047, rh_RH);
      cache(1048, ro_RO);
      cache(2072, ro_MD);
      cache(1049, ru_RU);
      cache(2073, ru_MD);
      cache(1050, hr_HR);
      cache(2074, sh_CS);
      cache(3098, sr_CS);
      cache(1051, sk_SK);
      cache(1052, sq_AL);
      cache(1053, sv_SE);
      cache(2077, sv_FI);
      cache(1054, th_TH);
      cache(1055, tr_TR);
      cache(1056, ur_UR);
      cache(1057, id_ID);
      cache(1058, uk_UA);
      cache(1059, be_BY);
      cache(1060, sl_SI);
      cache(1061, et_EE);
      cache(1062, lv_LV);
      cache(1063, lt_LT);
      cache(1065, ir_IR);
      cache(1066, vi_VN);
      
      // -1 and 0 both decode to the empty locale, and the empty locale encodes to -1, so a round
      // trip from 0 comes back as -1.
      cacheLcid2Locale(-1, NEUTRAL);
      cacheLcid2Locale(0, NEUTRAL);
      addLocale2Lcid(NEUTRAL, -1, locale2lcid);
    
      // The default locale is preloaded first. Its key is the locale decoded from its ID, which
      // can differ from the default itself: en_US with a variant of POSIX encodes to 1033 and is
      // stored under en_US. If the default cannot be converted, the IllegalArgumentException
      // escapes the static initializer and class initialization fails.
      addLocaleInfo(LocaleInfo.convertJavaLocaleToLCID(Locale.getDefault()));
      // addLocaleInfo skips a locale that is already present, so an entry here that repeats the
      // default locale's ID keeps the wrapper created by the call above.
      addLocaleInfo(1031);
      addLocaleInfo(3082);
      addLocaleInfo(1033);
      addLocaleInfo(2057);
      addLocaleInfo(1036);
      addLocaleInfo(1040);
      addLocaleInfo(1041);
      addLocaleInfo(1042);
      addLocaleInfo(1046);
      addLocaleInfo(1053);
      addLocaleInfo(2052);
      addLocaleInfo(1028);
      addLocaleInfo(1043);
      addLocaleInfo(2064);
      addLocaleInfo(3098);
      addLocaleInfo(2074);
      addLocaleInfo(4108);
      addLocaleInfo(1030);
      NO_LOCALES = new Locale[0];
   }
   
   /**
    * Used for on-demand wrappers built from a Locale. The ID is left unset so that getLocaleID
    * computes it lazily, and only if asked.
    */
   private LocaleInfo(Locale locale)
   {
      this.jLocale = locale;
      this.localeID = 0;
      this.haveLocaleID = false;
   }
   
   /**
    * Used when the ID is already known, so getLocaleID returns it without conversion.
    */
   private LocaleInfo(Locale locale, int localeID)
   {
      this.jLocale = locale;
      this.localeID = localeID;
      this.haveLocaleID = true;
   }
   
   /**
    * Registers the pair in both maps. Contrast with cacheLcid2Locale, which fills only the
    * ID-to-locale direction.
    */
   private static void cache(int localeID, Locale locale)
   {
      add(localeID, locale, lcid2Locale, locale2lcid);
   }
   
   private static void cacheLcid2Locale(int localeID, Locale locale)
   {
      addLcid2Locale(localeID, locale, lcid2Locale);
   }
   
   /**
    * Shortcut for the JVM default locale, read on each call, so a later change to the default
    * changes which wrapper is returned.
    */
   public static LocaleInfo getInstance()
   {
      return getInstance(Locale.getDefault());
   }
   
   /**
    * Looks first in the preloaded cache without locking. On a miss it checks the on-demand map
    * under its monitor and creates the wrapper there if needed. Locales found in neither get a
    * wrapper with no ID yet. A given locale always yields the same instance after its first
    * lookup.
    */
   public static LocaleInfo getInstance(Locale locale)
   {
      LocaleInfo li = (LocaleInfo)noLocaleIDLocaleInfoCache.get(locale);
      if (li == null) {
         synchronized (syncNoLocaleIDLocaleInfoCache)
         {
            // Checked again inside the lock so that two threads that both missed create only one
            // wrapper.
            li = (LocaleInfo)syncNoLocaleIDLocaleInfoCache.get(locale);
            if (li == null)
            {
               li = new LocaleInfo(locale);
               syncNoLocaleIDLocaleInfoCache.put(locale, li);
            }
         }
      }
      return li;
   }
   
   /**
    * Decodes the ID first and caches by the resulting locale. For example, getInstance(1034)
    * decodes to es_ES and finds the preloaded wrapper for es_ES, which was created from 3082, so
    * getLocaleID on the result returns 3082, not 1034.
    */
   public static LocaleInfo getInstance(int localeID)
     throws IllegalArgumentException
   {
      Locale locale = convertLCIDToJavaLocale(localeID);
      LocaleInfo li = (LocaleInfo)hasLocaleIDLocaleInfoCache.get(locale);
      if (li == null) {
         synchronized (syncHasLocaleIDLocaleInfoCache)
         {
            li = (LocaleInfo)syncHasLocaleIDLocaleInfoCache.get(locale);
            if (li == null)
            {
               li = new LocaleInfo(locale, localeID);
               syncHasLocaleIDLocaleInfoCache.put(locale, li);
            }
         }
      }
      return li;
   }
   
   /**
    * Stores one wrapper in both preloaded caches, so getInstance(Locale) and getInstance(int)
    * return the same object for these locales. A locale that is already present is left untouched.
    */
   private static void addLocaleInfo(int localeID)
   {
      Locale locale = convertLCIDToJavaLocale(localeID);
      if (!hasLocaleIDLocaleInfoCache.containsKey(locale))
      {
         LocaleInfo li = new LocaleInfo(locale, localeID);
         hasLocaleIDLocaleInfoCache.put(locale, li);
         noLocaleIDLocaleInfoCache.put(locale, li);
      }
   }
   
   public Locale getLocale()
   {
      return this.jLocale;
   }
   
   /**
    * Returns the stored ID if there is one. Otherwise it converts the locale, stores the result
    * and sets the flag, so the conversion runs at most once per successful call chain. A failed
    * conversion is rethrown as UnsupportedOperationException and leaves the flag false.
    */
   public int getLocaleID()
     throws UnsupportedOperationException
   {
      if (this.haveLocaleID) {
         return this.localeID;
      }
      try
      {
         this.localeID = convertJavaLocaleToLCID(this.jLocale);
      }
      catch (IllegalArgumentException invalidJavaLocaleEx)
      {
         throw new UnsupportedOperationException("Cannot find Windows-based locale ID corresponding to Java Locale " + this.jLocale.toString() + ".");
      }
      this.haveLocaleID = true;
      return this.localeID;
   }
   
   /**
    * Always returns a Locale and never null. It tries an exact map hit, then a top-byte variant on
    * a known base ID, and finally builds a locale whose language and country are the decimal
    * strings of the low two bytes.
    */
   public static Locale convertLCIDToJavaLocale(int localeID)
     throws IllegalArgumentException
   {
      Locale locale = (Locale)lcid2Locale.get(new Integer(localeID));
      if (locale != null) {
         return locale;
      }
      // the highest byte carries a custom variant on top of the base LCID
      int customVariantPortion = (localeID & 0xFF000000) >>> 24;
      if (customVariantPortion != 0)
      {
         int baseLCID = localeID & 0xFFFFFF;
         locale = (Locale)lcid2Locale.get(new Integer(baseLCID));
         if (locale == null) {
           // The base ID is unknown, so all three parts become numbers. For example 0x02001234
           // gives language "52", country "18" and variant "2".
           return new Locale(String.valueOf(localeID & 0xFF), String.valueOf((localeID & 0xFF00) >>> 8), String.valueOf(customVariantPortion));
         }
         // Keeps the known base locale and appends the variant number. For example 16778249
         // (0x01000409) is not in the map, its top byte is 1 and its base 1033 is en_US, so the
         // result is en_US with variant "1".
         return new Locale(locale.getLanguage(), locale.getCountry(), String.valueOf(customVariantPortion));
      }
      // No variant byte. For example 4660 (0x1234) gives language "52" (0x34) and country "18"
      // (0x12); convertJavaLocaleToLCID packs these back to 4660.
      return new Locale(String.valueOf(localeID & 0xFF), String.valueOf((localeID & 0xFF00) >>> 8));
   }
   
   /**
    * Encodes in four stages: an exact map hit, a numeric variant on a known partial locale, the
    * language and country table, and packing numeric parts. It throws only when every stage fails
    * and the packed value is 0.
    */
   public static int convertJavaLocaleToLCID(Locale locale)
     throws IllegalArgumentException
   {
      // A null argument is treated as the JVM default locale rather than rejected.
      if (locale == null) {
         locale = Locale.getDefault();
      }
      // The exact lookup includes the variant, so en_US with variant "1" misses here and is
      // handled by the variant branch below.
      Integer localeID = (Integer)locale2lcid.get(locale);
      if (localeID != null) {
         return localeID.intValue();
      }
      try
      {
         // Handles a numeric variant placed over a known language-and-country key. For example,
         // en_US with variant "1" gives 1 << 24 | 1033 = 16778249, the inverse of
         // convertLCIDToJavaLocale.
         if (StringUtils.isNotEmpty(locale.getVariant()))
         {
            int customVariantPortion = Integer.parseInt(locale.getVariant());
            Locale partialLocale = new Locale(locale.getLanguage(), locale.getCountry());
           if (locale2lcid.containsKey(partialLocale)) {
              // Only the low 8 bits of the variant number survive the shift: variant "256" shifts
              // to 0 and the result equals the plain base ID.
              return customVariantPortion << 24 | ((Integer)locale2lcid.get(partialLocale)).intValue();
            }
            // Second chance with the country dropped, using only keys that exist in locale2lcid.
            // The language-only entries from the static block live only in the other map.
            partialLocale = new Locale(locale.getLanguage());
           if (locale2lcid.containsKey(partialLocale)) {
              return customVariantPortion << 24 | ((Integer)locale2lcid.get(partialLocale)).intValue();
            }
         }
      }
      catch (NumberFormatException|NullPointerException ex) {}
      
      // Integer.MIN_VALUE is the table's "no language matched" marker. Any other value is returned
      // as is, even when the country was not recognised.
      int convertedLCID = convertJavaLocaleToLCIDWithCountryDefault(locale.getLanguage(), locale.getCountry());
      if (convertedLCID != Integer.MIN_VALUE) {
         return convertedLCID;
      }
      // Last resort for numeric parts such as those produced by convertLCIDToJavaLocale. Language
      // "52" with country "18" packs to 18 << 8 | 52 = 4660. Each part that is not a number counts
      // as 0.
      int languageID = 0;
      int countryID = 0;
      int customVariantID = 0;
      if (StringUtils.isNotEmpty(locale.getLanguage())) {
         try
         {
            languageID = Integer.parseInt(locale.getLanguage());
         }
         catch (NumberFormatException ex) {}
      }
      if (StringUtils.isNotEmpty(locale.getCountry())) {
         try
         {
            countryID = Integer.parseInt(locale.getCountry());
         }
         catch (NumberFormatException ex) {}
      }
      if (StringUtils.isNotEmpty(locale.getVariant())) {
         try
         {
            customVariantID = Integer.parseInt(locale.getVariant());
         }
         catch (NumberFormatException ex) {}
      }
      // The parts are not masked, so a language number above 255 carries into the country bits.
      int finalLocaleID = customVariantID << 24 | countryID << 8 | languageID;
      if (finalLocaleID != 0) {
         return finalLocaleID;
      }
      // Reached when nothing matched and every part was empty, zero or not a number, for example a
      // bare language "xx".
      throw new IllegalArgumentException("Could not determine LCID from: " + locale);
   }
   
   /**
    * Case-insensitive lookup on language first, then country. A recognised language with an
    * unknown country gets that language's default (en gives 1033, es 3082, pt 2070, zh 2052, ar
    * 1025). A null argument is treated as an empty string.
    */
   private static int convertJavaLocaleToLCIDWithCountryDefault(String lang, String country)
   {
      int localeID = Integer.MIN_VALUE;
      if (lang == null) {
         lang = "";
      }
      if (country == null) {
         country = "";
      }
      // Example: "EN" with "au" matches ignoring case and yields 3081; "en" with country "IN"
      // yields the default 1033.
      if (lang.equalsIgnoreCase("en")) {
         if (country.equalsIgnoreCase("US")) {
            localeID = 1033;
         } else if (country.equalsIgnoreCase("GB")) {
            localeID = 2057;
         } else if (country.equalsIgnoreCase("AU")) {
            localeID = 3081;
         } else if (country.equalsIgnoreCase("CA")) {
            localeID = 4105;
         } else if (country.equalsIgnoreCase("NZ")) {
            localeID = 5129;
         } else if (country.equalsIgnoreCase("IE")) {
            localeID = 6153;
         } else if (country.equalsIgnoreCase("ZA")) {
            localeID = 7177;
         } else if (country.equalsIgnoreCase("JM")) {
            localeID = 8201;
         } else if (country.equalsIgnoreCase("KY")) {
            localeID = 9225;
         } else if (country.equalsIgnoreCase("BZ")) {
            localeID = 10249;
         } else if (country.equalsIgnoreCase("TT")) {
            localeID = 11273;
         } else if (country.equalsIgnoreCase("ZW")) {
            localeID = 12297;
         } else if (country.equalsIgnoreCase("PH")) {
            localeID = 13321;
         } else {
            localeID = 1033;
         }
      } else if (lang.equalsIgnoreCase("es"))
      {
         if (country.equalsIgnoreCase("MX")) {
            localeID = 2058;
         } else if (country.equalsIgnoreCase("ES")) {
            localeID = 3082;
         } else if (country.equalsIgnoreCase("ES")) {
            localeID = 1034;
         } else if (country.equalsIgnoreCase("GT")) {
            localeID = 4106;
         } else if (country.equalsIgnoreCase("CR")) {
            localeID = 5130;
         } else if (country.equalsIgnoreCase("PA")) {
            localeID = 6154;
         } else if (country.equalsIgnoreCase("DO")) {
            localeID = 7178;
         } else if (country.equalsIgnoreCase("VE")) {
            localeID = 8202;
         } else if (country.equalsIgnoreCase("CO")) {
            localeID = 9226;
         } else if (country.equalsIgnoreCase("PE")) {
            localeID = 10250;
         } else if (country.equalsIgnoreCase("AR")) {
            localeID = 11274;
         } else if (country.equalsIgnoreCase("EC")) {
            localeID = 12298;
         } else if (country.equalsIgnoreCase("CL")) {
            localeID = 13322;
         } else if (country.equalsIgnoreCase("UY")) {
            localeID = 14346;
         } else if (country.equalsIgnoreCase("PY")) {
            localeID = 15370;
         } else if (country.equalsIgnoreCase("BO")) {
            localeID = 16394;
         } else if (country.equalsIgnoreCase("SV")) {
            localeID = 17418;
         } else if (country.equalsIgnoreCase("HN")) {
            localeID = 18442;
         } else if (country.equalsIgnoreCase("NI")) {
            localeID = 19466;
         } else if (country.equalsIgnoreCase("PR")) {
            localeID = 20490;
         } else {
            // Spanish with an unlisted or empty country resolves to 3082, the same ID the static
            // block chose for es_ES.
            localeID = 3082;
         }
      } else if (lang.equalsIgnoreCase("de"))
      {
         if (country.equalsIgnoreCase("DE")) {
            localeID = 1031;
         } else if (country.equalsIgnoreCase("CH")) {
            localeID = 2055;
         } else if (country.equalsIgnoreCase("AT")) {
            localeID = 3079;
         } else if (country.equalsIgnoreCase("LU")) {
            localeID = 4103;
         } else if (country.equalsIgnoreCase("LI")) {
            localeID = 5127;
         } else {
            localeID = 1031;
         }
      } else if (lang.equalsIgnoreCase("fr"))
      {
         if (country.equalsIgnoreCase("FR")) {
            localeID = 1036;
         } else if (country.equalsIgnoreCase("BE")) {
            localeID = 2060;
         } else if (country.equalsIgnoreCase("CA")) {
            localeID = 3084;
         } else if (country.equalsIgnoreCase("CH")) {
            localeID = 4108;
         } else if (country.equalsIgnoreCase("LU")) {
            localeID = 5132;
         } else if (country.equalsIgnoreCase("MC")) {
            localeID = 6156;
         } else
         {
            localeID = 1036;
         }
      }
      else if (lang.equalsIgnoreCase("it"))
      {
         if (country.equalsIgnoreCase("IT")) {
            localeID = 1040;
         } else if (country.equalsIgnoreCase("CH")) {
            localeID = 2064;
         } else
         {
            localeID = 1040;
         }
      }
      else if (lang.equalsIgnoreCase("sv"))
      {
         if (country.equalsIgnoreCase("SE")) {
            localeID = 1053;
         } else if (country.equalsIgnoreCase("FI")) {
            localeID = 2077;
         } else
         {
            localeID = 1053;
         }
      }
      else if (lang.equalsIgnoreCase("pt"))
      {
         // Portuguese without a listed country defaults to the Portugal ID 2070, not the Brazil
         // ID.
         if (country.equalsIgnoreCase("BR")) {
            localeID = 1046;
         } else if (country.equalsIgnoreCase("PT")) {
            localeID = 2070;
         } else
         {
            localeID = 2070;
         }
      }
      else if (lang.equalsIgnoreCase("ja"))
      {
         // For this and several other languages the country is ignored, so ja with any country, or
         // none, gives 1041.
         localeID = 1041;
      }
      else if (lang.equalsIgnoreCase("ko"))
      {
         localeID = 1042;
      }
      else if (lang.equalsIgnoreCase("zh"))
      {
         if (country.equalsIgnoreCase("TW")) {
            localeID = 1028;
         } else if (country.equalsIgnoreCase("CN")) {
            localeID = 2052;
         } else if (country.equalsIgnoreCase("HK")) {
            localeID = 3076;
         } else if (country.equalsIgnoreCase("SG")) {
            localeID = 4100;
         } else if (country.equalsIgnoreCase("MO")) {
            localeID = 5124;
         } else
         {
            localeID = 2052;
         }
      }
      else if (lang.equalsIgnoreCase("da"))
      {
         localeID = 1030;
      }
      else if (lang.equalsIgnoreCase("el"))
      {
         localeID = 1032;
      }
      else if (lang.equalsIgnoreCase("ar"))
      {
         if (country.equalsIgnoreCase("SA")) {
            localeID = 1025;
         } else if (country.equalsIgnoreCase("IQ")) {
            localeID = 2049;
         } else if (country.equalsIgnoreCase("EG")) {
            localeID = 3073;
         } else if (country.equalsIgnoreCase("LY")) {
            localeID = 4097;
         } else if (country.equalsIgnoreCase("DZ")) {
            localeID = 5121;
         } else if (country.equalsIgnoreCase("MA")) {
            localeID = 6145;
         } else if (country.equalsIgnoreCase("TN")) {
            localeID = 7169;
         } else if (country.equalsIgnoreCase("OM")) {
            localeID = 8193;
         } else if (country.equalsIgnoreCase("YE")) {
            localeID = 9217;
         } else if (country.equalsIgnoreCase("SY")) {
            localeID = 10241;
         } else if (country.equalsIgnoreCase("JO")) {
            localeID = 11265;
         } else if (country.equalsIgnoreCase("LB")) {
            localeID = 12289;
         } else if (country.equalsIgnoreCase("KW")) {
            localeID = 13313;
         } else if (country.equalsIgnoreCase("AE")) {
            localeID = 14337;
         } else if (country.equalsIgnoreCase("BH")) {
            localeID = 15361;
         } else if (country.equalsIgnoreCase("QA")) {
            localeID = 16385;
         } else
         {
            localeID = 1025;
         }
      }
      else if (lang.equalsIgnoreCase("fi"))
      {
         localeID = 1035;
      }
      else if ((lang.equalsIgnoreCase("he")) || (lang.equalsIgnoreCase("iw")))
      {
         // Both codes for Hebrew lead to the same ID, so a locale using either one encodes to
         // 1037.
         localeID = 1037;
      }
      else if (lang.equalsIgnoreCase("hu"))
      {
         localeID = 1038;
      }
      else if (lang.equalsIgnoreCase("is"))
      {
         localeID = 1039;
      }
      else if (lang.equalsIgnoreCase("nl"))
      {
         if (country.equalsIgnoreCase("NL")) {
            localeID = 1043;
         } else if (country.equalsIgnoreCase("BE")) {
            localeID = 2067;
         } else
         {
            localeID = 1043;
         }
      }
      else if (lang.equalsIgnoreCase("no"))
      {
         localeID = 1044;
      }
      else if (lang.equalsIgnoreCase("pl"))
      {
         localeID = 1045;
      }
      else if (lang.equalsIgnoreCase("rh"))
      {
         localeID = 1047;
      }
      else if (lang.equalsIgnoreCase("ro"))
      {
         if (country.equalsIgnoreCase("RO")) {
            localeID = 1048;
         } else if (country.equalsIgnoreCase("MD")) {
            localeID = 2072;
         } else
         {
            localeID = 1048;
         }
      }
      else if (lang.equalsIgnoreCase("ru"))
      {
         if (country.equalsIgnoreCase("RU")) {
            localeID = 1049;
         } else if (country.equalsIgnoreCase("MD")) {
            localeID = 2073;
         } else
         {
            localeID = 1049;
         }
      }
      else if (lang.equalsIgnoreCase("hr"))
      {
         localeID = 1050;
      }
      else if (lang.equalsIgnoreCase("sk"))
      {
         localeID = 1051;
      }
      else if (lang.equalsIgnoreCase("sq"))
      {
         localeID = 1052;
      }
      else if (lang.equalsIgnoreCase("th"))
      {
         localeID = 1054;
      }
      else if (lang.equalsIgnoreCase("tr"))
      {
         localeID = 1055;
      }
      else if (lang.equalsIgnoreCase("ur"))
      {
         localeID = 1056;
      }
      else if (lang.equalsIgnoreCase("id"))
      {
         localeID = 1057;
      }
      else if (lang.equalsIgnoreCase("uk"))
      {
         localeID = 1058;
      }
      else if (lang.equalsIgnoreCase("be"))
      {
         localeID = 1059;
      }
      else if (lang.equalsIgnoreCase("sl"))
      {
         localeID = 1060;
      }
      else if (lang.equalsIgnoreCase("et"))
      {
         localeID = 1061;
      }
      else if (lang.equalsIgnoreCase("lv"))
      {
         localeID = 1062;
      }
      else if (lang.equalsIgnoreCase("lt"))
      {
         localeID = 1063;
      }
      else if (lang.equalsIgnoreCase("ir"))
      {
         localeID = 1065;
      }
      else if (lang.equalsIgnoreCase("vi"))
      {
         localeID = 1066;
      }
      else if (lang.equalsIgnoreCase("bg"))
      {
         localeID = 1026;
      }
      else if (lang.equalsIgnoreCase("ca"))
      {
         localeID = 1027;
      }
      else if (country.equalsIgnoreCase("cs")) {
         if (lang.equalsIgnoreCase("sr")) {
            localeID = 3098;
         } else {
            localeID = 2074;
         }
      }
      // Still Integer.MIN_VALUE when no branch matched, which the caller treats as "not found".
      return localeID;
   }
   
   /**
    * Fills both directions for one pair. Each half logs separately if it replaces a different
    * earlier value.
    */
   private static void add(int localeID, Locale locale, Map lcid2LocaleMap, Map locale2LcidMap)
   {
      addLcid2Locale(localeID, locale, lcid2LocaleMap);
      addLocale2Lcid(locale, localeID, locale2LcidMap);
   }
   
   /**
    * The new locale always replaces the old one. A SEVERE entry is logged only when the replaced
    * locale differs, so registering the same pair twice stays silent.
    */
   private static void addLcid2Locale(int localeID, Locale locale, Map lcid2LocaleMap)
   {
      Locale oldLocale = (Locale)lcid2LocaleMap.put(new Integer(localeID), locale);
      if ((oldLocale != null) && (!oldLocale.equals(locale))) {
         Log.logger.logp(Level.SEVERE, "com.ralrerix.utils.localization.LocaleInfo", "addLcid2Locale", "Locale configuration for " + locale + " overwrote " + oldLocale + " as they both have the same lcid of " + localeID);
      }
   }
   
   /**
    * Last write wins here as well. The log fires only when a different ID is replaced; this is why
    * the static block adds a single reverse entry for locales that have two IDs.
    */
   private static void addLocale2Lcid(Locale locale, int localeID, Map locale2LcidMap)
   {
      Integer lcid = new Integer(localeID);
      Integer oldLocaleID = (Integer)locale2LcidMap.put(locale, lcid);
      if ((oldLocaleID != null) && (oldLocaleID.intValue() != localeID)) {
         Log.logger.logp(Level.SEVERE, "com.ralrerix.utils.localization.LocaleInfo", "addLocale2Lcid", "Locale configuration for LCID " + localeID + " overwrote " + oldLocaleID + " as they both have the same Locale of " + locale);
      }
   }
   
   /**
    * Pairs a locale with a float weight. Neither field is final and both are visible within the
    * package.
    */
   static class LocaleQuality
   {
      Locale locale;
      float quality;
      
      LocaleQuality(Locale locale, float quality)
      {
         this.locale = locale;
         this.quality = quality;
      }
      
      /**
       * Renders the weight first and the locale second, for example 0.8 with en_US gives
       * "0.8=en_US".
       */
      public String toString()
      {
         return this.quality + "=" + this.locale.toString();
      }
   }
}
