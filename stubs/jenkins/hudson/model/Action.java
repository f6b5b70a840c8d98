// Stand-in for Jenkins core, the host that loads the plug-in.
package hudson.model;

public interface Action {

    String getIconFileName();

    String getDisplayName();

    String getUrlName();
}
