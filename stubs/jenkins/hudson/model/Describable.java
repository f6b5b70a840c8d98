// Stand-in for Jenkins core, the host that loads the plug-in.
package hudson.model;

public interface Describable<T extends Describable<T>> {}
