// Stand-in for Jenkins core: only the removal of hidden console notes.
package hudson.console;

public abstract class ConsoleNote {

    /** A note is hidden text between these two markers. */
    public static final String PREAMBLE_STR = "\u001B[8mha:";
    public static final String POSTAMBLE_STR = "\u001B[0m";

    public static String removeNotes(String line) {
        StringBuilder out = new StringBuilder();
        int from = 0;
        for (int start; (start = line.indexOf(PREAMBLE_STR, from)) >= 0; ) {
            int end = line.indexOf(POSTAMBLE_STR, start + PREAMBLE_STR.length());
            if (end < 0) {
                break;
            }
            out.append(line, from, start);
            from = end + POSTAMBLE_STR.length();
        }
        return out.append(line, from, line.length()).toString();
    }
}
