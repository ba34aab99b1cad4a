/*
 * Static string helpers shared across the app: entity escaping and its inverse, MD5 hashing to
 * lowercase hex, message trimming and tag stripping for previews, relative date formatting,
 * emptiness checks, hex dumps and e-mail normalisation. Date formatting keeps its calendars and a
 * Date in static fields, and formatTime and getFormatResource reset them on every call.
 * hexToString fills a shared four-byte buffer the same way. Every other method works only on its
 * arguments.
 */
package ru.ralnerel.reborn.util;

import android.content.Context;
import android.text.Html;
import android.text.format.DateFormat;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

import ru.ralnerel.mobile.R;
import ru.ralnerel.reborn.data.validation.EmailValidator;

public class StringUtils {

  /**
   * One day in milliseconds, and TIME_TWO_DAYS is twice that. Both bound the age delta in
   * getFormatResource.
   */
  private static long TIME_DAY = 24*60*60*1000;
  private static long TIME_TWO_DAYS = 2*24*60*60*1000;

  /**
   * Reused by getFormatResource, which sets each one before reading it: calendar holds the
   * formatted time, nowCalendar the current time, and yesterdayCalendar the current time minus one
   * day.
   */
  private static GregorianCalendar yesterdayCalendar = new GregorianCalendar();
  private static GregorianCalendar calendar = new GregorianCalendar();
  private static GregorianCalendar nowCalendar = new GregorianCalendar();
  private static Date now = new Date();
  /**
   * Scratch space for hexToString, overwritten on every call.
   */
  private static byte[] buffer = new byte[4];

  private StringUtils() {
    // utility class, no instances
  }

  /**
   * Escapes the &lt; &gt; &amp; &apos; and &quot; chars
   *
   * @param toEscape
   * @return result string
   */
  public static String escape(String toEscape) {
    StringBuffer buf = new StringBuffer(toEscape);
    boolean dirty = false;

    // bound grows by the length of each inserted entity, so the scan still reaches the end. The
    // inserted text holds no escapable char, so nothing is escaped twice. Example: "a<b" becomes
    // "a&lt;b" and bound goes from 3 to 6.
    for (int i = 0, bound = buf.length(); i < bound; i++) {
      switch (buf.charAt(i)) {
        case '<':
          buf.setCharAt(i, '&');
          buf.insert(i+1, "lt;");
          bound += 3;
          dirty = true;
          break;
        case '>':
          buf.setCharAt(i, '&');
          buf.insert(i+1, "gt;");
          bound += 3;
          dirty = true;
          break;
        // The char is already '&', so only the entity tail is inserted after it.
        case '&':
          buf.insert(i+1, "amp;");
          bound += 4;
          dirty = true;
          break;
        case '\'':
          buf.setCharAt(i, '&');
          buf.insert(i+1, "apos;");
          bound += 5;
          dirty = true;
          break;
        case '"':
          buf.setCharAt(i, '&');
          buf.insert(i+1, "quot;");
          bound += 5;
          dirty = true;
          break;
      }
    }
    // When nothing was escaped, the input object itself is returned rather than a new string.
    if (dirty) {
      return buf.toString();
    }
    return toEscape;
  }

  /**
   * Unescapes the &lt; &gt; &amp; &apos; and &quot; chars
   * to corresponding symbol
   *
   * @param toEscape
   * @return result string
   */
  public static String unescape(String toEscape) {
    /* it would be best to do this in place */
    toEscape = toEscape.replaceAll("&quot;", "\"");
    // replaceAll takes a regular expression, but none of these patterns holds a metacharacter, so
    // each one matches literally.
    toEscape = toEscape.replaceAll("&apos;" , "\'");
    toEscape = toEscape.replaceAll("&gt;"   , ">");
    toEscape = toEscape.replaceAll("&lt;"   , "<");
    // &amp; is decoded last, so "&amp;lt;" yields "&lt;" and not "<".
    toEscape = toEscape.replaceAll("&amp;"  , "&");
    return toEscape;
  }

  /**
   * Computes md5 hash from a byte array
   *
   * @param data
   */
  public static String md5(byte[] data) {
    // Each digest byte becomes two lowercase hex digits, so a 16-byte MD5 digest gives 32
    // characters.
    StringBuffer sbMd5Hash = new StringBuffer();

    byte[] array = md5Digest(data);

    for (int i = 0; i < array.length; ++i) {
      // The & 0xf masks drop sign extension. Byte 0xA3 gives high nibble 10 and low nibble 3,
      // appended as "a3".
      sbMd5Hash.append(Character.forDigit((array[i] >> 4) & 0xf, 16));
      sbMd5Hash.append(Character.forDigit(array[i] & 0xf, 16));
    }

    return sbMd5Hash.toString();
  }

