/*
 * Reports the console decorator as active only when the pipeline-graph-view plugin is installed
 * and the current request targets a build's stages page. Each check returns false early: no
 * plugin, no current request, no Run ancestor in the URL.
 */
package io.jenkins.plugins.explain_error;

import hudson.Extension;
import hudson.model.Run;

import jenkins.model.Jenkins;

import org.kohsuke.stapler.Ancestor;
import org.kohsuke.stapler.Stapler;
import org.kohsuke.stapler.StaplerRequest2;

/** Integration with the Pipeline Graph View plugin. */
@Extension
public class PipelineGraphViewDecorator extends ConsolePageDecorator {

    static final String OLD_URL_NAME = "pipeline-overview";

    @Override
    public boolean isPluginActive() {
        if (Jenkins.get().getPlugin("pipeline-graph-view") == null) {
            return false;
        }

        StaplerRequest2 req = Stapler.getCurrentRequest2();
        if (req == null) {
            return false;
        }

        // RestOfUrl is the text that follows the Run ancestor in the URL
        Ancestor ancestor = req.findAncestor(Run.class);
        if (ancestor == null) {
            return false;
        }
        // A stages URL is recognized under either the "stages" name or OLD_URL_NAME.
        return isStagesPage(ancestor.getRestOfUrl());
    }

    static boolean isStagesPage(String restOfUrl) {
        return isPage(restOfUrl, "stages") || isPage(restOfUrl, OLD_URL_NAME);
    }

    private static boolean isPage(String restOfUrl, String urlName) {
        // Matches the exact name or a subpath: "stages/12" matches, "stagesX" does not.
        return restOfUrl.equals(urlName) || restOfUrl.startsWith(urlName + "/");
    }
}
