package io.jenkins.plugins.explain_error;

import edu.umd.cs.findbugs.annotations.NonNull;

import hudson.model.Run;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

/**
 * Builds for which an explanation has been requested and is still pending, keyed by the
 * externalizable id of the build.
 * <p>
 * {@link #contains} treats entries older than {@link #MAX_AGE_MILLIS} as expired.
 */
final class PendingExplanations {

    /** Upper bound on how long an explanation response is awaited. */
    static final long MAX_AGE_MILLIS = TimeUnit.MINUTES.toMillis(10);

    private static final Map<String, Long> PENDING = new ConcurrentHashMap<>();

    private PendingExplanations() {}

    static void add(@NonNull Run<?, ?> run) {
        add(run, System.currentTimeMillis());
    }

    static void add(@NonNull Run<?, ?> run, long now) {
        PENDING.put(run.getExternalizableId(), now);
    }

    /**
     * Marks the build as pending only if it is not pending already, or its pending entry has expired.
     *
     * @return true if this caller marked the build as pending, false otherwise.
     */
    static boolean tryAdd(@NonNull Run<?, ?> run) {
        String id = run.getExternalizableId();
        long now = System.currentTimeMillis();
        Long existing = PENDING.putIfAbsent(id, now);
        if (existing == null) {
            return true;
        }
        // Reclaim abandoned requests - exactly one of the concurrent callers replaces the
        // expired entry
        return now - existing > MAX_AGE_MILLIS && PENDING.replace(id, existing, now);
    }

    static void remove(@NonNull Run<?, ?> run) {
        PENDING.remove(run.getExternalizableId());
    }

    static boolean contains(@NonNull Run<?, ?> run) {
        String id = run.getExternalizableId();
        Long enqueuedAt = PENDING.get(id);
        if (enqueuedAt == null) {
            return false;
        }
        if (System.currentTimeMillis() - enqueuedAt > MAX_AGE_MILLIS) {
            // Remove only this exact expired entry, not one added in the meantime
            PENDING.remove(id, enqueuedAt);
            return false;
        }
        return true;
    }
}
