// Stand-in for Stapler, the web framework of Jenkins.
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
