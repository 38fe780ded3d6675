/*
 * Runs Velderix.main on files in a per-test temporary folder and checks its captured standard
 * output for usage text, per-phoneme totals across nested .phs files, a missing root and a
 * malformed line.
 */
package velderix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class VelderixTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Swaps System.out for an in-memory stream and restores it in finally, so a throwing main
     * still leaves later output on the console.
     */
    private static String run(String... args) throws IOException {
        PrintStream original = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        System.setOut(new PrintStream(out, true));
        try {
            Velderix.main(args);
        } finally {
            System.setOut(original);
        }
        return out.toString();
    }

    private static void write(File file, String text) throws IOException {
        FileWriter writer = new FileWriter(file);
        writer.write(text);
        writer.close();
    }

    @Test
    public void noArgumentPrintsUsage() throws IOException {
        assertEquals("Usage:\nvelderix.jar <root_folder>\n", run());
    }

    @Test
    public void sumsPhonemesOverNestedPhsFiles() throws IOException {
        File root = folder.getRoot();
        write(new File(root, "one.phs"), "0 500000 sil\n500000 1500000 a\n1500000 2250000 b\n");
        write(new File(folder.newFolder("sub"), "two.phs"), "12345678 25000000 a\n25000000 26000000 sil\n3000000000 3000750000 b\n");
        write(new File(root, "notes.txt"), "0 90000000 x\n");

        // Only .phs files count, including the nested one. Rows are sorted by phoneme: name, line
        // count, summed end minus start over 10000, so b gives (750000 + 750000) / 10000 = 150.
        // The 3000000000 start exceeds int range.
        assertEquals("a\t2\t1366\nb\t2\t150\nsil\t2\t150\n", run(root.getPath()));
    }

    @Test
    public void missingFolderPrintsNothing() throws IOException {
        // A root that does not exist yields empty output rather than an exception.
        assertEquals("", run(new File(folder.getRoot(), "missing").getPath()));
    }

    @Test
    public void malformedLineThrowsAndClosesFile() throws IOException {
        File bad = new File(folder.getRoot(), "bad.phs");
        write(bad, "0 500000\n");
        try {
            run(folder.getRoot().getPath());
            fail("a line without a phoneme was accepted");
        } catch (ArrayIndexOutOfBoundsException expected) {
        }
        // Each entry under the Linux per-process descriptor folder resolves to an open file, and
        // none may be bad.phs, so main must close it despite the parse failure.
        for (File fd : new File("/proc/self/fd").listFiles()) {
            assertFalse(bad.getCanonicalPath().equals(fd.getCanonicalPath()));
        }
    }
}