  public static String md5(String data) {
    try {
      // UTF-8 is a charset every Java platform supports, so the catch exists only for the checked
      // exception.
      return md5(data.getBytes("UTF-8"));
    } catch (UnsupportedEncodingException e) {
      throw new RuntimeException("Cannot calculate md5 hash", e);
    }
  }

  public static byte[] md5Digest(byte[] data) {
    try {
      // Any failure, including a missing algorithm, is rethrown unchecked, so callers never
      // receive a null digest.
      MessageDigest m = MessageDigest.getInstance("MD5");
      m.update(data);
      return m.digest();
    } catch (Exception e) {
      throw new RuntimeException("Cannot calculate md5 hash", e);
    }
  }

  public static byte[] md5Digest(String data) {
    try {
      return md5Digest(data.getBytes("UTF-8"));
    } catch (UnsupportedEncodingException e) {
      throw new RuntimeException("Cannot calculate md5 hash", e);
    }
  }

  public static boolean compare(String string1, String string2) {
    // Null-safe equality: two nulls are equal, and a null never equals a non-null.
    return string1 == null ? string2 == null : string1.equals(string2);
  }

  public static String truncate(String msg) {
    // Keeps only the text before the first newline. A string without a newline is returned as is.
    int i = msg.indexOf('\n');
    if (i != -1) {
      return new String(msg.substring(0, i));
    } else {
      return msg;
    }
  }

  public static String getPreview(String msg) {
    String preview = msg.replace("\n", " ");

    // Newlines become spaces first. A preview of 140 or more chars is then cut to its first 139,
    // so 200 chars become 139.
    if (preview.length() >= 140) {
      preview = new String(preview.substring(0, 139));
    }
    return preview;
  }

  public static String eliminateHtmlTags(String htmlChatMessage) {
    StringBuilder sb = new StringBuilder(htmlChatMessage);

    boolean s = false;
    int start = -1;
    int end = -1;
    // Each pass removes the first '<' through the next '>' after it, so "a<b>c<d>" loses "<b>" and
    // then "<d>", giving "ac". The loop stops once no '<' is left or the first '<' has no '>'
    // after it. In that case any tags after an unclosed '<' stay in the text.
    do {
      start = sb.indexOf("<");
      end = -1;
      if (start >= 0) {
        end = sb.indexOf(">", start);
      }
      s = (end > start && start >= 0);

      if (s) {
        sb.delete(start, end + 1);
      }
    } while (s);

    return sb.toString();
  }

  /**
   * Formats the time with a mask chosen by how far it lies from now
   *
   * @param when
   * @param resources
   * @return formatted time
   */
  public static CharSequence formatTime(Date when, Context resources) {
    // Moves the shared Date to the current time, then picks a mask string resource by the age of
    // when and formats with it.
    now.setTime(System.currentTimeMillis());

    int resId = getFormatResource(when, now);
    String mask = resources.getString(resId);
    CharSequence formatted = DateFormat.format(mask, when);

    return formatted;
  }

  /**
   * Chooses the today, yesterday, this-year or far mask. Example: now is 10:00 on the 5th and when
   * is 23:00 on the 4th. The delta is 11 hours but the day of month differs, so the first test
   * fails. yesterdayCalendar is 10:00 on the 4th, its day matches, and the yesterday mask wins. A
   * future time (delta not positive) skips both tests.
   */
  private static int getFormatResource(Date when, Date now) {
    long nowTime = now.getTime();
    long oldTime = when.getTime();
    long delta = nowTime - oldTime;

    calendar.setTime(when);
    nowCalendar.setTime(now);
    yesterdayCalendar.setTimeInMillis(nowTime - TIME_DAY);

    int resId = R.string.rb_date_far_format;
    if (delta > 0 && delta < TIME_DAY && calendar.get(Calendar.DAY_OF_MONTH) == nowCalendar.get(Calendar.DAY_OF_MONTH)) {
      return R.string.rb_date_today_format;
    }
    if (delta >0 && delta < TIME_TWO_DAYS && calendar.get(Calendar.DAY_OF_MONTH) == yesterdayCalendar.get(Calendar.DAY_OF_MONTH)) {
      return R.string.rb_date_yesterday_format;
    }
    // Any other time in the current year, past or future, uses the near mask. Times in other years
    // fall through to the far mask.
    if (calendar.get(Calendar.YEAR) == nowCalendar.get(Calendar.YEAR)) {
      // near date
      return R.string.rb_date_near_format;
    }

    return resId;
  }

  /**
   * isZeroLength treats whitespace as content. isEmpty trims first, so "  " counts as empty only
   * in isEmpty.
   */
  public static final boolean isZeroLength(String string) {
    return string == null || string.length() == 0;
  }
  public static final boolean isEmpty(String string) {
    return string == null || string.trim().length() == 0;
  }

