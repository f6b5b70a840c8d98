package io.jenkins.plugins.explain_error;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import hudson.model.FreeStyleBuild;
import hudson.model.FreeStyleProject;

import java.io.File;
import java.util.List;

import jenkins.model.Jenkins;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.kohsuke.stapler.Ancestor;
import org.kohsuke.stapler.Stapler;
import org.kohsuke.stapler.StaplerRequest2;

class PipelineGraphViewDecoratorTest {

    private final FreeStyleBuild run = new FreeStyleBuild(new FreeStyleProject("graph"), 3, new File("log"));

    private void request(String restOfUrl) {
        // The rest of the URL after the build is what the decorators inspect.
        Stapler.setCurrentRequest2(new StaplerRequest2(List.of(new Ancestor(run, restOfUrl))));
    }

    @AfterEach
    void clearRequest() {
        // The current request is held per thread, so it must not leak into later tests.
        Stapler.setCurrentRequest2(null);
    }

    @Test
    void activeOnTheStagesPageOnly() {
        // The graph decorator is active only while this plugin is installed.
        Jenkins.get().installPlugin("pipeline-graph-view");
        request("stages/");
        assertTrue(new PipelineGraphViewDecorator().isPluginActive());
        request("console");
        assertFalse(new PipelineGraphViewDecorator().isPluginActive());
        // On the console page the console decorator takes over from the graph one.
        assertTrue(new ConsolePageDecorator().isPluginActive());
    }
}
