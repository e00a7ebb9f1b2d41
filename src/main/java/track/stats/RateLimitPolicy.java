/*
 * Holds a limit of maxCount requests per periodMillis, plus an LRU map from caller name to recent
 * request times, holding at most 100 callers.
 */
package track.stats;

import android.util.LruCache;

import java.util.Queue;

public final class RateLimitPolicy {
    public final int maxCount;
    public final long periodMillis;
    public final LruCache<String, Queue<Long>> recentRequests;

    public static final class Config {
        /**
         * Math.max with zero leaves these fixed at 120000 ms and 120.
         */
        public final long periodMillis = Math.max(120000L, 0L);
        public final int maxCount = Math.max(120, 0);
    }

    public RateLimitPolicy(Config config) {
        this.maxCount = config.maxCount;
        this.periodMillis = config.periodMillis;
        this.recentRequests = new LruCache<>(100);
    }
}
