package io.jenkins.plugins.explain_error;

import edu.umd.cs.findbugs.annotations.CheckForNull;

import hudson.console.AnnotatedLargeText;
import hudson.console.ConsoleNote;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Bounded reading of a build log as plain text lines.
 */
final class LogLines {

    static final int MAX_LINE_LENGTH = 2000;

    static final String TRUNCATED = " [line cut short]";

    /**
     * Hard cap on one raw log line before it is decoded.
     */
    private static final int MAX_RAW_LINE_LENGTH = 65536;

    /** Estimated number of bytes per log line, used to size the first tail-read window. */
    private static final long BYTES_PER_LINE = 256;

    private static final long MIN_TAIL_BYTES = 8 * 1024;
    private static final long MAX_TAIL_BYTES = 16 * 1024 * 1024;

    /** Pattern applied to lines that contain an ESC character. */
    private static final Pattern ANSI_ESCAPE = Pattern.compile("\u001B\\[[0-?]*[ -/]*[@-~]");

    private LogLines() {}

    /**
     * Reads up to {@code maxLines} lines ending at the current end of the log, decoded as UTF-8.
     */
    static List<String> read(AnnotatedLargeText<?> log, int maxLines, @CheckForNull Pattern grep) throws IOException {
        return read(log, StandardCharsets.UTF_8, maxLines, grep);
    }

    /**
     * Reads up to {@code maxLines} lines ending at the current end of the log.
     */
    static List<String> read(AnnotatedLargeText<?> log, Charset charset, int maxLines, @CheckForNull Pattern grep)
            throws IOException {
        long size = log.length();
        if (maxLines <= 0 || size <= 0) {
            return List.of();
        }
        if (grep != null) {
            Collector collector = new Collector(charset, maxLines, grep, false);
            if (log.writeRawLogTo(0, collector) <= 0) {
                return List.of();
            }
            return collector.finish();
        }
        long tail = Math.min(size, Math.max(MIN_TAIL_BYTES, maxLines * BYTES_PER_LINE));
        while (true) {
            long pos = size - tail;
            Collector collector = new Collector(charset, maxLines, null, pos > 0);
            if (log.writeRawLogTo(pos, collector) <= pos) {
                return List.of();
            }
            List<String> lines = collector.finish();
            if (lines.size() >= maxLines || pos == 0 || tail >= MAX_TAIL_BYTES) {
                return lines;
            }
            tail = Math.min(size, Math.min(MAX_TAIL_BYTES, tail * 4));
        }
    }

    /** Strips console annotations, ANSI escapes and carriage returns, and caps the line length. */
    static String clean(String line) {
        line = ConsoleNote.removeNotes(line);
        if (line.indexOf(0x1B) >= 0) {
            line = ANSI_ESCAPE.matcher(line).replaceAll("");
        }
        while (line.endsWith("\r")) {
            line = line.substring(0, line.length() - 1);
        }
        // Keep only the text after the last carriage return, as a terminal would show it
        int cr = line.lastIndexOf('\r');
        if (cr >= 0) {
            line = line.substring(cr + 1);
        }
        if (line.length() > MAX_LINE_LENGTH) {
            // Do not cut between a surrogate pair
            int cut = Character.isHighSurrogate(line.charAt(MAX_LINE_LENGTH - 1))
                    ? MAX_LINE_LENGTH - 1
                    : MAX_LINE_LENGTH;
            line = line.substring(0, cut) + TRUNCATED;
        }
        return line;
    }

    /**
     * Splits a byte stream into lines, keeping only the last {@code maxLines} ones that match.
     */
    private static final class Collector extends OutputStream {

        private final Charset charset;
        private final int maxLines;
        @CheckForNull
        private final Pattern grep;
        private final Deque<String> lines = new ArrayDeque<>();
        private final ByteArrayOutputStream current = new ByteArrayOutputStream();
        private boolean skipFirstLine;

        Collector(Charset charset, int maxLines, @CheckForNull Pattern grep, boolean skipFirstLine) {
            this.charset = charset;
            this.maxLines = maxLines;
            this.grep = grep;
            this.skipFirstLine = skipFirstLine;
        }

        @Override
        public void write(int b) {
            if (b == '\n') {
                endLine();
            } else if (current.size() < MAX_RAW_LINE_LENGTH) {
                current.write(b);
            }
        }

        @Override
        public void write(byte[] b, int off, int len) {
            int start = off;
            for (int i = off, end = off + len; i < end; i++) {
                if (b[i] == '\n') {
                    append(b, start, i - start);
                    endLine();
                    start = i + 1;
                }
            }
            append(b, start, off + len - start);
        }

        private void append(byte[] b, int off, int len) {
            int remaining = MAX_RAW_LINE_LENGTH - current.size();
            if (remaining > 0 && len > 0) {
                current.write(b, off, Math.min(remaining, len));
            }
        }

        private void endLine() {
            if (skipFirstLine) {
                skipFirstLine = false;
            } else {
                String line = clean(current.toString(charset));
                if (grep == null || grep.matcher(line).find()) {
                    lines.addLast(line);
                    if (lines.size() > maxLines) {
                        lines.removeFirst();
                    }
                }
            }
            current.reset();
        }

        List<String> finish() {
            if (current.size() > 0) {
                endLine();
            }
            return new ArrayList<>(lines);
        }
    }
}
