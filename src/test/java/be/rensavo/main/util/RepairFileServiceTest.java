/*
 * Checks RepairFileService on files of records, each a long key, an int length and a UTF-8 JSON
 * string: character-count lengths must become byte counts, an unreadable record must abort without
 * writing, and a directory run must touch only number-named files.
 */
package be.rensavo.main.util;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

public class RepairFileServiceTest {

    /**
     * The first two values hold multi-byte characters, so their lengths differ: {"a":"é"} is 9
     * characters but 10 bytes, and {"b":"日本"} is 10 characters but 14 bytes; "{}" is 2 either way.
     */
    private static final String[] VALUES = {"{\"a\":\"é\"}", "{\"b\":\"日本\"}", "{}"};

    /**
     * Gives each test a fresh directory that JUnit deletes afterwards.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final RepairFileService service = new RepairFileService();

    /**
     * Records keyed 1, 2, ... whose stated length is either the character count or the byte count.
     */
    private static byte[] records(boolean lengthInCharacters, String... values) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(bytes);
        for (int i = 0; i < values.length; i++) {
            byte[] stringAsBytes = values[i].getBytes(StandardCharsets.UTF_8);
            dos.writeLong(i + 1);
            // This length field is the only part that differs between the broken form (true) and
            // the repaired form (false).
            dos.writeInt(lengthInCharacters ? values[i].length() : stringAsBytes.length);
            dos.write(stringAsBytes);
        }
        return bytes.toByteArray();
    }

    private File file(String name, byte[] content) throws IOException {
        File file = new File(folder.getRoot(), name);
        Files.write(file.toPath(), content);
        return file;
    }

    @Test
    public void repairsLengthsOfMultiByteValues() throws IOException {
        File file = file("1", records(true, VALUES));
        service.tryToRepairFileWithJsonSerializedValues(file);
        // The file must equal the same records rebuilt with byte-count lengths, so the keys and
        // string bytes stay as they were.
        assertArrayEquals(records(false, VALUES), Files.readAllBytes(file.toPath()));
    }

    @Test
    public void refusesRecordWithoutValueAndLeavesFileUnchanged() throws IOException {
        byte[] content = records(false, "abcdefgh}", "{}");
        File file = file("1", content);
        try {
            service.tryToRepairFileWithJsonSerializedValues(file);
            fail();
        } catch (RuntimeException e) {
            // Position 12 is where the first string begins, right after its 8-byte key and 4-byte
            // length.
            assertEquals("Could not find valid string in file " + file.getAbsolutePath() + " around position 12", e.getMessage());
        }
        // The failed run must not have written anything.
        assertArrayEquals(content, Files.readAllBytes(file.toPath()));
    }

    @Test
    public void repairsOnlyNumberNamedFilesInDirectory() throws IOException {
        // A leading minus sign still counts as a number name, while the suffix in 42.bak makes
        // that file be skipped.
        File numbered = file("-42", records(true, VALUES));
        File other = file("42.bak", records(true, VALUES));
        service.tryToRepairFilesInDirectory(folder.getRoot());
        assertArrayEquals(records(false, VALUES), Files.readAllBytes(numbered.toPath()));
        assertArrayEquals(records(true, VALUES), Files.readAllBytes(other.toPath()));
    }

    @Test
    public void refusesMissingDirectoryAndPlainFile() throws IOException {
        File missing = new File(folder.getRoot(), "missing");
        // An existing empty file reaches the not-a-directory check instead of the
        // missing-directory one.
        File plain = file("plain", new byte[0]);
        try {
            service.tryToRepairFilesInDirectory(missing);
            fail();
        } catch (RuntimeException e) {
            assertEquals("Directory " + missing.getAbsolutePath() + " does not exist!", e.getMessage());
        }
        try {
            service.tryToRepairFilesInDirectory(plain);
            fail();
        } catch (RuntimeException e) {
            assertEquals("Path " + plain.getAbsolutePath() + " is not a directory!", e.getMessage());
        }
    }

}
