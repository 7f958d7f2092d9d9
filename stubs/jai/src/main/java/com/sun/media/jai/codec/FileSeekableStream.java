/*
 * Stand-in for the imaging library's FileSeekableStream: a file read as a stream that can also
 * seek and read big-endian numbers. The codec classes open the same file again through ImageIO.
 */
package com.sun.media.jai.codec;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

public class FileSeekableStream extends InputStream {
    final File file;
    private final RandomAccessFile raf;
    /** The ImageIO input of a decoder made on this stream; closed with it. */
    Closeable decoderInput;

    public FileSeekableStream(String name) throws IOException {
        file = new File(name);
        raf = new RandomAccessFile(file, "r");
    }

    @Override
    public int read() throws IOException {
        return raf.read();
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException {
        return raf.read(b, off, len);
    }

    /** Moves forward by n bytes at most, stopping at the end of the file. */
    @Override
    public long skip(long n) throws IOException {
        long from = raf.getFilePointer();
        long to = Math.min(from + Math.max(n, 0), raf.length());
        raf.seek(to);
        return to - from;
    }

    public void seek(long pos) throws IOException {
        raf.seek(pos);
    }

    public long getFilePointer() throws IOException {
        return raf.getFilePointer();
    }

    public byte readByte() throws IOException {
        return raf.readByte();
    }

    public short readShort() throws IOException {
        return raf.readShort();
    }

    public int readInt() throws IOException {
        return raf.readInt();
    }

    @Override
    public void close() throws IOException {
        raf.close();
        if (decoderInput != null)
            decoderInput.close();
    }
}