  /**
   * True when every argument is null or blank, and also when no argument is given.
   */
  public static final boolean isAllEmpty(String ... strings) {
    for (int i = 0; i < strings.length; i++) {
      if (!isEmpty(strings[i])) {
        return false;
      }
    }
    return true;
  }

  public static final String extractNumbers(String source) {
    if (source == null || source.length() == 0) {
      return "";
    }

    StringBuilder buf = new StringBuilder();
    for (int i = 0, len = source.length(); i < len; i++) {
      char c = source.charAt(i);
      // Character.isDigit accepts Unicode digits from any script, not only ASCII 0-9.
      if (Character.isDigit(c)) {
        buf.append(c);
      }
    }

    return buf.toString();
  }

  public static String escapeJavascript(String jsString) {
    // Backslashes are doubled first, so the backslashes added by the later replacements are not
    // doubled again. For example, a'b becomes a\'b and a/b becomes a\/b.
    String result = jsString;
    result = result.replace("\\", "\\\\");
    result = result.replace("\'", "\\\'");
    result = result.replace("\"", "\\\"");
    result = result.replace("/", "\\/");
    return result;
  }

  /**
   * @param hex 4-byte int
   * @return UCS-4 string representation
   */
   public static String hexToString(long hex) {
     // Writes the low four bytes of hex into buffer, most significant first, then decodes them as
     // one UCS-4 string. Bits above 32 are dropped. If the charset is unsupported, the stack trace
     // is printed and "" is returned.
     int i;
     Long l = hex;
     for (i = buffer.length - 1; i >= 0; i--) {
       buffer[i] = (byte)(l & 0xff);
       l >>>= 8;
     }
     String s = "";
     try {
       s = new String(buffer, "UCS-4");
     } catch (UnsupportedEncodingException e) {
       e.printStackTrace();
     }
     return s;
   }


   /**
    * Upper-case digit table shared by stringToHex and byteToHex.
    */
   final static char[] hexArray = { '0', '1', '2', '3', '4', '5', '6', '7','8', '9', 'A', 'B', 'C', 'D', 'E', 'F' };
   public static String stringToHex(String s) {
     try {
       byte[] data = s.getBytes("UCS-4");
       // Each byte takes three chars, two hex digits and a space, so a non-empty result ends with
       // a space.
       char[] hexChars = new char[data.length * 3];
       for ( int j = 0; j < data.length; j++ ) {
           int v = data[j] & 0xFF;
           hexChars[j * 3] = hexArray[v >>> 4];
           hexChars[j * 3 + 1] = hexArray[v & 0x0F];
           hexChars[j * 3 + 2] = ' ';
       }
       return new String(hexChars);
     } catch(UnsupportedEncodingException e) {
       e.printStackTrace();
     }
     return "";
   }


   public static String byteToHex(byte b) {
     char[] hexChars = new char[2];
     // Masking maps the signed byte to 0..255, so -1 gives "FF".
     int i = b & 0xFF;
     hexChars[0] = hexArray[i >>> 4];
     hexChars[1] = hexArray[i & 0x0F];
     return new String(hexChars);
   }

  public static String fixEmail(String email, String append) {
    // The address is trimmed and lower-cased with Locale.US, so the result does not depend on the
    // device locale. The suffix is appended only when the text fails REGEXP_RFC2822 but matches
    // FIRST_LINE. Otherwise the normalised text is returned unchanged.
    String preliminaryResult = email.trim().toLowerCase(Locale.US);

    StringBuilder resultBuilder = new StringBuilder(preliminaryResult);
    boolean correctEmail = EmailValidator.REGEXP_RFC2822.matcher(resultBuilder).matches();

    if (!correctEmail) {
      if (EmailValidator.FIRST_LINE.matcher(resultBuilder).matches()) {
        resultBuilder.append(append);
      }
    }

    return resultBuilder.toString();
  }

  public static String implode(String[] src, String separator, int maxCount) {
    // Takes at most maxCount items and puts the separator only between them: {"a","b","c"} with
    // "," and 2 gives "a,b". A maxCount of zero or less gives "".
    int toTake = Math.min(maxCount, src.length);

    StringBuilder imploder = new StringBuilder();

    for(int i = 0; i < toTake; i++) {
      imploder.append(src[i]);
      if (i != toTake-1) {
        imploder.append(separator);
      }
    }

    return imploder.toString();
  }


  public static String replaceHtmlSpecials(String source) {
    // Html.fromHtml runs only when the text contains both '&' and ';' anywhere, not necessarily as
    // one entity. Otherwise the input is returned untouched.
    if (source.contains("&")){
         if (source.contains(";")){
           return Html.fromHtml(source).toString();
         } else {
           return source;
         }
     }
     return source;
  }
}
