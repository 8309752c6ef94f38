/*
 * Static helpers used across the app. They look up names and pictures in the shared App.data
 * store, extract and format Twitter mentions, check and normalise strings, build random strings,
 * read system bar sizes, wrap API-level differences for text appearance and colors, and open a
 * social network's app or its web page. Lookups give "", an empty Assignable or an array of nulls
 * instead of null when an id is unknown. Several lookups fall back from the user or team store to
 * the channel's assignable lookups.
 */
package dk.melvono.falconengage.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Patterns;
import android.util.TypedValue;
import android.widget.TextView;

import com.twitter.Extractor;

import de.greenrobot.event.EventBus;

import dk.melvono.falconcore.auth.AuthenticationUtils;
import dk.melvono.falconcore.auth.RemoveAccountCallback;
import dk.melvono.falconcore.models.Assignable;
import dk.melvono.falconcore.models.Channel;
import dk.melvono.falconcore.models.Lookup;
import dk.melvono.falconcore.models.Team;
import dk.melvono.falconcore.models.User;
import dk.melvono.falconcore.utils.FSLog;
import dk.melvono.falconengage.App;
import dk.melvono.falconengage.events.OnLoggedOutEvent;
import dk.melvono.falconengage.models.EngageItem;
import dk.melvono.falconengage.ui.activities.LauncherActivity;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Utils {

	/**
	 * NFD splits an accented letter into its base letter plus combining marks, and this pattern
	 * matches runs of those marks, so "é" becomes "e" once they are replaced.
	 */
	private static final Pattern ACCENTS_PATTERN = Pattern.compile("\\p{InCombiningDiacriticalMarks}+");

	/**
	 * OnLoggedOutEvent is posted, and the sign-in opened, only when removal succeeds. A failed
	 * removal, or having no account to remove, does neither.
	 */
	public static void logout(Activity activity) {
		AuthenticationUtils.removeAccountInformation(activity, new RemoveAccountCallback() {
			@Override public void onAccountRemoved() {
				EventBus.getDefault().post(new OnLoggedOutEvent());
				// Back to sign-in, as after every other logout
				Intent intent = new Intent(activity, LauncherActivity.class);
				// CLEAR_TOP closes the activities above an existing LauncherActivity in the task
				// instead of stacking a new one, and finish() also removes the calling activity.
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				activity.startActivity(intent);
				activity.finish();
			}

			@Override public void onAccountRemoveFailed() {

			}

			@Override public void onNoAccountsToRemove() {

			}
		});
	}

	/**
	 * An id not found in App.data gives "", not null, as do the two name lookups below.
	 */
	public static String findChannelNameFromId(String channelId) {
		Channel localChannel = App.data.getChannel(channelId);
		if (localChannel != null)
			return localChannel.getName();
		return "";
	}

	public static String findUserNameFromId(String userId) {
		User localUser = App.data.getUser(userId);
		if (localUser != null)
			return localUser.getName();
		return "";
	}

	public static String findTeamNameFromId(String teamId) {
		Team localTeam = App.data.getTeam(teamId);
		if (localTeam != null)
			return localTeam.getName();
		return "";
	}

	/**
	 * An unknown channel gives an Assignable with empty team and user arrays, so callers can loop
	 * over getTeams() and getUsers() without hitting null.
	 */
	public static Assignable findAssignableFromChannelId(String channelId) {
		Channel channel = App.data.getChannel(channelId);
		if(channel != null)
			return channel.getAssignable();
		else {
			Assignable toReturn = new Assignable();
			toReturn.setTeams(new Lookup[0]);
			toReturn.setUsers(new Lookup[0]);
			return toReturn;
		}
	}

	/**
	 * The result is {profile picture, getFbId value}. An unknown user gives a two-element array of
	 * nulls, so callers can index 0 and 1 but must handle null entries.
	 */
	public static String[] findImageResourcesFromId(String userId) {
		User localUser = App.data.getUser(userId);
		if (localUser != null) {
			return new String[]{localUser.getProfilePicture(), localUser.getFbId()};
		}
		return new String[2];
	}

	// Get the name of an assigned user. Will look for that name in the channel data if it can't be found in the user data.
	public static String findUserNameFromIdAndChannel(String userId, String channelId) {
		String toReturn = "";

		// A null userId returns "" without any lookup.
		if(userId != null) {
			User localUser = App.data.getUser(userId);
			if(localUser != null)
				toReturn = localUser.getName();
			else {
				// The channel fallback runs only when the user store has no such id. If the
				// channel is unknown too, or no lookup matches, the result stays "".
				Channel channel = App.data.getChannel(channelId);
				if(channel != null) {
					Lookup[] users = channel.getAssignable().getUsers();
					for(Lookup user : users)
						if(userId.equals(user.getKey()) || userId.equals(user.getUuid())) { // The id may match either the lookup's key or its UUID.
							return user.getValue();
						}
				}
			}
		}
		return toReturn;
	}

	/**
	 * Only the lookup keys are compared here, not the UUIDs. An unknown channel or key gives "".
	 */
	public static String findUserUuidFromIdAndChannel(String key, String channelId) {
		Channel channel = App.data.getChannel(channelId);
		if(channel != null) {
			for(Lookup lookup : channel.getAssignable().getUsers()) {
				if(lookup.getKey().equals(key))
					return lookup.getUuid();
			}
		}
		return "";
	}

	public static String findTeamNameFromIdAndChannel(String teamId, String channelId) {
		String toReturn = "";
		Team localTeam = App.data.getTeam(teamId);

		if(localTeam != null) {
			toReturn = localTeam.getName();
		} else {
			Channel channel = App.data.getChannel(channelId);
			if(channel != null) {
				Lookup[] teams = channel.getAssignable().getTeams();

				// The loop stops at the first match because toReturn is no longer "". A match
				// whose value is "" lets the search go on.
				for(int i = 0; i < teams.length && toReturn.equals(""); i++) {
					if(teams[i].getKey().equals(teamId))
						toReturn = teams[i].getValue();
				}
			}
		}
		return toReturn;
	}

	/**
	 * Null and empty input return false before matching, and matches() requires the whole string
	 * to be a URL.
	 */
	public static boolean isValidURL(String url) {
		return !TextUtils.isEmpty(url) && android.util.Patterns.WEB_URL.matcher(url).matches();
	}

	public static boolean isValidEmail(String email) {
		return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
	}

	/**
	 * The lookbehind takes the characters after "watch?v=", "/videos/" or "embed/" up to the next
	 * '#', '&' or '?', so ".../watch?v=abc123&t=10" gives "abc123". Null is returned when no
	 * marker is found.
	 */
	public static String returnYoutubeIdFromURL(String URL) {
		String id_youtube=null;
		String regex = "(?<=watch\\?v=|/videos/|embed\\/)[^#\\&\\?]*";
		Pattern compiledPattern = Pattern.compile(regex);
		Matcher matcher = compiledPattern.matcher(URL);

		if(matcher.find()){
			id_youtube = matcher.group();
		}
		return id_youtube;
	}

	/**
	 * Builds the handles for a reply. Message mentions [a, b], sender s and retweet handle b give
	 * [b, s, a, b], which deduplicates to [b, s, a] before the channel's own profile name is
	 * removed.
	 */
	public static ArrayList<String> extractTwitterMentionsFromTweet(EngageItem item) {
		List<String> mentions = new Extractor().extractMentionedScreennames(item.getMessage());
		mentions.add(0, item.getSender().getHandle());

		// getRetweet() is a Boolean, so it is checked for null before it is unboxed.
		if(item.getTwitter().getRetweet() != null && item.getTwitter().getRetweet() &&
				!TextUtils.isEmpty(item.getTwitter().getRetweetUserHandle()))
			mentions.add(0, item.getTwitter().getRetweetUserHandle()); // Put the original tweeter first.

		LinkedHashSet<String> uniqueMentions = new LinkedHashSet<>(mentions); // Filter out duplicates while keeping the order.

		Channel channel = App.data.getChannel(item.getChannelId());
		// Remove the channel's handle if possible.
		if(channel != null && channel.getProfileName() != null)
			uniqueMentions.remove(channel.getProfileName());

		// Transform the LinkedHashSet into an ArrayList.
		ArrayList<String> toReturn = new ArrayList<>();

		for (String str : uniqueMentions)
			toReturn.add(str);

		return toReturn;
	}

	public static String formattedTwitterMentionsFromArray(ArrayList<String> arrayList) {
		String toReturn = "";

		for (int i = 0; i < arrayList.size(); i++) {
			toReturn = toReturn.concat("@").concat(arrayList.get(i)).concat(" ");
		}
		return toReturn;
	}

	// Returns true if 'source' contains 'target' while ignoring accents and letter case (case-insensitive means lower and upper case of the same letter is ignored).
	public static boolean containsIgnoreCaseAndAccents(String source, String target) {
		source = Utils.removeAccents(source).toLowerCase();
		target = Utils.removeAccents(target).toLowerCase();

		return source.contains(target);
	}

	public static String removeAccents(String str) {
		return ACCENTS_PATTERN.matcher(Normalizer.normalize(str, Normalizer.Form.NFD)).replaceAll("");
	}

	/**
	 * The range is inclusive: nextInt returns 0 to max-min, which is then shifted by min. With min
	 * 5 and max 42 the result runs from "005" to "042". max must not be below min, or the bound is
	 * not positive and nextInt throws.
	 */
	public static String randIntToString(int min, int max) {
		Random rand = new Random();
		int randInt = rand.nextInt((max - min) + 1) + min;

		return String.format("%03d", randInt);
	}

	public static String randomString(int size) {
		String alphabet = "abcdefghijklmnopqrstuvwxyz0123456789_";
		String toReturn = "";
		for (int i = 0; i < size; i++) {
			// The alphabet has 37 characters. Math.random()*37 lies in [0, 37), so its floor picks
			// indexes 0 to 36 evenly.
			double index = Math.random() * 37;
			toReturn += alphabet.substring((int) Math.floor(index), (int) Math.floor(index) + 1);
		}
		return toReturn;
	}

	public static int getActionBarHeight(Context context) {
		final TypedValue tv = new TypedValue();
		// Returns 0 when the theme does not define actionBarSize.
		if (context.getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
			return TypedValue.complexToDimensionPixelSize(tv.data, context.getResources().getDisplayMetrics());
		}
		return 0;
	}

	public static int getStatusBarHeight(Context context) {
		if (context != null) {
			final Resources res = context.getResources();
			// The framework dimension is looked up by name. An id of 0 means the resource is
			// absent, and 0 is then returned.
			int resourceId = res.getIdentifier("status_bar_height", "dimen", "android");

			if (resourceId > 0) {
				return res.getDimensionPixelSize(resourceId);
			}
		}

		return 0;
	}

	public static int getNavigationBarHeight(Context context) {
		if (context != null) {
			final Resources res = context.getResources();
			// The resource name depends on orientation. A null context or an absent resource gives
			// 0.
			int resourceId = res.getIdentifier(res.getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT
					? "navigation_bar_height"
					: "navigation_bar_height_landscape", "dimen", "android"
			);
			if (resourceId > 0) {
				return res.getDimensionPixelSize(resourceId);
			}
		}
		return 0;
	}

	// Takes two String ArrayLists and returns true when they contain the same elements.
	// The order of the String ArrayLists doesn't matter.
	public static boolean compareStringArrays(ArrayList<String> array1, ArrayList<String> array2) {
		return compareStringArrays(array1.toArray(new String[array1.size()]), array2.toArray(new String[array2.size()]));
	}

	public static boolean compareStringArrays(String[] array1, String[] array2) {
		// The comparison uses sets, so repeats are ignored: ["a", "a", "b"] equals ["b", "a"].
		Set<String> stringSet1 = new HashSet<>(Arrays.asList(array1));
		Set<String> stringSet2 = new HashSet<>(Arrays.asList(array2));
		return stringSet1.equals(stringSet2);
	}

	@SuppressWarnings("deprecation")
	public static void setTextAppearance(TextView view, int resId) {
		// setTextAppearance(int) exists from API 23 (M). Older versions need the Context overload,
		// which gets the app context here.
		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
			view.setTextAppearance(resId);
		else
			view.setTextAppearance(App.getAppContext(), resId);
	}

	public static int getColor(int resourceId) {
		Resources resources = App.getAppContext().getResources();
		// From M on, getColor takes a theme, and null resolves the color without one.
		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
			return resources.getColor(resourceId, null);
		else
			return resources.getColor(resourceId);
	}

	public static String quoteString(String string) {
		// Only surrounding quotes are added, so say becomes "say" and inner characters are left as
		// they are.
		return "\"".concat(string).concat("\"");
	}

	/**
	 * getPackageInfo throws when the app is not installed, and so does startActivity when nothing
	 * handles appUrl. Either case, and a missing package or appUrl, falls back to webUrl, which is
	 * started only if some activity resolves it.
	 */
	public static void startExternalActivity(Context context, String packageName, String appUrl, String webUrl) {
		// Without a web fallback nothing is opened, even if the app link would work.
		if (TextUtils.isEmpty(webUrl))
			return;

		FSLog.v("EngageItemUtils", packageName + " " + appUrl + " " + webUrl);
		try {
			// Throwing here sends a missing app link down the same web fallback as the failures
			// below.
			if (TextUtils.isEmpty(packageName) || TextUtils.isEmpty(appUrl))
				throw new IllegalArgumentException("No app link");
			// The call is made only for its exception: it throws NameNotFoundException when the
			// package is not installed.
			context.getPackageManager().getPackageInfo(packageName, 0);
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(appUrl));
			intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			context.startActivity(intent);
		} catch (Exception e) {
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(webUrl));
			if (intent.resolveActivity(context.getPackageManager()) != null) {
				context.startActivity(intent);
			}
		}
	}

	/**
	 * Returns null for networks with no listed app. startExternalActivity then opens the web URL.
	 */
	public static String getAppPackageFromNetwork(Constants.NetworkType network) {
		// Networks without a case, such as any added later, return null.
		switch (network) {
			case FACEBOOK:
				return "com.facebook.katana";
			case TWITTER:
				return "com.twitter.android";
			case INSTAGRAM:
				return "com.instagram.android";
			case GOOGLEPLUS:
				return "com.google.android.apps.plus";
			case YOUTUBE:
				return "com.google.android.youtube";
			default:
				return null;
		}
	}
}
