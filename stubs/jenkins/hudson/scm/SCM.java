// Stand-in for Jenkins core, the host that loads the plug-in.
package hudson.scm;

public abstract class SCM {}
