// Stand-in for Stapler, the web framework of Jenkins.
package org.kohsuke.stapler;

public class Ancestor {

    private final Object object;
    private final String restOfUrl;

    public Ancestor(Object object, String restOfUrl) {
        this.object = object;
        this.restOfUrl = restOfUrl;
    }

    public Object getObject() {
        return object;
    }

    public String getRestOfUrl() {
        return restOfUrl;
    }
}
