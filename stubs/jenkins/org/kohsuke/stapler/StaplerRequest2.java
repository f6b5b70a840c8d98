// Stand-in for Stapler, the web framework of Jenkins.
package org.kohsuke.stapler;

import java.util.List;

public class StaplerRequest2 {

    private final List<Ancestor> ancestors;

    /** @param ancestors the objects along the URL, the nearest last */
    public StaplerRequest2(List<Ancestor> ancestors) {
        this.ancestors = List.copyOf(ancestors);
    }

    /** The nearest ancestor whose object is of the given type, or null. */
    public Ancestor findAncestor(Class<?> type) {
        for (int i = ancestors.size() - 1; i >= 0; i--) {
            if (type.isInstance(ancestors.get(i).getObject())) {
                return ancestors.get(i);
            }
        }
        return null;
    }

    public <T> T findAncestorObject(Class<T> type) {
        Ancestor ancestor = findAncestor(type);
        return ancestor == null ? null : type.cast(ancestor.getObject());
    }
}
