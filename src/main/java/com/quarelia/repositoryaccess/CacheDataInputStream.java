package com.quarelia.repositoryaccess;

import java.io.EOFException;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads the little-endian binary data the server sends (entry lists, thumbnails, word locations).
 * Every read of a value throws EOFException at the end of the stream.
 */
class CacheDataInputStream extends FilterInputStream {

	CacheDataInputStream(InputStream in) {
		super(in);
	}

	public void readFully(byte[] b) throws IOException {
		readFully(b, 0, b.length);
	}

	public void readFully(byte[] b, int off, int len) throws IOException {
		while (len > 0) {
			int n = in.read(b, off, len);
			if (n < 0) {
				throw new EOFException();
			}
			off += n;
			len -= n;
		}
	}

	public int skipBytes(int n) throws IOException {
		int done = 0;
		while (done < n && read() >= 0) {
			done++;
		}
		return done;
	}

	public byte readByte() throws IOException {
		int b = in.read();
		if (b < 0) {
			throw new EOFException();
		}
		return (byte) b;
	}

	public boolean readBoolean() throws IOException {
		return readByte() != 0;
	}

	public int readUnsignedShort() throws IOException {
		return (int) readLittleEndian(2);
	}

	public short readShort() throws IOException {
		return (short) readLittleEndian(2);
	}

	public int readInt() throws IOException {
		return (int) readLittleEndian(4);
	}

	public long readLong() throws IOException {
		return readLittleEndian(8);
	}

	public double readDouble() throws IOException {
		return Double.longBitsToDouble(readLong());
	}

	private long readLittleEndian(int size) throws IOException {
		long value = 0;
		for (int i = 0; i < size; i++) {
			value |= (readByte() & 0xFFL) << (8 * i);
		}
		return value;
	}
}
