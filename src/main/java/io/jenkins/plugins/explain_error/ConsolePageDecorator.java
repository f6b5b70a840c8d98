package io.jenkins.plugins.explain_error;

import hudson.Extension;
import hudson.model.PageDecorator;
import hudson.model.Run;

import org.kohsuke.stapler.Ancestor;
import org.kohsuke.stapler.Stapler;
import org.kohsuke.stapler.StaplerRequest2;

/** Tells, on the console page of a build, that an explanation is pending for that build. */
@Extension
public class ConsolePageDecorator extends PageDecorator {

    /** True on the page this decorator serves: here, a build's console. */
    public boolean isPluginActive() {
        // There is no current request outside an HTTP request, for example on a background thread.
        StaplerRequest2 req = Stapler.getCurrentRequest2();
        if (req == null) {
            return false;
        }
        Ancestor ancestor = req.findAncestor(Run.class);
        // Only the console page, not the other pages under the same build.
        return ancestor != null && "console".equals(ancestor.getRestOfUrl());
    }

    /**
     * False outside a request or on a page that is not under a build.
     */
    public boolean isExplanationPending() {
        StaplerRequest2 req = Stapler.getCurrentRequest2();
        Run<?, ?> run = req != null ? req.findAncestorObject(Run.class) : null;
        return run != null && PendingExplanations.contains(run);
    }
}
