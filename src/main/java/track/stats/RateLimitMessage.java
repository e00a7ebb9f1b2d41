/*
 * Builds the warning text for a caller that went over a rate limit. The string is assembled in
 * get, not at construction.
 */
package track.stats;

public final class RateLimitMessage implements logging.MessageSupplier {
    public final String callerName;
    public final RateLimitPolicy policy;
    public final long requestCount;

    public RateLimitMessage(RateLimitPolicy policy, String callerName, long requestCount) {
        this.policy = policy;
        this.callerName = callerName;
        this.requestCount = requestCount;
    }

    @Override // logging.MessageSupplier
    public final String get() {
        RateLimitPolicy rateLimitPolicy = this.policy;
        int maxCount = rateLimitPolicy.maxCount;
        long periodMillis = rateLimitPolicy.periodMillis;
        String callerName = this.callerName;
        long requestCount = this.requestCount;
        // With the default config and a caller "x" at 150 requests, this reads "Chatty!!! Allow
        // 120/120000ms, but x request 150 in the recent period."
        StringBuilder builder = new StringBuilder("Chatty!!! Allow ");
        builder.append(maxCount);
        builder.append("/");
        builder.append(periodMillis);
        builder.append("ms, but ");
        builder.append(callerName);
        builder.append(" request ");
        builder.append(requestCount);
        builder.append(" in the recent period.");
        return builder.toString();
    }
}
