// Stand-in for Jenkins core's jenkins.model.GlobalConfiguration: settings for the whole host, kept in memory.
package jenkins.model;

public abstract class GlobalConfiguration {

    public void load() {}

    public void save() {}
}
