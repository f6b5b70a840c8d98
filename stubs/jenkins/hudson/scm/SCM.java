// Stand-in for Jenkins core's hudson.scm.SCM: a job's source control configuration.
package hudson.scm;

public abstract class SCM {}
