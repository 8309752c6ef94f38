/*
 * Builds Retrofit REST adapters backed by an OkHttp client and resolves the server address they
 * point at. The short buildRestAdapter creates a default Gson converter and hands off to the full
 * form. The full form fixes timeouts, protocol and interceptors, and picks a log level from
 * BaseApp.isDebug. getBaseURL reads the server address from the app's shared preferences and falls
 * back to BASE_URL. getSimpleMobileHeaders supplies an interceptor that stamps a Content-Type on
 * each request.
 */
package dk.melvono.falconcore.network;

import android.content.Context;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.squareup.okhttp.Interceptor;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Protocol;

import dk.melvono.falconcore.base.BaseApp;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import retrofit.RequestInterceptor;
import retrofit.RestAdapter;
import retrofit.client.OkClient;
import retrofit.converter.Converter;
import retrofit.converter.GsonConverter;

public class CoreNetwork {
    /**
     * Default server address, returned by getBaseURL when no value is stored under BASE_URL_KEY.
     */
    public static final String BASE_URL = "https://app.service.example";
    public static final String VERSION_INFO_BASE_URL = "https://cdn.service.example";

  /**
   * Preference key whose stored value, when present, replaces BASE_URL.
   */
  protected static final String BASE_URL_KEY = "BASE_URL_KEY";
  protected static final String COOKIE_KEY = "Cookie";
  protected static final String SESSION_COOKIE = "FalconSession=";
  protected static final String CONTENT_TYPE_APPLICATION_JSON = "application/json; charset=UTF-8";
  protected static final String CONTENT_TYPE_APPLICATION_FORM_URLENCODED = "application/x-www-form-urlencoded; charset=UTF-8";
  protected static final String CONTENT_TYPE_MULTIPART_FORM_DATA = "multipart/form-data";
  protected static final String CONTENT_TYPE_TEXT_HTML = "text/html";
  protected static final String CONTENT_TYPE_TEXT_PLAIN = "text/plain";

  /**
   * Each call returns a new interceptor. A null or empty contentType yields one that adds no
   * header at all.
   */
  protected static RequestInterceptor getSimpleMobileHeaders(final String contentType) {
    return new FSRequestInterceptor(contentType);
  }

  protected static RestAdapter buildRestAdapter(final String endpoint, final RequestInterceptor requestInterceptor, Interceptor networkInterceptor) {
    Gson gson = new GsonBuilder().create();
    return buildRestAdapter(endpoint, new GsonConverter(gson), requestInterceptor, networkInterceptor);
  }
  
  /**
   * Every adapter gets its own OkHttpClient with 20-second read and connect timeouts and HTTP/1.1
   * as the only protocol. The networkInterceptor is added to interceptors(), which is OkHttp's
   * application-level list, so it runs once per call rather than once per network hop.
   */
  protected static RestAdapter buildRestAdapter(final String endpoint, final Converter converter, final RequestInterceptor requestInterceptor, Interceptor networkInterceptor) {
    OkHttpClient okHttpClient = new OkHttpClient();
    okHttpClient.setReadTimeout(20, TimeUnit.SECONDS);
    okHttpClient.setConnectTimeout(20, TimeUnit.SECONDS);
    okHttpClient.setProtocols(Arrays.asList(Protocol.HTTP_1_1));
    okHttpClient.interceptors().add(networkInterceptor);


    RestAdapter.Builder builder = new RestAdapter.Builder()
            .setClient(new OkClient(okHttpClient))
            .setEndpoint(endpoint)
            .setConverter(converter)
            .setRequestInterceptor(requestInterceptor);

    // BASIC logs only the request line and the response status and size; non-debug builds log
    // nothing.
    if(BaseApp.isDebug()) {
      builder.setLogLevel(RestAdapter.LogLevel.BASIC);
    } else {
      builder.setLogLevel(RestAdapter.LogLevel.NONE);
    }

    return builder.build();
  }
  
  public static String getBaseURL() {
    return getServerURL(BASE_URL_KEY, BASE_URL);
  }

  /**
   * A server address: the value stored under the key in the app's preferences (named after the
   * package), or the given default when none is stored.
   */
  public static String getServerURL(final String key, final String defaultURL) {
    Context context = BaseApp.getAppContext();
    return context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).getString(key, defaultURL);
  }
  
  /**
   * Request interceptor for <b>retrofit</b> that sets the Content-Type header when one is given
   *
   */
  private static class FSRequestInterceptor implements RequestInterceptor {

    private String contentType;

    public FSRequestInterceptor(String contentType) {
      this.contentType = contentType;
    }

    @Override
    public void intercept(RequestFacade request) {
      if (!TextUtils.isEmpty(contentType)) {
        request.addHeader("Content-Type", contentType);
      }
    }

  }
}
