// Stand-in for Jenkins core, the host that loads the plug-in.
package jenkins.model;

import hudson.Plugin;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class Jenkins {

    private static final Jenkins INSTANCE = new Jenkins();

    private final Map<String, Plugin> plugins = new ConcurrentHashMap<>();
    private volatile String rootUrl;

    private Jenkins() {}

    public static Jenkins get() {
        return INSTANCE;
    }

    public static Jenkins getInstanceOrNull() {
        // Never null here; Jenkins gives null when not running.
        return INSTANCE;
    }

    public Plugin getPlugin(String shortName) {
        return plugins.get(shortName);
    }

    /** Host side: installs a plug-in by its short name. */
    public void installPlugin(String shortName) {
        plugins.put(shortName, new Plugin());
    }

    public String getRootUrl() {
        return rootUrl;
    }

    /** Host side: the URL that Jenkins is reached at, ending in a slash. */
    public void setRootUrl(String rootUrl) {
        this.rootUrl = rootUrl;
    }
}
