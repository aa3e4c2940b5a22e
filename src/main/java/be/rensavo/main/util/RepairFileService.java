/*
 * Rewrites record files in which each record is an 8-byte key, a 4-byte length and a string
 * expected to hold a JSON object. Parsing tolerates offsets and lengths that are off by searching
 * for the braces, collects every record, then rewrites the file with lengths recomputed from the
 * re-encoded strings. The directory method applies this to each file whose name is an integer.
 */
package be.rensavo.main.util;

import be.rensavo.application.annotations.BowComponent;
import be.rensavo.util.KeyValue;
import be.rensavo.util.SerializationUtils;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

@BowComponent
public class RepairFileService {

    /**
     * The declared length only seeds the search; the stored string is taken from the first opening
     * brace to the first closing brace after it.
     */
    public void tryToRepairFileWithJsonSerializedValues(File file) throws IOException {
        byte[] buffer = readFile(file);
        List<KeyValue<String>> values = new ArrayList<>();
        int position = 0;
        while (position < buffer.length) {
            long key = SerializationUtils.bytesToLong(buffer, position);
            position += Long.BYTES;
            int length = SerializationUtils.bytesToInt(buffer, position);
            position += Integer.BYTES;
            // look a few bytes ahead for the opening brace of the JSON value
            int startPos = position - 1;
            boolean foundGoodStartPos = false;
            // Tries start offsets from position to position + 6, seven candidates in all, each
            // decoded with the declared length; with a stray two-byte prefix, the brace is found
            // at position + 2.
            while (!foundGoodStartPos && startPos < buffer.length && startPos - position < 6) {
                startPos++;
                String value = SerializationUtils.bytesToString(buffer, startPos, length);
                if (value.startsWith("{")) {
                    foundGoodStartPos = true;
                }
            }
            // extend the value until it ends with the closing brace
            boolean foundGoodEndPos = false;
            // The first candidate end is startPos + length, then it grows one byte at a time until
            // the decoded text ends with a closing brace, so a declared length that is too short
            // still reaches the brace.
            int endPos = startPos + length - 1;
            while (!foundGoodEndPos && endPos < buffer.length) {
                endPos++;
                String value = SerializationUtils.bytesToString(buffer, startPos, endPos - startPos);
                if (value.endsWith("}")) {
                    foundGoodEndPos = true;
                }
            }

            if (!foundGoodStartPos || !foundGoodEndPos) {
                throw new RuntimeException("Could not find valid string in file " + file.getAbsolutePath() + " around position " + position);
            }
            values.add(new KeyValue<>(key, SerializationUtils.bytesToString(buffer, startPos, endPos - startPos)));
            // The next record is assumed to begin right after the closing brace, not at startPos
            // plus the declared length.
            position = endPos;
        }
        // The file is overwritten only after every record has been parsed, so a failure while parsing
        // leaves it unchanged.
        DataOutputStream dos = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(file)));
        for (KeyValue<String> value : values) {
            dos.writeLong(value.getKey());
            byte[] stringAsBytes = SerializationUtils.stringToBytes(value.getValue());
            // The length written is the byte count of the re-encoded string, so each rewritten
            // length matches the stored value.
            dos.writeInt(stringAsBytes.length);
            dos.write(stringAsBytes);
        }
        dos.close();
    }

    public void tryToRepairFilesInDirectory(File directory) throws IOException {
        if (!directory.exists()) {
            throw new RuntimeException("Directory " + directory.getAbsolutePath() + " does not exist!");
        }
        if (!directory.isDirectory()) {
            throw new RuntimeException("Path " + directory.getAbsolutePath() + " is not a directory!");
        }
        File[] files = directory.listFiles();
        for (File file : files) {
            // Only names made of an optional minus and digits, such as "42" or "-7", are repaired;
            // other files are skipped.
            if (file.getName().matches("-?[0-9]+")) {
                tryToRepairFileWithJsonSerializedValues(file);
            }
        }
    }

    private byte[] readFile(File file) throws IOException {
        // The size is cast to int, so the whole file is held in one array.
        int length = (int) file.length();
        byte[] buffer = new byte[length];
        FileInputStream fis = new FileInputStream(file);
        int bytesRead;
        try {
            // A single read call must fill the buffer; a short read throws instead of retrying.
            bytesRead = fis.read(buffer);
        } finally {
            fis.close();
        }
        if (bytesRead != buffer.length) {
            throw new RuntimeException("Expected to read " + buffer.length + " but read " + bytesRead);
        }
        return buffer;
    }

}
