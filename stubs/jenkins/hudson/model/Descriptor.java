// Stand-in for Jenkins core, the host that loads the plug-in.
package hudson.model;

public abstract class Descriptor<T extends Describable<T>> {

    public String getDisplayName() {
        return getClass().getSimpleName();
    }
}
