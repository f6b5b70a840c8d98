// Stand-in for Jenkins core: settings are kept in memory.
package jenkins.model;

public abstract class GlobalConfiguration {

    public void load() {}

    public void save() {}
}
