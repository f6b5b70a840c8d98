// Stand-in for Stapler's org.kohsuke.stapler.Stapler: the request that the current thread serves.
package org.kohsuke.stapler;

public final class Stapler {

    private static final ThreadLocal<StaplerRequest2> CURRENT_REQUEST = new ThreadLocal<>();

    private Stapler() {}

    public static StaplerRequest2 getCurrentRequest2() {
        return CURRENT_REQUEST.get();
    }

    /** Host side: sets, or clears with null, the request of the current thread. */
    public static void setCurrentRequest2(StaplerRequest2 request) {
        CURRENT_REQUEST.set(request);
    }
}
