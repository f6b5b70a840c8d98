package io.jenkins.plugins.explain_error.autofix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class UnifiedDiffApplierTest {

    /**
     * "@@ -5 +5,2 @@" omits the old count, meaning one line. That hunk keeps "e" and adds "f".
     */
    private static final String DIFF = "--- a/f\n+++ b/f\n@@ -2,2 +2,2 @@\n b\n-c\n+C\n@@ -5 +5,2 @@\n e\n+f\n";

    @Test
    void appliesHunksThatHaveShiftedAndKeepsLineEndings() {
        // Two extra leading lines shift both hunks by 2, yet they still apply, and added lines
        // take CRLF.
        assertEquals("x\r\ny\r\na\r\nb\r\nC\r\nd\r\ne\r\nf\r\n",
                UnifiedDiffApplier.apply("x\r\ny\r\na\r\nb\r\nc\r\nd\r\ne\r\n", DIFF));
        // The input has no final newline, and none is added.
        assertEquals("a\nb\nC\nd\ne\nf", UnifiedDiffApplier.apply("a\nb\nc\nd\ne", DIFF));
    }

    @Test
    void hunkThatMatchesNowhereIsNamed() {
        IllegalArgumentException e = assertThrows(IllegalArgumentException.class,
                () -> UnifiedDiffApplier.apply("a\nb\nz\n", DIFF));
        assertTrue(e.getMessage().contains("@@ -2,2 +2,2 @@"), e.getMessage());
    }

    @Test
    void validateChecksHeaderCounts() {
        assertNull(UnifiedDiffApplier.validate(DIFF));
        // The header counts 3 old lines, but the body has 2.
        assertNotNull(UnifiedDiffApplier.validate("@@ -1,3 +1,3 @@\n a\n-b\n+B\n"));
        // The header counts 1 new line, but the body adds 2.
        assertNotNull(UnifiedDiffApplier.validate("@@ -1 +1 @@\n-a\n+b\n+c\n"));
        assertNotNull(UnifiedDiffApplier.validate("just text"));
    }
}
