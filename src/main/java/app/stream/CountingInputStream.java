package app.stream;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Counts bytes as they pass through. At end of stream it throws if fewer than expectedLength bytes
 * arrived; reading more than expected is not an error.
 */
public final class CountingInputStream extends FilterInputStream {
    public final long expectedLength;
    public int count;

    public CountingInputStream(InputStream downloadStream, long expectedLength) {
        super(downloadStream);
        this.expectedLength = expectedLength;
    }

    public final int addBytesRead(int read) throws IOException {
        if (read >= 0) {
            // Only add to the count if the current read gave us valid data instead of eof
            count += read;
        } else {
            // When a read is done and the value is negative, it reaches the end of the stream
            // so we verify we read the specified number of bytes, if not throw an exception.
            long bytesMissing = expectedLength - count;
            if (bytesMissing > 0) {
                throw new IOException("Failed to read all expected data"
                        + ", expected: " + expectedLength
                        + ", but read: " + count);
            }
        }

        return read;
    }

    @Override public synchronized int available() throws IOException {
        // Reports the larger of the bytes still expected and the bytes the wrapped stream has
        // ready. For example, 100 expected, 40 read and 10 buffered gives 60.
        return (int) Math.max(expectedLength - count, in.available());
    }

    @Override public synchronized int read() throws IOException {
        int read = super.read();
        // A single-byte read counts as one byte, and -1 is passed on at end of stream so the
        // length check runs.
        addBytesRead(read >= 0 ? 1 : -1);
        return read;
    }

    @Override public int read(byte[] buffer) throws IOException {
        // Routes through the three-argument overload so these bytes are counted there.
        return read(buffer, 0, buffer.length);
    }

    @Override public synchronized int read(byte[] buffer, int byteOffset, int byteCount)
            throws IOException {
        return addBytesRead(super.read(buffer, byteOffset, byteCount));
    }
}
