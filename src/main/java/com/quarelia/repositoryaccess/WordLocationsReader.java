package com.quarelia.repositoryaccess;

import com.quarelia.util.Rectangle;

import java.io.IOException;
import java.io.InputStream;

/**
 * Represents a reader for word locations stored in a WDL file.
 */
public class WordLocationsReader {
    /**
     * Constructs a WordLocationsReader.
     * 
     * @param inStream A stream for a WDL file.
     */
    public WordLocationsReader(InputStream inStream) {
        if (inStream == null) {
            throw new NullPointerException("inStream");
        }

        this.binaryReader = new CacheDataInputStream(inStream);
    }

    /**
     * Reads a single word location
     * 
     * @return Returns a Rectangle representing the next word location.
     */
    public Rectangle read() {
        int left, top, width, height;
        Rectangle rect;

        // read Rectangle, error if EOF
        try {
            // One location is four 16-bit values (8 bytes), read here as unsigned 0..65535. Any
            // IOException, end of stream included, sets eof and returns null, and a partly read
            // record is dropped.
            left = binaryReader.readUnsignedShort();
            top = binaryReader.readUnsignedShort();
            width = binaryReader.readUnsignedShort();
            height = binaryReader.readUnsignedShort();

            rect = new Rectangle(left, top, width, height);
            return rect;
        } catch (IOException ex) {
            this.eof = true;
            return null;
        }
    }

    /**
     * Reads word locations from the wdl file and stores them into an array.
     * 
     * @param buffer An array to write data to.
     * @param bufIndex The index where data transfer begins.
     * @param count Number of data to read.
     * @return The number of word locations read into the array.
     */
    public int read(Rectangle[] buffer, int bufIndex, int count) {
        if (buffer == null) {
            throw new NullPointerException("buffer");
        }

        // bufIndex must lie inside the buffer even when count is 0.
        if (bufIndex < 0 || bufIndex >= buffer.length) {
            throw new IllegalArgumentException("index");
        }

        // count may fill the rest of the buffer. For example, length 10 with bufIndex 7 allows up
        // to 3.
        if (count < 0 || (bufIndex + count) > buffer.length) {
            throw new IllegalArgumentException("count");
        }

        // Once eof is set, no further read is attempted.
        if (this.eof) {
            return 0;
        }

        int idx = 0, left, top, width, height;
        try {
            // Fields are read as unsigned 0..65535, as in read().
            for (; idx < count; ++idx) {
                // read a Rectangle, error if EOF
                left = binaryReader.readUnsignedShort();
                top = binaryReader.readUnsignedShort();
                width = binaryReader.readUnsignedShort();
                height = binaryReader.readUnsignedShort();

                buffer[bufIndex + idx] = new Rectangle(left, top, width, height);
            }
        } catch (IOException ex) {
            // Returns the number of complete records already stored. A record cut off midway is
            // not written.
            this.eof = true;
        }

        return idx;
    }

    /**
     * True if the read position is at the end of the stream; else False.
     */
    boolean isEndOfStream() {
        return this.eof;
    }
    
    /**
     * Closes the internal stream
     */
    public void close() {
        // Errors from closing are ignored. eof is set afterwards, so array reads then return 0.
        try {
            binaryReader.close();
        } catch (IOException ex) {
        }
        this.eof = true;
    }
    
    private CacheDataInputStream binaryReader;
    private boolean eof;
}
