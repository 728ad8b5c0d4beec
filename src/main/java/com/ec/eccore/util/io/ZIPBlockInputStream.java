package com.ec.eccore.util.io;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;

import org.apache.log4j.Logger;

/**
 * Reads a stream made of separately gzipped blocks, each holding blockSize uncompressed bytes. The
 * index stream holds 5-byte big-endian values: first the block size, then the file offset of each
 * block after the first.
 */
public class ZIPBlockInputStream extends InputStream {
    private BlockInputStream dataStream;
    private InputStream indxStream;
    private GZIPInputStream blockStream;
    private long blockSize;
    private long nextBlockPosInFile;
    private long curPosInBlock = 0;
    private long curPos = 0;
    private static final Logger log = Logger.getLogger(ZIPBlockInputStream.class);

    public ZIPBlockInputStream(InputStream dataStream, InputStream indxStream, long startPos) throws IOException {
        this.indxStream = indxStream;
        blockSize = readIndex();
        log.debug("Blocksize = " + blockSize);
        // Example: blockSize 1000 and startPos 2500 give block 2, starting 500 bytes into it.
        long startBlock = startPos / blockSize;
        curPosInBlock = startPos - startBlock * blockSize;
        log.debug("Start block = " + startBlock + ", start pos in block = " + curPosInBlock);
        long startBlockPosInFile = 0;
        if (startBlock > 0) {
            // The first index entry after the block size belongs to block 1, so block n's offset
            // comes after n-1 entries.
            indxStream.skip(5 * (startBlock - 1));
            startBlockPosInFile = readIndex();
        }
        nextBlockPosInFile = readIndex();
        log.debug("Start block pos in file = " + startBlockPosInFile + ", next block position = " + nextBlockPosInFile);
        this.dataStream = new BlockInputStream(dataStream, startBlockPosInFile, nextBlockPosInFile);
        blockStream = new GZIPInputStream(this.dataStream);
        blockStream.skip(curPosInBlock);
        curPos = startPos;
    }

    @Override
    public long skip(long count) throws IOException {
        log.debug("Asked to skip " + count + " bytes, curPos = " + curPos + ", curPosInBlock = " + curPosInBlock + ", blockSize = " + blockSize);
        // The request fits inside the current block, so only the decoder has to move.
        if (count < blockSize - curPosInBlock) {
            long skipped = blockStream.skip(count);
            log.debug("Skipped " + skipped + " bytes in current block.");
            curPosInBlock += skipped;
            curPos += skipped;
            return skipped;
        }
        blockStream.close();
        final long bytesToSkipInCurrentBlock = blockSize - curPosInBlock;
        // Example: blockSize 1000, curPosInBlock 300, count 2500 give 700 here, 1 whole block,
        // then 800 into the block after that.
        final long blocksToSkip = (count - bytesToSkipInCurrentBlock) / blockSize;
        final long bytesToSkipInNewBlock = count - bytesToSkipInCurrentBlock - blocksToSkip * blockSize;
        log.debug("Skipping " + bytesToSkipInCurrentBlock + " bytes in cur block, " + blocksToSkip + " whole blocks and " + bytesToSkipInNewBlock + " in new block");
        long newBlockStart;
        if (blocksToSkip == 0)
            newBlockStart = nextBlockPosInFile;
        else {
            // Entries up to the current block's next-block entry are already consumed, so skipping
            // blocksToSkip-1 more entries leaves the new block's offset next.
            indxStream.skip(5 * (blocksToSkip - 1));
            newBlockStart = readIndex();
        }
        // A missing index entry means the target lies past the last block; later reads return -1.
        if (newBlockStart < 0) {
            log.debug("EOF found - skipped beyond file end!");
            blockStream = null;
            return bytesToSkipInCurrentBlock + blocksToSkip * blockSize;
        }
        nextBlockPosInFile = readIndex();
        log.debug("New block start = " + newBlockStart + ", next block start = " + nextBlockPosInFile);
        dataStream.startNewBlock(newBlockStart, nextBlockPosInFile);
        blockStream = new GZIPInputStream(dataStream);
        curPosInBlock = blockStream.skip(bytesToSkipInNewBlock);
        curPos += bytesToSkipInCurrentBlock + blocksToSkip * blockSize + curPosInBlock;
        log.debug("Actual skipped in cur block = " + curPosInBlock + ", new pos = " + curPos);
        return bytesToSkipInCurrentBlock + blocksToSkip * blockSize + curPosInBlock;
    }

    @Override
    public int read() throws IOException {
        if (blockStream == null)
            return -1;
        int value = blockStream.read();
        // The end of one gzip member moves reading on to the next block; only a negative next
        // offset ends the whole stream.
        if (value < 0) {
            blockStream.close();
            curPosInBlock = 0;
            if (nextBlockPosInFile < 0) {
                blockStream = null;
                return -1;
            }
            nextBlockPosInFile = readIndex();
            // The single-argument form starts the new block where the previous block ended, then
            // reads the offset after it to know where this block stops.
            dataStream.startNewBlock(nextBlockPosInFile);
            blockStream = new GZIPInputStream(dataStream);
            return read();
        }
        ++curPosInBlock;
        ++curPos;
        return value;
    }

    /**
     * Reads one 5-byte big-endian value, or -1 if the index ends before all five bytes arrive.
     */
    long readIndex() throws IOException {
        long res = 0;
        for (int i = 0; i < 5; i++) {
            long tmp = indxStream.read();
            if (tmp < 0)
                return -1;
            res = (res << 8) + tmp;
        }
        return res;
    }

    @Override
    public void close() throws IOException {
        if (blockStream != null) {
            blockStream.close();
            blockStream = null;
        }
        dataStream.closeUnderlyingStream();
        indxStream.close();
    }

    public long getPosition() {
        return curPos;
    }
}
