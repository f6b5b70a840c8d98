// Stand-in for Jenkins core's hudson.model.Descriptor: the kind of a Describable, with its display name.
package hudson.model;

public abstract class Descriptor<T extends Describable<T>> {

    public String getDisplayName() {
        return getClass().getSimpleName();
    }
}
