package io.jenkins.plugins.explain_error.autofix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import hudson.model.FreeStyleBuild;
import hudson.model.FreeStyleProject;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.junit.jupiter.api.Test;

class AutoFixOrchestratorTest {

    private final AutoFixOrchestrator orchestrator = new AutoFixOrchestrator();

    @Test
    void validateFilePathRejectsEscapesAndGuardsPipelineDefinitions() {
        assertNotNull(orchestrator.validateFilePath("src/../../etc/passwd", null));
        assertNotNull(orchestrator.validateFilePath("/etc/passwd", null));
        assertNull(orchestrator.validateFilePath("src/Main.java", null));
        assertNotNull(orchestrator.validateFilePath("Jenkinsfile", null));
        assertNotNull(orchestrator.validateFilePath(".github/workflows/ci.yml", List.of("**")));
        assertNull(orchestrator.validateFilePath("Jenkinsfile", List.of("Jenkinsfile")));
        assertNull(orchestrator.validateFilePath("src/app/main.py", List.of("*.py")));
        assertNotNull(orchestrator.validateFilePath("src/app/main.js", List.of("*.py")));
    }

    @Test
    void parseFixSuggestionFindsJsonInsideProse() throws IOException {
        FixSuggestion s = orchestrator.parseFixSuggestion("Sure:\n{\"fixable\":true,\"confidence\":\"high\","
                + "\"extra\":1,\"changes\":[{\"filePath\":\"a\",\"action\":\"modify\"}]}\nDone.");
        assertTrue(s.fixable());
        assertEquals("a", s.changes().get(0).filePath());
        assertThrows(IOException.class, () -> orchestrator.parseFixSuggestion("I cannot fix this."));
    }

    @Test
    void subjectAndBranchNameAreOneCleanLine() {
        assertEquals("fix: Add missing dep", AutoFixOrchestrator.subject("\n  Add \t missing\u0007dep\nmore"));
        assertEquals("feat(ui)!: add x", AutoFixOrchestrator.subject("feat(ui)!: add x"));
        assertNull(AutoFixOrchestrator.subject(" \n\t"));
        assertEquals(72, AutoFixOrchestrator.subject("x".repeat(100)).length());
        assertEquals("fix/jenkins-ai-12-add-missing-dep-" + Long.toString(1000, 36),
                AutoFixOrchestrator.branchName(12, "fix: Add missing dep!", 1000));
        assertEquals("fix/jenkins-ai-12-1000", AutoFixOrchestrator.branchName(12, "!!!", 1000));
    }

    @Test
    void buildPrBodyKeepsUnknownPlaceholdersAndDollarSigns() {
        FreeStyleBuild run = new FreeStyleBuild(new FreeStyleProject("app"), 7, new File("log"));
        FixSuggestion s = new FixSuggestion(true, "high", "code", "t", "costs $1 \\o/", null);
        assertEquals("app #7 {nope} costs $1 \\o/ No file changes.",
                orchestrator.buildPrBody(run, s, "{jobName} #{buildNumber} {nope} {explanation} {changesSummary}"));
    }
}
