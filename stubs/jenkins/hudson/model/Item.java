// Stand-in for Jenkins core's hudson.model.Item: a named item such as a job.
package hudson.model;

public interface Item {

    String getFullName();
}
