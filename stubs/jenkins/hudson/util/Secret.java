// Stand-in for Jenkins core, the host that loads the plug-in.
package hudson.util;

public final class Secret {

    private final String value;

    private Secret(String value) {
        this.value = value;
    }

    public static Secret fromString(String value) {
        return new Secret(value == null ? "" : value);
    }

    public static String toString(Secret secret) {
        return secret == null ? "" : secret.value;
    }

}
