// Stand-in for Jenkins core, the host that loads the plug-in.
package hudson;

public class Plugin {}
