package io.jenkins.plugins.explain_error;

import edu.umd.cs.findbugs.annotations.CheckForNull;

import java.util.regex.Pattern;

/**
 * Shapes AI-written text into one plain line, for titles, subjects and branch names.
 */
public final class TitleText {

    /** Runs of white space, including Unicode spaces, and control characters. */
    private static final Pattern SPACE = Pattern.compile("(?U)[\\s\\p{Cntrl}]+");

    private TitleText() {}

    /**
     * The first non-blank line of {@code title}, its runs of white space and control characters
     * folded to one space, trimmed and cut to {@code maxLength}.
     *
     * @return null when nothing is left
     */
    @CheckForNull
    public static String clean(@CheckForNull String title, int maxLength) {
        if (title == null) {
            return null;
        }
        // \R splits on any line break, \r\n included.
        for (String line : title.split("\\R")) {
            // For example "  Fix\tthe  build " becomes "Fix the build".
            String text = SPACE.matcher(line).replaceAll(" ").trim();
            if (text.isEmpty()) {
                continue;
            }
            if (text.length() > maxLength) {
                // Do not cut between a surrogate pair, nor leave a space at the end
                int cut = Character.isHighSurrogate(text.charAt(maxLength - 1)) ? maxLength - 1 : maxLength;
                text = text.substring(0, cut).stripTrailing();
            }
            // The cut can leave nothing, for example maxLength 1 before a surrogate pair.
            return text.isEmpty() ? null : text;
        }
        // Every line was blank.
        return null;
    }
}
