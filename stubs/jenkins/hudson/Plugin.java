// Stand-in for Jenkins core's hudson.Plugin: an installed plug-in.
package hudson;

public class Plugin {}
