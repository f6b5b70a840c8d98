// Stand-in for Jenkins core: a build whose log is a file, kept in memory.
package hudson.model;

import hudson.console.AnnotatedLargeText;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class Run<JobT extends Job<JobT, RunT>, RunT extends Run<JobT, RunT>> {

    private final JobT project;
    private final int number;
    private final File logFile;
    private final List<Action> actions = new CopyOnWriteArrayList<>();

    protected Run(JobT project, int number, File logFile) {
        this.project = project;
        this.number = number;
        this.logFile = logFile;
    }

    public JobT getParent() {
        return project;
    }

    public int getNumber() {
        return number;
    }

    public String getUrl() {
        return project.getUrl() + number + "/";
    }

    public String getExternalizableId() {
        return project.getFullName() + "#" + number;
    }

    @SuppressWarnings("unchecked")
    public AnnotatedLargeText<RunT> getLogText() {
        return new AnnotatedLargeText<>(logFile, StandardCharsets.UTF_8, true, (RunT) this);
    }

    /** Replaces any action of the same class. */
    public void addOrReplaceAction(Action action) {
        actions.removeIf(a -> a.getClass() == action.getClass());
        actions.add(action);
    }

    public <T extends Action> T getAction(Class<T> type) {
        return actions.stream().filter(type::isInstance).map(type::cast).findFirst().orElse(null);
    }

    /** The stand-in keeps builds in memory only, so there is nothing to write. */
    public void save() throws IOException {}
}
