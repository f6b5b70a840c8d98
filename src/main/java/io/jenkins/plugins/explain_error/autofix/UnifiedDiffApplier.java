package io.jenkins.plugins.explain_error.autofix;

import edu.umd.cs.findbugs.annotations.CheckForNull;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Checks and applies the unified diffs that the AI proposes for a file.
 */
final class UnifiedDiffApplier {

    /**
     * Counts are optional and default to 1, for example "@@ -3 +3,2 @@ text".
     */
    private static final Pattern HUNK_HEADER = Pattern.compile("^@@ -(\\d+)(?:,(\\d+))? \\+(\\d+)(?:,(\\d+))? @@.*");

    private UnifiedDiffApplier() {}

    /** One hunk: the lines it expects (context and removed) and the lines it leaves (context and added). */
    private record Hunk(String header, int oldStart, List<String> oldLines, List<String> newLines) {}

    /**
     * @return null when the diff has at least one hunk and every hunk's line counts agree with its
     *         header, else a message saying what is wrong
     */
    @CheckForNull
    static String validate(@CheckForNull String unifiedDiff) {
        try {
            parse(unifiedDiff);
            return null;
        } catch (IllegalArgumentException e) {
            return e.getMessage();
        }
    }

    /**
     * Applies each hunk in order. A hunk that is not at its header's line is looked for further
     * on, below the previous hunk, as {@code patch} does when lines have shifted.
     *
     * @throws IllegalArgumentException when the diff is not valid or a hunk matches nowhere
     */
    static String apply(String content, String unifiedDiff) {
        List<Hunk> hunks = parse(unifiedDiff);
        // If any line ends in CRLF, every line of the result does.
        String newline = content.contains("\r\n") ? "\r\n" : "\n";
        boolean finalNewline = content.endsWith("\n");
        // The -1 keeps a trailing empty piece: "a\nb\n" gives [a, b, ""], and the last piece is
        // dropped below. "" gives [""], which becomes an empty list.
        List<String> lines = new ArrayList<>(Arrays.asList(content.split("\r?\n", -1)));
        if (finalNewline || content.isEmpty()) {
            lines.remove(lines.size() - 1);
        }
        // Lines above this index were written by an earlier hunk and are not searched again
        int floor = 0;
        // How far hunks already applied have moved the following lines from their header
        // positions.
        int shift = 0;
        for (Hunk hunk : hunks) {
            // A hunk that removes nothing inserts after its header's line
            int headerLine = hunk.oldLines().isEmpty() ? hunk.oldStart() : hunk.oldStart() - 1;
            // Never below floor, so a hunk cannot match lines that an earlier hunk wrote.
            int expected = Math.max(floor, headerLine + shift);
            int at = matches(lines, expected, hunk.oldLines()) ? expected : -1;
            // Falls back to the first match at or after floor. An empty oldLines matches anywhere
            // that is in range.
            for (int i = floor; at < 0 && i + hunk.oldLines().size() <= lines.size(); i++) {
                if (matches(lines, i, hunk.oldLines())) {
                    at = i;
                }
            }
            if (at < 0) {
                throw new IllegalArgumentException("Hunk " + hunk.header() + " does not match the file");
            }
            // This is a view, so clearing and adding replaces the lines in place.
            List<String> window = lines.subList(at, at + hunk.oldLines().size());
            window.clear();
            window.addAll(hunk.newLines());
            floor = at + hunk.newLines().size();
            // For example, a header at index 9 that matched at 11, taking out 2 lines and putting
            // in 5, gives a shift of 2 + 3 = 5.
            shift = at - headerLine + hunk.newLines().size() - hunk.oldLines().size();
        }
        String result = String.join(newline, lines);
        // The file keeps its final newline, or its lack of one; an empty result gets none.
        return finalNewline && !lines.isEmpty() ? result + newline : result;
    }

    private static boolean matches(List<String> lines, int at, List<String> expected) {
        if (at < 0 || at + expected.size() > lines.size()) {
            return false;
        }
        return lines.subList(at, at + expected.size()).equals(expected);
    }

    private static List<Hunk> parse(@CheckForNull String unifiedDiff) {
        if (unifiedDiff == null || unifiedDiff.isBlank()) {
            throw new IllegalArgumentException("The diff is empty");
        }
        List<Hunk> hunks = new ArrayList<>();
        // Without -1, trailing empty lines are dropped. Lines before the first header, such as the
        // ---/+++ lines, are skipped by the loop.
        List<String> lines = Arrays.asList(unifiedDiff.split("\r?\n"));
        for (int i = 0; i < lines.size(); i++) {
            Matcher header = HUNK_HEADER.matcher(lines.get(i));
            if (!header.matches()) {
                continue;
            }
            Hunk hunk = new Hunk(lines.get(i), Integer.parseInt(header.group(1)), new ArrayList<>(), new ArrayList<>());
            int end = i + 1;
            // Any line starting with "@@" ends the hunk, even one that is not a valid header.
            while (end < lines.size() && !lines.get(end).startsWith("@@")) {
                end++;
            }
            // Empty lines at the end of a hunk separate it from what follows; inside, they are empty context lines
            int last = end;
            while (last > i + 1 && lines.get(last - 1).isEmpty()) {
                last--;
            }
            for (String line : lines.subList(i + 1, last)) {
                // An empty line counts as an empty context line.
                char kind = line.isEmpty() ? ' ' : line.charAt(0);
                // A "\" line, such as "\ No newline at end of file", is accepted but goes into
                // neither list.
                if (" -+\\".indexOf(kind) < 0) {
                    throw new IllegalArgumentException("Hunk " + hunk.header() + " has a line that is not context, "
                            + "added or removed: " + line);
                }
                if (kind == ' ' || kind == '-') {
                    hunk.oldLines().add(line.isEmpty() ? "" : line.substring(1));
                }
                if (kind == ' ' || kind == '+') {
                    hunk.newLines().add(line.isEmpty() ? "" : line.substring(1));
                }
            }
            // The loop's i++ then lands on the next "@@" line.
            i = end - 1;
            // An omitted count means 1, as in the header regex.
            int oldCount = header.group(2) != null ? Integer.parseInt(header.group(2)) : 1;
            int newCount = header.group(4) != null ? Integer.parseInt(header.group(4)) : 1;
            if (hunk.oldLines().size() != oldCount || hunk.newLines().size() != newCount) {
                throw new IllegalArgumentException("Hunk " + hunk.header() + " has " + hunk.oldLines().size()
                        + " old and " + hunk.newLines().size() + " new lines, its header says "
                        + oldCount + " and " + newCount);
            }
            hunks.add(hunk);
        }
        if (hunks.isEmpty()) {
            throw new IllegalArgumentException("The diff has no @@ hunk");
        }
        return hunks;
    }
}
