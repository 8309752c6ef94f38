package dk.melvono.falconengage.network.service;

import io.reactivex.functions.BiPredicate;

import java.io.IOException;

/**
 * A predicate that controls when a network request should be retried depending on if a failure was caused by a {@link java.io.IOException}.
 *
 */
public class IOExceptionRetryPredicate implements BiPredicate<Integer, Throwable> {

    private final int mRetryLimit;

    public IOExceptionRetryPredicate(int retryLimit) {
        mRetryLimit = retryLimit;
    }

    @Override
    public boolean test(Integer failIteration, Throwable throwable) {
        // Only I/O failures are retried. RxJava counts from 1, so a limit of 3 allows two retries.
        return throwable instanceof IOException && failIteration < mRetryLimit;
    }
}
