// Stand-in for Jenkins core, the host that loads the plug-in.
package hudson.model;

public abstract class AbstractDescribableImpl<T extends AbstractDescribableImpl<T>> implements Describable<T> {}
