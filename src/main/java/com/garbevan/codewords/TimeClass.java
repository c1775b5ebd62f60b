/*
 * Turns server timestamps into elapsed seconds or short Russian "ago" labels. Both public methods
 * normalize an ISO-style string by replacing T with a space and removing Z. They then parse it
 * with millisecond precision and subtract it from the current UTC time.
 */
package com.garbevan.codewords;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class TimeClass {

    static final String DATEFORMAT = "yyyy-MM-dd HH:mm:ss";
    public static long GetNotifyDelta(String timeString){
        if (timeString == null)
            return 0;

        // After normalization the string must match yyyy-MM-dd HH:mm:ss.SSS exactly. A string
        // without milliseconds fails to parse and yields 0.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
        if (timeString.contains("T"))
            timeString = timeString.replace('T', ' ');
        if (timeString.contains("Z"))
            timeString = timeString.replace("Z", "");
        Date date = null;
        try {
            date = formatter.parse(timeString);
        } catch (ParseException e) {
            return  0;
        }
        // The current UTC time is formatted and reparsed in the default time zone, the same zone
        // used to parse timeString. The offset therefore cancels, and the difference is right for
        // UTC input. Milliseconds of the current time are dropped.
        Date utcNow = GetUTCdatetimeAsDate();
        return (utcNow.getTime() - date.getTime()) / 1000;
    }



    public static String GetDate(String timeString){
        if (timeString == null)
            return null;

        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
        if (timeString.contains("T"))
            timeString = timeString.replace('T', ' ');
        if (timeString.contains("Z"))
            timeString = timeString.replace("Z", "");
        Date date = null;
        try {
            date = formatter.parse(timeString);
        } catch (ParseException e) {
            return  "";
        }

        Date utcNow = GetUTCdatetimeAsDate();
        long delta = (utcNow.getTime() - date.getTime()) / 1000;

        // A timestamp in the future is clamped to 0 seconds.
        if (delta < 0)
            delta = 0;
        // Example: a delta of 7500 seconds is over an hour but under a day, so the result is
        // 7500/3600 = 2 hours, since integer division rounds down.
        if (delta < 60){
            return delta + " сек. назад";
        }
        if (delta < 60 * 60){
            return (delta/60) + " мин. назад";
        }
        if (delta < 24 * 60 * 60){
            return (delta/60/60) + " ч. назад";
        }
        return (delta/60/60/24) + " дн. назад";
    }


    private static Date GetUTCdatetimeAsDate()
    {
        return StringDateToDate(GetUTCdatetimeAsString());

    }
    private static String GetUTCdatetimeAsString()
    {
        final SimpleDateFormat sdf = new SimpleDateFormat(DATEFORMAT);
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        return sdf.format(new Date());
    }

    /**
     * Returns null when parsing fails.
     */
    private static Date StringDateToDate(String StrDate)
    {
        Date dateToReturn = null;
        SimpleDateFormat dateFormat = new SimpleDateFormat(DATEFORMAT);

        try
        {
            dateToReturn = dateFormat.parse(StrDate);
        }
        catch (ParseException e)
        {
            e.printStackTrace();
        }

        return dateToReturn;
    }
}
