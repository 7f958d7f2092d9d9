/*
 * Static IO helpers shared by the storage clients: hex and base64 conversions, MD5 and SHA-256
 * checksums of files, streams and byte arrays, stream piping and quiet closing, temporary files,
 * a file channel sized for random-access writes, and two input stream wrappers (one that deletes
 * its backing file on close, one that exposes only a byte range of its source). Hex text is lower
 * case.
 */
package zendatra.server.libserver.util;

import java.io.BufferedInputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;
import java.util.HexFormat;

public class LibraryServerIOUtilities
{
    private static final int BUFFER_SIZE = 32768;

    private static final long DELETE_RETRY_DELAY_MILLIS = 100;

    public static String toHex(byte[] bytes)
    {
        return HexFormat.of().formatHex(bytes);
    }

    public static byte[] fromHex(String hex)
    {
        return HexFormat.of().parseHex(hex);
    }

    public static String toBase64String(byte[] bytes)
    {
        return Base64.getEncoder().encodeToString(bytes);
    }

    /** URL and file name safe alphabet ('-' and '_'), without '=' padding. */
    public static String toBase64URLSafeString(byte[] bytes)
    {
        return Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
    }

    public static byte[] fromBase64URLSafe(String text)
    {
        return Base64.getUrlDecoder().decode(text);
    }

    public static String convertBase64EncodedToHexEncoded(String base64)
    {
        return toHex(Base64.getDecoder().decode(base64));
    }

    public static String convertHexEncodedToBase64Encoded(String hex)
    {
        return toBase64String(fromHex(hex));
    }

    /** True when the text holds more than white space. */
    public static boolean nonEmptyPostTrim(String s)
    {
        return s != null && !s.trim().isEmpty();
    }

    public static boolean nullOrEmptyPostTrim(String s)
    {
        return !nonEmptyPostTrim(s);
    }

    /**
     * Prints the bytes to System.out in hex, bytesPerLine to a line, each line led by its offset
     * and, when includeAscii is set, followed by the printable characters.
     */
    public static void hexView(byte[] bytes, int bytesPerLine, boolean includeAscii)
    {
        for (int offset = 0; offset < bytes.length; offset += bytesPerLine)
        {
            int end = Math.min(offset + bytesPerLine, bytes.length);
            StringBuilder line = new StringBuilder(String.format("%08x ", offset));
            for (int i = offset; i < end; i++)
            {
                line.append(String.format(" %02x", bytes[i]));
            }
            if (includeAscii)
            {
                line.append("   ".repeat(bytesPerLine - (end - offset))).append("  ");
                for (int i = offset; i < end; i++)
                {
                    line.append(bytes[i] >= 0x20 && bytes[i] < 0x7f ? (char)bytes[i] : '.');
                }
            }
            System.out.println(line);
        }
    }

    public static byte[] getDigest(byte[] bytes, String algorithm) throws NoSuchAlgorithmException
    {
        return MessageDigest.getInstance(algorithm).digest(bytes);
    }

    public static String getSHA256ChecksumBase64Encoded(byte[] bytes)
    {
        return toBase64String(newDigest("SHA-256").digest(bytes));
    }

    /** Reads the stream to its end; the stream is not closed. */
    public static String getMD5ChecksumBase64Encoded(InputStream in) throws IOException
    {
        MessageDigest md5 = newDigest("MD5");
        digestStream(in, md5, null);
        return toBase64String(md5.digest());
    }

    /** Hex MD5 of the file content. */
    public static String getMD5Checksum(File file) throws IOException
    {
        MessageDigest md5 = newDigest("MD5");
        try (InputStream in = new FileInputStream(file))
        {
            digestStream(in, md5, null);
        }
        return toHex(md5.digest());
    }

    /** Hex MD5 and hex SHA-256 of the file content, read once. */
    public static Tuples.Pair<String, String> getMD5AndSHA256Checksums(File file) throws IOException
    {
        MessageDigest md5 = newDigest("MD5");
        MessageDigest sha256 = newDigest("SHA-256");
        try (InputStream in = new FileInputStream(file))
        {
            digestStream(in, md5, sha256);
        }
        return new Tuples.Pair<>(toHex(md5.digest()), toHex(sha256.digest()));
    }

    private static MessageDigest newDigest(String algorithm)
    {
        try
        {
            return MessageDigest.getInstance(algorithm);
        }
        catch (NoSuchAlgorithmException e)
        {
            // every Java platform must provide MD5 and SHA-256
            throw new IllegalStateException(e);
        }
    }

    private static void digestStream(InputStream in, MessageDigest first, MessageDigest second) throws IOException
    {
        byte[] buffer = new byte[BUFFER_SIZE];
        int count;
        while ((count = in.read(buffer)) != -1)
        {
            first.update(buffer, 0, count);
            if (second != null)
            {
                second.update(buffer, 0, count);
            }
        }
    }

