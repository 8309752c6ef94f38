/*
 * Stateless static helpers that build media and profile URLs, probe reachability, pull URLs from
 * text, check email syntax, convert units and show a two-button dialog. Others format the time
 * zone offset and day suffixes, and read network and package state through BaseApp's application
 * context.
 */
package dk.melvono.falconcore.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.DisplayMetrics;

import dk.melvono.falconcore.base.BaseApp;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.joda.time.DateTime;

public class Utils {

	// _______________ Stringutils _______________

	public static String getYoutubeVideoURLFromID(String videoID) {
		// Plain concatenation: videoID is not URL-encoded, so callers must pass a bare ID.
		return "http://www.youtube.com/watch?v=" + videoID;
	}

	public static String getYoutubeThumbnailURLFromID(String videoID) {
		return "http://img.youtube.com/vi/" + videoID + "/0.jpg";
	}

	public static String getTumblrChannelImage(String blogName) {
		return "https://api.tumblr.com/v2/blog/" + blogName  + ".tumblr.com/avatar/64";
	}

	public static String getProfilePictureURLFromFacebookID(String userID, int widthPx, int heightPx) {
		return "https://graph.facebook.com/" + userID + "/picture?width=" + widthPx + "&height=" + heightPx + "&type=square";
	}

	public static String getProfilePictureURLFacebookChannel(String channelID, String userId) {
		return String.format("%s/v1/channels/%s/facebookprofile/%s/picture?type=small", BaseApp.getBaseURL(), channelID, userId);
	}

	/**
	 * Sends a HEAD request and counts status 200–399 as reachable; timeout is in milliseconds and
	 * bounds both connecting and reading, and any IOException, timeouts included, yields false.
	 */
	public static boolean ping(String URL, int timeout) {
		// Only the first occurrence of "https" in the string is replaced with "http".
		String alteredURL = URL.replaceFirst("https", "http"); // double check URL protocoll are compatible

		boolean reachable = false;
		try {
			// Open a new connection and notify timeouts
            URL url = new URL(alteredURL);
            HttpURLConnection urlc = (HttpURLConnection) url.openConnection();
            urlc.setConnectTimeout(timeout);
            urlc.setReadTimeout(timeout);
            urlc.setRequestMethod("HEAD");
            int responseCode = urlc.getResponseCode();
            if ((200 <= responseCode) && (responseCode <= 399)) {
				reachable = true;
            }
        } catch (IOException e) {
            reachable = false;
        }
        return reachable;
    }
	
	/**
	 * Collects every match but returns only the first one, or "" when the text holds none.
	 */
	public static String getFirstURLFromString(String text) {
		final String URL_REGEX = "(([-A-Za-z0-9]*[-A-Za-z0-9][.]|//|https://|http://|www[.])[-A-Za-z0-9+&amp;@#/%?=~_()|!:,.;]*[-A-Za-z0-9+&amp;@#/%=~_()|])";
		
		ArrayList<String> matchesList = new ArrayList<String>();
		final Pattern pattern = Pattern.compile(URL_REGEX);
	    final Matcher matcher = pattern.matcher(text);
	    while (matcher.find()) {
	    	matchesList.add(matcher.group());
	    }
	    
	    String url = "";
	    if (matchesList.size() > 0) {
	    	url = matchesList.get(0);
	    }
	    
	    return url;
	}

	public static float convertDpToPixel(float dp, Context context){
		Resources resources = context.getResources();
		DisplayMetrics metrics = resources.getDisplayMetrics();
		// Scales by densityDpi/160: at 480 dpi the factor is 3, so 10 dp gives 30 px.
		return dp * (metrics.densityDpi / 160f);
	}
	
	public static boolean isValidEmailAddress(String email) {
		String ePattern = "^[a-zA-Z0-9_.+-]+@[a-zA-Z0-9-]+\\.[a-zA-Z0-9-.]+$";
		java.util.regex.Pattern p = java.util.regex.Pattern.compile(ePattern);
		java.util.regex.Matcher m = p.matcher(email);
		return m.matches();
	}

    /**
     * agreeListener goes on the positive button and closeListener on the negative one; because the
     * dialog is cancelable, the back key dismisses it without calling either listener.
     */
    public static void showAlertDialog(String title, String message, String btnCloseText, String btnAgreeText, Context ctx, final DialogInterface.OnClickListener closeListener, final DialogInterface.OnClickListener agreeListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
        builder.setTitle(title);
        builder.setMessage(message)
                .setCancelable(true)
                .setPositiveButton(btnAgreeText, agreeListener)
                .setNegativeButton(btnCloseText, closeListener);
        AlertDialog alert = builder.create();
        alert.show();
    }

	// _______________ Time and dates _______________
	
	/*
	 * Returns the current daylight savings time offset from UTC, in the following format: '+01:00' / '-01:00'
	 */
	public static String getCurrentTimezoneHourOffset() {
		TimeZone tz = TimeZone.getDefault();
		// The offset is taken at the current instant, so it includes daylight saving time when
		// that is in effect.
		int offset = tz.getOffset(GregorianCalendar.getInstance(tz).getTimeInMillis());
		String hoursString = String.format("%02d", Math.abs((offset / 60000) / 60)); // as in ((offset / 1000) / 60) / 60
		String minutesString = String.format("%02d", Math.abs(((offset / 60000) % 60))); // as in ((offset / 1000) / 60) % 60
		// Worked example: an offset of 19800000 ms gives 330 minutes, hence "05" and "30" and
		// "+05:30"; -12600000 ms gives -210 minutes, the absolute values give "03" and "30", and
		// the sign gives "-03:30".
		return (offset >= 0? "+" : "-") + hoursString + ":" + minutesString;
	}
	
	/*
	 * Returns true if network connection is available
	 */
	public static boolean isNetworkAvailable() {
		ConnectivityManager cm = (ConnectivityManager) BaseApp.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = cm.getActiveNetworkInfo();
		// Also true while the connection is still being set up, so the network may not be usable
		// yet.
		return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
	}

	/**
	 * "hELLO" becomes "Hello", using default-locale case mapping; null and "" both return "".
	 */
	public static String getCaptializedStringFromText(String str) {
		if (str != null && str.length() > 0) {
			return String.valueOf(str.charAt(0)).toUpperCase() + str.subSequence(1, str.length()).toString().toLowerCase();
		} else {
			return str == null ? "" : str;
		}
	}

	/**
	 * Returns null if the package lookup fails, so callers must check for null.
	 */
	public static PackageInfo getPackageInfo() {
		PackageInfo pInfo = null;

		try {
			pInfo = BaseApp.getAppContext().getPackageManager().getPackageInfo(BaseApp.getAppContext().getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return pInfo;
	}

	/**
	 * Joda parses the string as ISO and places it in the default time zone, so the result is 0–23
	 * in local time; a null date returns 0, which cannot be told apart from midnight.
	 */
	public static int getHourOfDayFromStringDate(String date) {
		DateTime dateTime = null;
		if(date != null) {
			dateTime = new DateTime(date);
		}

		if(dateTime != null)
			return Integer.parseInt(dateTime.toString("HH"));
		else
			return 0;
	}

	/**
	 * 11, 12 and 13 fall through to "th", and so does any number outside 1–31.
	 */
	public static String getDateSuffix(int date) {
		switch (date) {
			case 1:
			case 21:
			case 31:
				return "st";
			case 2:
			case 22:
				return "nd";
			case 3:
			case 23:
				return "rd";
			default:
				return "th";
		}
	}
}
