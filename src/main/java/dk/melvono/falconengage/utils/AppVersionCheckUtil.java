package dk.melvono.falconengage.utils;

import android.os.AsyncTask;

import dk.melvono.falconcore.network.CoreNetwork;
import dk.melvono.falconengage.App;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * Compares the installed versionName with the version read from the app's Play Store page.
 */
public class AppVersionCheckUtil {

    /** The store page of a package, read through the STORE_URL_KEY setting. */
    public static String getStorePageURL(String packageName) {
        return CoreNetwork.getServerURL("STORE_URL_KEY", "https://play.google.com/store/apps/details?id=") + packageName;
    }

    public interface VersionCheckListener {
        /**
         * Triggered if the installed version is same than latest
         */
        void onAppIsUpdated();

        /**
         * Triggered if the installed version is not same than latest
         */
        void onAppNeedsUpdate();
    }

    /**
     * Should App update check
     * @param listener The callback interface between the API and the App called
     */
    public static void shouldAppUpdate(final VersionCheckListener listener) {
        // Runs on AsyncTask's serial executor, so both listener callbacks arrive on a background
        // thread, never the main thread.
        AsyncTask.execute(new Runnable() {
            public void run() {
                String packageName = App.getAppContext().getPackageName();
                try {
                    //Get installed app version
                    String currentVersion = App.getAppContext().getPackageManager()
                            .getPackageInfo(packageName, 0).versionName;
                    //Connect to Google Play to fetch latest app version
                    Document doc = Jsoup
                            .connect(getStorePageURL(packageName) + "&hl=en")
                            .timeout(30000)
                            .userAgent("Mozilla/5.0 (Windows; U; WindowsNT 5.1; en-US; rv1.8.1.6) Gecko/20070725 Firefox/2.0.0.6")
                            .referrer("http://www.google.com")
                            .get();
                    String latestVersion = null;
                    if (doc != null) {
                        // Takes the text of the elements that share a parent with any element
                        // whose own text contains "Current Version". The last sibling visited
                        // wins.
                        for (Element eachElement : doc.getElementsContainingOwnText("Current Version")) {
                            if (eachElement.siblingElements() != null) {
                                Elements siblingElements = eachElement.siblingElements();
                                for (Element sElement : siblingElements) {
                                    latestVersion = sElement.text();
                                }
                            }
                        }
                    }
                    if (value(currentVersion) < value(latestVersion)) {
                        listener.onAppNeedsUpdate();
                    } else {
                        listener.onAppIsUpdated();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any failure reports the app as up to date, so an error never prompts an
                    // update.
                    listener.onAppIsUpdated();
                }
            }
        });
    }

    /**
     * Build integer val based on version string
     * @param version String app version
     * @return Integer app version
     */
    private static long value(String version) {
        // Only major and minor count. "2.13.4" gives 2*100+13 = 213. A version without a dot
        // throws here, and the caller's catch turns that into onAppIsUpdated.
        String[] verSplit = version.trim().split("\\.");
        return Long.valueOf(verSplit[0])*100+Long.valueOf(verSplit[1]);
    }
}
