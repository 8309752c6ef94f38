/*
 * Holds process-wide state in static fields, so any code can reach the application context, cached
 * typefaces, the authentication network, a debug flag and the base URL without a reference to the
 * Application. onCreate fills the context and the typeface cache, so getAppContext and getTypeface
 * depend on it having run. The authentication network stays null until its setter is called, the
 * debug flag stays false, and the base URL is fetched lazily on first request.
 */
package dk.melvono.falconcore.base;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;

import androidx.multidex.MultiDexApplication;

import dk.melvono.falconcore.R;
import dk.melvono.falconcore.auth.AuthenticationNetwork;
import dk.melvono.falconcore.managers.typeface.TypefaceCache;
import dk.melvono.falconcore.network.CoreNetwork;

public class BaseApp extends MultiDexApplication {
    private static Context mContext;
    private static AuthenticationNetwork mAuthenticationNetwork;
    private static TypefaceCache sTypefaceCache;
    private static boolean DEBUG;
    private static String BASE_URL;

    /**
     * Font resource ids meant to be passed to getTypeface, which loads and caches the matching
     * Typeface.
     */
    public static final int TYPEFACE_FUTURA_STD_MEDIUM = R.font.futura_std_medium;
    public static final int TYPEFACE_FUTURA_STD_BOLD = R.font.futura_std_bold;
    public static final int TYPEFACE_OPENSANS_REGULAR = R.font.opensans_regular;
    public static final int TYPEFACE_OPENSANS_ITALIC = R.font.opensans_italic;
    public static final int TYPEFACE_OPENSANS_LIGHT = R.font.opensans_light;
    public static final int TYPEFACE_OPENSANS_LIGHT_ITALIC = R.font.opensans_light_italic;
    public static final int TYPEFACE_OPENSANS_SEMI_BOLD = R.font.opensans_semibold;
    public static final int TYPEFACE_OPENSANS_SEMI_BOLD_ITALIC = R.font.opensans_semibold_italic;
    public static final int TYPEFACE_OPENSANS_BOLD = R.font.opensans_bold;
    public static final int TYPEFACE_OPENSANS_BOLD_ITALIC = R.font.opensans_bold_italic;
    public static final int TYPEFACE_OPENSANS_EXTRA_BOLD = R.font.opensans_extrabold;
    public static final int TYPEFACE_OPENSANS_EXTRA_BOLD_ITALIC = R.font.opensans_extrabold_italic;

    @Override
    public void onCreate() {
        super.onCreate();
        // The application context is kept here and also feeds the TypefaceCache created next.
        mContext = getApplicationContext();
        sTypefaceCache = new TypefaceCache(mContext);
    }

    public static Context getAppContext() {
        return mContext;
    }

    public static Typeface getTypeface(final int id) {
        // Throws NullPointerException if called before onCreate, because sTypefaceCache is still
        // null then.
        return sTypefaceCache.get(id);
    }

    public static AuthenticationNetwork getAuthenticatorNetworkInterface() {
        return mAuthenticationNetwork;
    }

    public static void setAuthenticationNetwork(AuthenticationNetwork pAuthenticationNetwork) {
        BaseApp.mAuthenticationNetwork = pAuthenticationNetwork;
    }

    public static String getBaseURL() {
        // isEmpty treats null and "" alike, so the URL is fetched from CoreNetwork on first use,
        // and again on every call for as long as that fetch yields an empty value.
        if (TextUtils.isEmpty(BASE_URL)) {
            BASE_URL = CoreNetwork.getBaseURL();
        }

        return BASE_URL;
    }

    public static boolean isDebug() {
        return DEBUG;
    }

    public static void setDebug(boolean pDebug) {
        DEBUG = pDebug;
    }
}
