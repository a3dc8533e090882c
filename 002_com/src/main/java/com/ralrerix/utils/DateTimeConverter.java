/*
 * Converts timestamps sent by the server in yyyy-MM-dd HH:mm:ss, read as GMT, into display text or
 * epoch milliseconds. Each instance holds a fixed GMT input parser and an output formatter whose
 * locale follows setLocaleID and whose zone follows setTimeZoneID; a locale change keeps the
 * current zone. The static helpers parse ISO or server-pattern text into ZonedDateTime and format
 * it back. SimpleDateFormat is not thread-safe, so one instance should not be used by several
 * threads at once without locking.
 */
package com.ralrerix.utils;

import com.ralrerix.utils.localization.ErrorMsgLib;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DateTimeConverter
{
  private DateFormat inputFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
  public static final String serverPattern = "yyyy-MM-dd HH:mm:ss";
  private DateFormat outputFormatter;
  /**
   * LCID that matches outputFormatter's locale; setLocaleID compares against it so that an
   * unchanged ID does nothing.
   */
  private int outputLocaleID;

  public DateTimeConverter()
  {
    this.inputFormatter.setTimeZone(TimeZone.getTimeZone("GMT"));
    Locale locale = Locale.getDefault();
    this.outputLocaleID = ErrorMsgLib.convertJavaLocaleToLCID(locale);
    // Cloned so that the zone set later by setTimeZoneID changes only this copy.
    this.outputFormatter = ((DateFormat)
        FormatUtils.getDateTimeDisplayFormat(locale).clone());
  }

  public int getLocaleID()
  {
    return this.outputLocaleID;
  }

  public void setLocaleID(int localeID)
  {
    if (localeID != this.outputLocaleID) {
      this.outputLocaleID = localeID;
      // The current zone is carried into the new format, so switching locale does not reset it.
      TimeZone timeZone = this.outputFormatter.getTimeZone();
      this.outputFormatter = FormatUtils.getDateTimeDisplayFormat(ErrorMsgLib.convertLCIDToJavaLocale(localeID));

      this.outputFormatter.setTimeZone(timeZone);
    }
  }

  public String getTimeZoneID()
  {
    return this.outputFormatter.getTimeZone().getID();
  }

  public void setTimeZoneID(String timeZoneID)
  {
    // A null ID or the current ID leaves the zone unchanged. TimeZone.getTimeZone falls back to
    // GMT for an ID it does not know.
    if ((timeZoneID != null) && (!timeZoneID.equals(getTimeZoneID())))
      this.outputFormatter.setTimeZone(TimeZone.getTimeZone(timeZoneID));
  }

  public String convert(String serverString)
      throws WebUtilsException
  {
    try
    {
      // Example: "2020-01-02 03:04:05" is read as 03:04:05 GMT; with the output zone set to
      // America/New_York it formats as 22:04:05 on January 1, in the locale's layout.
      Date serverTime = this.inputFormatter.parse(serverString);
      return this.outputFormatter.format(serverTime);
    } catch (ParseException e) {
      throw new WebUtilsException(e);
    }
  }

  /**
   * Returns the milliseconds since the epoch of a server time string in serverPattern (read as
   * GMT); anything else raises WebUtilsException.
   */
  public long getTimestamp(String serverString)
      throws WebUtilsException
  {
    try
    {
      return this.inputFormatter.parse(serverString).getTime();
    } catch (ParseException e) {
      throw new WebUtilsException(e);
    }
  }

  public static String[] getAvailableTimeZoneIDs()
  {
    return TimeZone.getAvailableIDs();
  }

  /**
   * Reads a point in time sent by the server: an ISO date-time with a zone or offset, such as
   * "2020-01-02T03:04:05Z", or a zoneless value in serverPattern, read as GMT. Anything else
   * raises WebUtilsException.
   */
  public static ZonedDateTime getZonedDateTimeFromString(String dateTime)
      throws WebUtilsException
  {
    if (dateTime == null) {
      throw new WebUtilsException("No date and time to read");
    }
    String text = dateTime.trim();
    try {
      // Also accepts a bracketed region, e.g. "2020-01-02T03:04:05+01:00[Europe/Paris]".
      return ZonedDateTime.parse(text, DateTimeFormatter.ISO_ZONED_DATE_TIME);
    } catch (DateTimeParseException e) {
      // not ISO with a zone; try the server pattern
    }
    try {
      // Example: "2020-01-02 03:04:05" becomes 2020-01-02T03:04:05Z. The text was trimmed first,
      // so surrounding spaces are allowed.
      return LocalDateTime.parse(text, DateTimeFormatter.ofPattern(serverPattern)).atZone(ZoneOffset.UTC);
    } catch (DateTimeParseException e) {
      throw new WebUtilsException(e);
    }
  }

  public static String getStringFromZonedDateTime(ZonedDateTime dateTime, DateTimeFormatter formatter)
  {
    return formatter.format(dateTime);
  }
}
