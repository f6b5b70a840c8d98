// Stand-in for Jenkins core: one instance of each extension, made on first lookup.
package hudson;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class ExtensionList {

    private static final Map<Class<?>, Object> SINGLETONS = new ConcurrentHashMap<>();

    private ExtensionList() {}

    public static <T> T lookupSingleton(Class<T> type) {
        // Makes any class; Jenkins needs it registered.
        return type.cast(SINGLETONS.computeIfAbsent(type, t -> {
            try {
                return t.getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Cannot create extension " + t.getName(), e);
            }
        }));
    }
}
