/*
 * Turns the result-or-failure pair that accept receives into callbacks and bus events. The
 * package-private chained setters store the success and error callbacks, request id, UUID and
 * tracking hooks, and they must be called before accept runs. A response goes to OnSuccess and
 * then to tracking with the stored params. An HttpException or other non-IO throwable becomes a
 * CoreErrorEvent carrying the UUID and request id, which goes to OnError and is then posted on the
 * default EventBus. An IOException is only logged.
 */
package dk.melvono.falconengage.network.service;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import de.greenrobot.event.EventBus;

import dk.melvono.falconcore.network.event.CoreErrorEvent;
import dk.melvono.falconengage.tracking.TrackingCallback;
import dk.melvono.falconengage.tracking.TrackingUtils;

import io.reactivex.functions.BiConsumer;

import java.io.IOException;

import okhttp3.ResponseBody;

import retrofit2.HttpException;
import retrofit2.Response;

import timber.log.Timber;

/**
 * An implementation of {@link BiConsumer} to keep the boilerplate for handling network requests common.
 *
 * @param <TResponse> the type of the response object
 */
public class ApiConsumer<TResponse> implements BiConsumer<TResponse, Throwable> {

    /**
     * One static instance shared by every consumer, used only to parse HTTP error bodies into
     * ApiError.
     */
    private static final Gson sGson = new Gson();

    /**
     * Required before a non-null response arrives; without it accept throws IllegalStateException
     * instead of passing the response on.
     */
    private OnSuccess<? super TResponse> mOnSuccess;
    private OnError mOnError;
    /**
     * Copied into every CoreErrorEvent as the request id; stays -1 when errorId() is never called.
     */
    private int mErrorId = -1;
    /**
     * Copied into error events so a listener can match them to its request; null if uuid() is
     * never called.
     */
    private String mUuid;

    private TrackingCallback mTrackingCallback;
    /**
     * Passed to tracking only on success; null if trackingParams() is never called, and an empty
     * array if it is called with no arguments.
     */
    private Object[] mTrackingParams;

    /**
     * Package-private, so consumers are built only inside this package, as in new
     * ApiConsumer<EngageItem>().onSuccess(h).errorId(3).uuid(u).
     */
    ApiConsumer() {
    }

    ApiConsumer<TResponse> onSuccess(OnSuccess<? super TResponse> onSuccess) {
        mOnSuccess = onSuccess;
        return this;
    }

    ApiConsumer<TResponse> onError(OnError onError) {
        mOnError = onError;
        return this;
    }

    ApiConsumer<TResponse> errorId(int errorId) {
        mErrorId = errorId;
        return this;
    }

    ApiConsumer<TResponse> uuid(String uuid) {
        mUuid = uuid;
        return this;
    }

    ApiConsumer<TResponse> trackingCallback(TrackingCallback trackingCallback) {
        mTrackingCallback = trackingCallback;
        return this;
    }

    ApiConsumer<TResponse> trackingParams(Object... trackingParams) {
        mTrackingParams = trackingParams;
        return this;
    }

    @Override
    public void accept(TResponse response, Throwable throwable) throws Exception {
        // When both response and throwable are null, none of the branches run: no callback, no
        // event and no tracking.
        if (throwable != null) {

            if (throwable instanceof HttpException) {
                handleHttpException((HttpException) throwable);
            } else if (throwable instanceof IOException) {
                // An IOException only goes to the log, so no OnError call, bus event or tracking
                // follows it.
                handleIOException((IOException) throwable);
            } else {
                // Any other failure, such as an answer that cannot be converted, is reported as
                // an error with no HTTP code.
                Timber.e(throwable);
                final CoreErrorEvent errorEvent = new CoreErrorEvent();
                errorEvent.setUUID(mUuid);
                errorEvent.setRequestId(mErrorId);
                if (mTrackingCallback != null) {
                    // Code 0 marks a failure that has no HTTP status.
                    mTrackingCallback.onComplete(TrackingUtils.buildEngageTrackingError(throwable.getMessage(), 0));
                }
                if (mOnError != null) {
                    mOnError.execute(errorEvent);
                }
                // Posted after OnError has run, the same order as in the HTTP branch.
                EventBus.getDefault().post(errorEvent);
            }

        } else if (response != null) {
            if (mOnSuccess == null) {
                throw new IllegalStateException("%s did not have an OnSuccess callback supplied. Please call onSuccess()");
            }

            // Tracking is reported only after onSuccess returns; if the handler throws, the
            // exception leaves accept and tracking is skipped.
            mOnSuccess.execute(response);

            if (mTrackingCallback != null) {
                mTrackingCallback.onComplete(null, mTrackingParams);
            }
        }
    }

    /**
     * Declares IOException because reading the error body can fail, and that failure leaves accept
     * with no event posted.
     */
    private void handleHttpException(HttpException he) throws IOException {
        int code = he.code();

        final CoreErrorEvent errorEvent = new CoreErrorEvent();
        errorEvent.setUUID(mUuid);
        errorEvent.setRequestId(mErrorId);
        // The HTTP status, such as 404, lets listeners tell failures apart.
        errorEvent.setErrorCode(code);

        final Response response = he.response();
        if (response != null) {
            errorEvent.setUrl(response.raw().request().url().toString());

            final ResponseBody body = response.errorBody();
            if (body != null) {
                // The body can be read only once, so the string is kept and reused for both the
                // event and the parse.
                final String responseBody = body.string();
                errorEvent.setErrorBody(responseBody);

                // Parsing and error tracking run only for a non-empty body that yields an
                // ApiError; a body that is not JSON, such as a gateway's page, yields none.
                if (!TextUtils.isEmpty(responseBody)) {

                    ApiError result = null;
                    try {
                        result = sGson.fromJson(responseBody, ApiError.class);
                    } catch (JsonParseException e) {
                        // not JSON: no ApiError, and the error still goes out below
                    }
                    // Any JSON object yields an ApiError even when it lacks a message field, and
                    // tracking then receives a null message.
                    if (result != null) {

                        if (mTrackingCallback != null) {
                            mTrackingCallback.onComplete(TrackingUtils.buildEngageTrackingError(result.getMessage(), code));
                        }
                    }
                }
            }
        }

        // The same event instance goes to OnError and then to the bus, so changes OnError makes to
        // it are seen by bus subscribers.
        if (mOnError != null) {
            mOnError.execute(errorEvent);
        }

        EventBus.getDefault().post(errorEvent);
    }

    private void handleIOException(IOException e) {
        Timber.e(e, "IOException");
    }

    /**
     * The consumer stores this as OnSuccess<? super TResponse>, so a handler written for a
     * supertype of the response also fits.
     */
    interface OnSuccess<TResponse> {
        void execute(TResponse response);
    }

    interface OnError {
        void execute(CoreErrorEvent errorEvent);
    }
}
