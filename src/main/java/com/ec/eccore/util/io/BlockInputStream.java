/*
 * Restricts reads from a wrapped stream to one byte range at a time and moves to later ranges only
 * by skipping forward. The constructor skips to the first range and startNewBlock repositions.
 * close does nothing, so successive blocks share the wrapped stream until closeUnderlyingStream is
 * called.
 */
package com.ec.eccore.util.io;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

class BlockInputStream extends FilterInputStream {
    private long rawPositionInBlock = 0;
    /**
     * Block length; a negative end index makes it Long.MAX_VALUE, so the block runs to end of
     * stream.
     */
    private long maxBytesToRead;
    /**
     * Absolute end offset of the current block, reused as the next block's start and to measure
     * the gap to skip.
     */
    private long prevEndIndex;

    public BlockInputStream(InputStream in, long blockStartIndex, long nextBlockStartIndex) throws IOException {
        super(in);
        setBytesToReadCount(blockStartIndex, nextBlockStartIndex);
        in.skip(blockStartIndex);
    }

    private void setBytesToReadCount(long blockStartIndex, long nextBlockStartIndex) {
        prevEndIndex = nextBlockStartIndex;
        if (nextBlockStartIndex < 0) {
            maxBytesToRead = Long.MAX_VALUE;
        } else {
            maxBytesToRead = nextBlockStartIndex - blockStartIndex;
        }
    }

    public void startNewBlock(long nextBlockStartIndex) throws IOException {
        startNewBlock(prevEndIndex, nextBlockStartIndex);
    }

    public void startNewBlock(long blockStartIndex, long nextBlockStartIndex) throws IOException {
        // Unread rest of this block plus the gap to the new start; for block 100..150 with 20
        // bytes read and a new start of 160, this is 30 + 10 = 40.
        long remaining = maxBytesToRead - rawPositionInBlock + (blockStartIndex - prevEndIndex);
        while (remaining > 0) {
            long skipped = in.skip(remaining);
            if (skipped <= 0) {
                // A zero skip does not mean end of stream, so one byte is read to make progress or
                // detect EOF.
                if (in.read() < 0)
                    break;
                skipped = 1;
            }
            remaining -= skipped;
        }
        setBytesToReadCount(blockStartIndex, nextBlockStartIndex);
        rawPositionInBlock = 0;
    }

    @Override
    public int read() throws IOException {
        if (rawPositionInBlock >= maxBytesToRead)
            return -1;
        final int val = in.read();
        if (val >= 0)
            rawPositionInBlock += 1;
        return val;
    }

    @Override
    public int read(byte[] buf, int off, int len) throws IOException {
        // The int cast is exact because it only runs when the remainder is below len.
        if (len > maxBytesToRead - rawPositionInBlock)
            len = (int) (maxBytesToRead - rawPositionInBlock);
        len = in.read(buf, off, len);
        if (len > 0)
            rawPositionInBlock += len;
        return len;
    }

    @Override
    public void close() {
        // The underlying stream stays open; it is closed via closeUnderlyingStream()
    }

    public void closeUnderlyingStream() throws IOException {
        in.close();
    }
}
