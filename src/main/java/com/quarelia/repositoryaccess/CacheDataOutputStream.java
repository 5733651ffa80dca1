package com.quarelia.repositoryaccess;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes little-endian binary data, without buffering, in the layout CacheDataInputStream reads.
 */
class CacheDataOutputStream extends FilterOutputStream {

	CacheDataOutputStream(OutputStream out) {
		super(out);
	}

	public void writeByte(int v) throws IOException {
		out.write(v);
	}

	public void writeBoolean(boolean v) throws IOException {
		out.write(v ? 1 : 0);
	}

	public void writeShort(int v) throws IOException {
		writeLittleEndian(v, 2);
	}

	public void writeInt(int v) throws IOException {
		writeLittleEndian(v, 4);
	}

	public void writeLong(long v) throws IOException {
		writeLittleEndian(v, 8);
	}

	public void writeFloat(float v) throws IOException {
		writeInt(Float.floatToIntBits(v));
	}

	public void writeDouble(double v) throws IOException {
		writeLong(Double.doubleToLongBits(v));
	}

	/**
	 * Writes the UTF-16LE code units of the string; the caller writes its length first.
	 */
	public void writeUTF(String s) throws IOException {
		for (int i = 0; i < s.length(); i++) {
			writeShort(s.charAt(i));
		}
	}

	private void writeLittleEndian(long v, int size) throws IOException {
		for (int i = 0; i < size; i++) {
			out.write((int) (v >>> (8 * i)) & 0xFF);
		}
	}
}
