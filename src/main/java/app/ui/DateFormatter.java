/*
 * Converts between database timestamp text in "yyyy-MM-dd HH:mm:ss" layout and the date and time
 * strings shown to users. The display methods slice fixed character positions, so they rely on
 * that exact layout.
 */
package app.ui;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateFormatter {

  /**
   * Takes the day from characters 8–9, the month from 5–6 and the year from 0–3, then drops one
   * leading zero from the day and the month, giving d/m/yyyy.
   */
  public static String toDisplayDate(String dbDateTime) {
    String[] dateParts = new String[3];
    dateParts[0] = dbDateTime.substring(8, 10);
    dateParts[1] = dbDateTime.substring(5, 7);
    dateParts[2] = dbDateTime.substring(0, 4);
    dateParts[0] = stripLeadingZero(dateParts[0]);
    dateParts[1] = stripLeadingZero(dateParts[1]);
    return dateParts[0] + "/" + dateParts[1] + "/" + dateParts[2];
  }

  public static String stripLeadingZero(String str) {
    if (str.charAt(0) == '0')
      return str.substring(1);
    return str;
  }

  public static String toDisplayTime(String dbDateTime) {
    String timePart = dbDateTime.substring(11, 16);

    String ap = "a.m.";
    // Only the hour chooses a.m. or p.m., and the 24-hour digits are kept, so "09:30" becomes
    // "9:30 a.m." and "14:15" stays "14:15 p.m.".
    int hour = Integer.parseInt(timePart.substring(0, 2));
    if (hour >= 12)
      ap = "p.m.";

    String ret = timePart + " " + ap;
    ret = stripLeadingZero(ret);
    return ret;
  }

  public static long parseDateTime(String dbDateTime) {
    String dbFormat = "yyyy-MM-dd HH:mm:ss";
    DateFormat formatter = new SimpleDateFormat(dbFormat);
    long ret;
    try {
      ret = formatter.parse(dbDateTime).getTime();
    } catch (ParseException ignored) {
      // Unparsable text yields 0, an instant that DeadlineColors treats as already past.
      ret = 0;
    }
    return ret;
  }

  public static String toDbDateTime(String userDate, String userTime) {
    // Expects year/month/day order: parts 1 and 2 are zero-padded and part 0 is used as is. Only
    // the hour is padded, and the seconds are fixed at ":00".
    String[] dateParts = userDate.split("/");
    if (dateParts[2].length() == 1)
      dateParts[2] = "0" + dateParts[2];

    if (dateParts[1].length() == 1)
      dateParts[1] = "0" + dateParts[1];

    String[] timeParts = userTime.split(":");
    if (timeParts[0].length() == 1)
      timeParts[0] = "0" + timeParts[0];

    String dbDateTime = dateParts[0] + "-" + dateParts[1] + "-" + dateParts[2] + " "
        + timeParts[0] + ":" + timeParts[1] + ":00";
    return dbDateTime;
  }

  public static String toLocaleDate(String dateStr) {
    String ret = dateStr;
    SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
    Date date = new Date();
    try {
      date = sdf.parse(dateStr);
      ret = date.toLocaleString();
      if (ret.contains("/"))
        ret = ret.split(" ")[0];
      else ret = ret.substring(0, 12);
      ret = ret.trim();
    } catch (Exception ex) {
      // ignore
    }

    return ret;
  }
}
