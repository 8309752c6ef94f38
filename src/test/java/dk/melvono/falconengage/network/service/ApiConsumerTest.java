/*
 * Passes two failures to an ApiConsumer set up with error id 30 and an onError callback. The
 * callback and a CoreErrorEvent subscriber both write into one list, so their order can be
 * asserted. An HTTP 502 with an HTML body is reported with code 502, and a JSON parse failure,
 * which has no HTTP status, with code 0. For each failure the callback comes before the bus event.
 */
package dk.melvono.falconengage.network.service;

import static org.junit.Assert.assertEquals;

import com.google.gson.JsonSyntaxException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;
import dk.melvono.falconcore.network.event.CoreErrorEvent;
import okhttp3.MediaType;
import okhttp3.ResponseBody;
import retrofit2.HttpException;
import retrofit2.Response;

/**
 * Failures of the Retrofit 2 calls (like, retweet, quote) as their consumer reports them: each
 * reaches the caller's error callback and the bus with the call's error id, whatever its body.
 */
@RunWith(RobolectricTestRunner.class)
public class ApiConsumerTest {

    @Test
    public void everyFailedCallIsReportedWithItsErrorId() throws Exception {
        Errors bus = new Errors();
        // The callback and the bus subscriber write into the same list, which records the order
        // between them.
        List<String> seen = bus.seen;
        EventBus.getDefault().register(bus);
        try {
            ApiConsumer<Object> consumer = new ApiConsumer<>().errorId(30)
                    .onError(event -> seen.add("onError:" + event.getRequestId() + ":" + event.getErrorCode()));

            // A gateway in front of the server answers with its own page, not JSON.
            consumer.accept(null, new HttpException(Response.error(502,
                    ResponseBody.create(MediaType.parse("text/html"), "<html><body>502 Bad Gateway</body></html>"))));
            // The server answers 200 with a body that cannot be read as the item.
            consumer.accept(null, new JsonSyntaxException("Expected BEGIN_OBJECT but was STRING"));
        } finally {
            // Unregistered in finally, so a failing test does not leave a subscriber on the shared
            // default bus.
            EventBus.getDefault().unregister(bus);
        }
        // Code 502 comes from the HTTP status even though the body is not JSON; the parse failure
        // has no status and gives 0.
        assertEquals("[onError:30:502, bus:30:502, onError:30:0, bus:30:0]", seen.toString());
    }

    /** Records the error events on the bus. */
    public static class Errors {
        final List<String> seen = new ArrayList<>();

        public void onEvent(CoreErrorEvent event) {
            seen.add("bus:" + event.getRequestId() + ":" + event.getErrorCode());
        }
    }
}
