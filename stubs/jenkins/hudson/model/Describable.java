// Stand-in for Jenkins core's hudson.model.Describable: an object configured through a Descriptor.
package hudson.model;

public interface Describable<T extends Describable<T>> {}
