// Stand-in for Jenkins core's hudson.model.Action: something kept on a build and shown in its side panel.
package hudson.model;

public interface Action {

    String getIconFileName();

    String getDisplayName();

    String getUrlName();
}
