/*
 * Exercises LibraryServerIOUtilities: temporary files, stream piping, readability checks and MD5
 * and SHA-256 checksums in hex and Base64. It also covers URL-safe Base64 and hex conversion, a
 * stream cut down to a byte range, out-of-order writes through a file channel, and a stream that
 * deletes its file on close. Each test works inside its own JUnit temporary directory. The
 * checksum test compares every path and encoding against the two fixed hex digests of the ASCII
 * text hello.
 */
package zendatra.server.libserver.util;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class LibraryServerIOUtilitiesTest {

    private static final String MD5_HELLO_HEX = "5d41402abc4b2a76b9719d911017c592";
    private static final String SHA256_HELLO_HEX = "2cf24dba5fb0a30e26e83b2ac5b9e29e1b161e5c1fa7425e73043362938b9824";

    @Test
    void checksumsOfFileStreamAndBytesAgreeAcrossEncodings(@TempDir Path dir) throws Exception {
        File file = LibraryServerIOUtilities.createTemporaryFile(dir.toFile(), "chk", ".tmp", false);
        // pipeStream returns the number of bytes copied, which is 5 for hello.
        long piped = LibraryServerIOUtilities.pipeStream(new ByteArrayInputStream("hello".getBytes(StandardCharsets.US_ASCII)), true,
                Files.newOutputStream(file.toPath()), true);
        assertEquals(5, piped);
        assertTrue(LibraryServerIOUtilities.canReadFile(file));
        // A directory gives false even though the directory itself can be read, so canReadFile
        // asks for more than read permission.
        assertFalse(LibraryServerIOUtilities.canReadFile(dir.toFile()));

        // One call gives both digests as a pair, MD5 as value0 and SHA-256 as value1.
        Tuples.Pair<String, String> both = LibraryServerIOUtilities.getMD5AndSHA256Checksums(file);
        assertEquals(MD5_HELLO_HEX, both.getValue0());
        assertEquals(SHA256_HELLO_HEX, both.getValue1());
        assertEquals(MD5_HELLO_HEX, LibraryServerIOUtilities.getMD5Checksum(file));
        String md5Base64 = LibraryServerIOUtilities.getMD5ChecksumBase64Encoded(new FileInputStream(file));
        // The Base64 form of the 16 MD5 bytes, converted back to hex, must equal the constant. The
        // next line checks the conversion the other way.
        assertEquals(MD5_HELLO_HEX, LibraryServerIOUtilities.convertBase64EncodedToHexEncoded(md5Base64));
        assertEquals(md5Base64, LibraryServerIOUtilities.convertHexEncodedToBase64Encoded(MD5_HELLO_HEX));
        // The byte-array path to a SHA-256 digest must agree with the hex constant once both are
        // in the same Base64 form.
        assertEquals(LibraryServerIOUtilities.convertHexEncodedToBase64Encoded(SHA256_HELLO_HEX),
                LibraryServerIOUtilities.getSHA256ChecksumBase64Encoded("hello".getBytes(StandardCharsets.US_ASCII)));

        // These bits split into the 6-bit groups 62, 63, 63 and 0, which standard Base64 writes as
        // +/8A. The URL-safe alphabet writes -_8A instead, and three bytes give four characters
        // with no padding.
        byte[] bytes = {(byte) 0xfb, (byte) 0xff, 0x00};
        assertEquals("-_8A", LibraryServerIOUtilities.toBase64URLSafeString(bytes));
        assertArrayEquals(bytes, LibraryServerIOUtilities.fromBase64URLSafe("-_8A"));
        assertArrayEquals(bytes, LibraryServerIOUtilities.fromHex(LibraryServerIOUtilities.toHex(bytes)));
    }

    @Test
    void rangeRestrictedStreamGivesOnlyTheRange() throws Exception {
        // With 3 and 4, the stream starts at offset 3 of the ten source bytes and yields four
        // bytes: 3, then 456, then -1 at the end.
        InputStream range = new LibraryServerIOUtilities.RangeRestrictedInputStream(
                new ByteArrayInputStream("0123456789".getBytes(StandardCharsets.US_ASCII)), 10, 3, 4);
        assertEquals('3', range.read());
        assertEquals("456", new String(range.readAllBytes(), StandardCharsets.US_ASCII));
        assertEquals(-1, range.read());
    }

    @Test
    void fileChannelIsSizedForSegmentWritesAndTempFileGoesOnClose(@TempDir Path dir) throws Exception {
        File file = dir.resolve("segments.bin").toFile();
        // The second half is written before the first. The later read giving abcdef shows that
        // writes at any position up to 6 bytes land where they are aimed.
        try (FileChannel channel = LibraryServerIOUtilities.getFileChannel(file, 6)) {
            channel.write(ByteBuffer.wrap("def".getBytes(StandardCharsets.US_ASCII)), 3);
            channel.write(ByteBuffer.wrap("abc".getBytes(StandardCharsets.US_ASCII)), 0);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Closing this stream through try-with-resources also removes the file it reads, which the
        // last assertion checks.
        try (InputStream in = new LibraryServerIOUtilities.AutoDeleteTempBackingFileInputStream(file,
                new BufferedInputStream(new FileInputStream(file)))) {
            in.transferTo(out);
        }
        assertEquals("abcdef", out.toString(StandardCharsets.US_ASCII));
        assertFalse(file.exists());
    }
}
