package io.jenkins.plugins.explain_error;

import static org.junit.jupiter.api.Assertions.assertEquals;

import hudson.console.AnnotatedLargeText;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class LogLinesTest {

    @TempDir
    Path dir;

    private AnnotatedLargeText<?> log(String text) throws IOException {
        Path file = Files.writeString(dir.resolve("log"), text);
        return new AnnotatedLargeText<>(file.toFile(), StandardCharsets.UTF_8, true, null);
    }

    @Test
    void readsTheLastLinesOrTheLastMatchingOnes() throws IOException {
        StringBuilder text = new StringBuilder();
        // Every thousandth line is an error: "ERROR 1000" to "ERROR 5000".
        for (int i = 1; i <= 5000; i++) {
            text.append(i % 1000 == 0 ? "ERROR " : "line ").append(i).append('\n');
        }
        // Without a pattern the last lines are read. With one, the last matching lines are read,
        // in log order.
        assertEquals(List.of("line 4998", "line 4999", "ERROR 5000"), LogLines.read(log(text.toString()), 3, null));
        assertEquals(List.of("ERROR 4000", "ERROR 5000"),
                LogLines.read(log(text.toString()), 2, Pattern.compile("ERROR")));
    }

    @Test
    void removesNotesAnsiEscapesAndCarriageReturnsAndCutsLongLines() throws IOException {
        // The concealed note and the colour and erase codes are removed, and the CRLF ends the
        // line.
        String noted = "\u001B[8mha:AAAA\u001B[0m\u001B[31mred\u001B[0m \u001B[0Kdone\r\n";
        // Each carriage return overwrites the line, so only "100%" remains.
        String progress = "10%\r50%\r100%\n";
        // The 3000-character last line, without a newline, is cut to MAX_LINE_LENGTH plus the
        // TRUNCATED marker.
        List<String> lines = LogLines.read(log(noted + progress + "y".repeat(3000)), 3, null);
        assertEquals(List.of("red done", "100%", "y".repeat(LogLines.MAX_LINE_LENGTH) + LogLines.TRUNCATED), lines);
    }
}