    /**
     * Copies the input to its end into the output, flushes it, closes each stream whose flag is set
     * (also on failure) and returns the count of bytes copied.
     */
    public static long pipeStream(InputStream in, boolean closeIn, OutputStream out, boolean closeOut) throws IOException
    {
        try
        {
            long total = in.transferTo(out);
            out.flush();
            return total;
        }
        finally
        {
            if (closeIn)
            {
                streamClose(in);
            }
            if (closeOut)
            {
                streamClose(out);
            }
        }
    }

    /** Closes the stream, if any, ignoring a failure to close. */
    public static void streamClose(Closeable stream)
    {
        if (stream != null)
        {
            try
            {
                stream.close();
            }
            catch (IOException ignore)
            {
                // nothing more can be done with it
            }
        }
    }

    public static void closeChannelIgnoreException(FileChannel channel)
    {
        streamClose(channel);
    }

    /** True for an existing regular file that this process may read. */
    public static boolean canReadFile(File file)
    {
        return file != null && file.isFile() && file.canRead();
    }

    /**
     * Opens the file for reading and writing, created if absent and set to the given length, so
     * that segments can be written at any offset.
     */
    public static FileChannel getFileChannel(File file, long length) throws IOException
    {
        RandomAccessFile raf = new RandomAccessFile(file, "rw");
        try
        {
            raf.setLength(length);
            return raf.getChannel();
        }
        catch (IOException e)
        {
            raf.close();
            throw e;
        }
    }

    /** A new empty file in the directory (the default temporary directory when null). */
    public static File createTemporaryFile(File directory, String prefix, String suffix, boolean deleteOnExit) throws IOException
    {
        File file = File.createTempFile(prefix, suffix, directory);
        if (deleteOnExit)
        {
            file.deleteOnExit();
        }
        return file;
    }

    /** Deletes the file if it exists; a file that cannot be deleted now is deleted when the JVM exits. */
    public static void deleteTemporaryFile(File file)
    {
        if (file != null && file.exists() && !file.delete())
        {
            file.deleteOnExit();
        }
    }

    /**
     * Deletes the file, trying up to retries more times after a short delay while it still exists
     * (another handle may still hold it). Failures are not thrown; when the file outlives every
     * try and deleteOnExitOnFailure is set, it is deleted when the JVM exits.
     */
    public static void deleteFileConsumeExceptionWithDelayedRetry(File file, boolean deleteOnExitOnFailure, int retries)
    {
        if (file == null)
        {
            return;
        }
        try
        {
            for (int attempt = 0; file.exists() && !file.delete() && attempt < retries; attempt++)
            {
                Thread.sleep(DELETE_RETRY_DELAY_MILLIS);
            }
            if (file.exists() && deleteOnExitOnFailure)
            {
                file.deleteOnExit();
            }
        }
        catch (InterruptedException e)
        {
            Thread.currentThread().interrupt();
        }
        catch (SecurityException e)
        {
            // consumed, as the name says
        }
    }

    /** Reads from a temporary file and deletes that file when the stream is closed. */
    public static class AutoDeleteTempBackingFileInputStream extends FilterInputStream
    {
        private final File backingFile;

        public AutoDeleteTempBackingFileInputStream(File backingFile, BufferedInputStream in)
        {
            super(in);
            this.backingFile = backingFile;
        }

        @Override
        public void close() throws IOException
        {
            try
            {
                super.close();
            }
            finally
            {
                deleteTemporaryFile(backingFile);
            }
        }
    }

    /**
     * Exposes rangeLength bytes of a source stream of totalLength bytes, starting at rangeStart;
     * the bytes before the range are skipped on the first read.
     */
    public static class RangeRestrictedInputStream extends FilterInputStream
    {
        private long toSkip;
        private long remaining;

        public RangeRestrictedInputStream(InputStream in, long totalLength, long rangeStart, long rangeLength)
        {
            super(in);
            this.toSkip = rangeStart;
            this.remaining = Math.max(0, Math.min(rangeLength, totalLength - rangeStart));
        }

        private void skipToRange() throws IOException
        {
            if (toSkip > 0)
            {
                in.skipNBytes(toSkip);
                toSkip = 0;
            }
        }

        @Override
        public int read() throws IOException
        {
            byte[] one = new byte[1];
            return read(one, 0, 1) == -1 ? -1 : one[0] & 0xff;
        }

        @Override
        public int read(byte[] b, int off, int len) throws IOException
        {
            if (len == 0)
            {
                return 0;
            }
            skipToRange();
            if (remaining <= 0)
            {
                return -1;
            }
            int count = in.read(b, off, (int)Math.min(len, remaining));
            if (count > 0)
            {
                remaining -= count;
            }
            return count;
        }

        @Override
        public long skip(long n) throws IOException
        {
            skipToRange();
            long skipped = in.skip(Math.min(n, remaining));
            remaining -= skipped;
            return skipped;
        }

        @Override
        public int available() throws IOException
        {
            return toSkip > 0 ? 0 : (int)Math.min(in.available(), remaining);
        }

        @Override
        public boolean markSupported()
        {
            return false;
        }
    }
}
