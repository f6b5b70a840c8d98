// Stand-in for Jenkins core, the host that loads the plug-in.
package hudson.console;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.nio.charset.Charset;

public class AnnotatedLargeText<T> {

    private final File file;

    public AnnotatedLargeText(File file, Charset charset, boolean completed, T context) {
        this.file = file;
    }

    public long length() {
        return file.length();
    }

    /** Copies the log from {@code start} to its end, and returns the offset reached. */
    public long writeRawLogTo(long start, OutputStream out) throws IOException {
        try (RandomAccessFile in = new RandomAccessFile(file, "r")) {
            in.seek(start);
            byte[] buffer = new byte[8192];
            long pos = start;
            for (int n; (n = in.read(buffer)) > 0; pos += n) {
                out.write(buffer, 0, n);
            }
            return pos;
        }
    }
}
