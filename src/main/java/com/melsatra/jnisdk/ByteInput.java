/*
 * Serializes values into a fixed 1024-byte buffer, writing each one at the current offset and
 * advancing by its size. Plain put methods write little-endian and the putNet variants write
 * big-endian. getCopyBytes returns exactly the bytes written since the last initOffset.
 */
package com.melsatra.jnisdk;

import java.nio.charset.Charset;

class ByteInput {
	/**
	 * A write that would pass the end of this array throws an index-out-of-bounds exception before
	 * the offset moves.
	 */
	private byte[] byts = new byte[1024];
	private int offset = 0;

	/**
	 * Rewinds for reuse without clearing the buffer; getCopyBytes ignores old bytes beyond the new
	 * offset.
	 */
	void initOffset() {
		offset = 0;
	}

	public void putShort(short n) {
		byte b[] = new byte[2];

		// Low byte first: 0x1234 is written as 0x34, 0x12, whereas putNetShort writes 0x12, 0x34.
		b[0] = (byte) (n & 0xff);
		b[1] = (byte) ((n & 0xff00) >> 8);

		System.arraycopy(b, 0, byts, offset, b.length);

		offset += b.length;
	}

	void putNetShort(short n) {
		byte b[] = new byte[2];

		b[0] = (byte) ((n & 0xff00) >> 8);
		b[1] = (byte) (n & 0xff);

		System.arraycopy(b, 0, byts, offset, b.length);

		offset += b.length;
	}

	public void putChar(char n) {
		byte b[] = new byte[2];

		b[0] = (byte) (n & 0xff);
		b[1] = (byte) ((n & 0xff00) >> 8);
		System.arraycopy(b, 0, byts, offset, b.length);

		offset += b.length;
	}

	void putInt(long n) {
		byte b[] = new byte[4];

		b[0] = (byte) (n & 0xff);
		b[1] = (byte) ((n & 0xff00) >> 8);
		b[2] = (byte) ((n & 0xff0000) >> 16);
		b[3] = (byte) ((n & 0xff000000) >> 24);
		System.arraycopy(b, 0, byts, offset, b.length);
		offset += b.length;
	}

	void putNetInt(long n) {
		byte b[] = new byte[4];

		b[3] = (byte) (n & 0xff);
		b[2] = (byte) ((n & 0xff00) >> 8);
		b[1] = (byte) ((n & 0xff0000) >> 16);
		b[0] = (byte) ((n & 0xff000000) >> 24);
		System.arraycopy(b, 0, byts, offset, b.length);
		offset += b.length;
	}

	public void putLong(long l) {
		byte[] b = new byte[8];
		b[0] = (byte) (l & 0xff);
		b[1] = (byte) ((l >> 8) & 0xff);
		b[2] = (byte) ((l >> 16) & 0xff);
		b[3] = (byte) ((l >> 24) & 0xff);
		b[4] = (byte) ((l >> 32) & 0xff);
		b[5] = (byte) ((l >> 40) & 0xff);
		b[6] = (byte) ((l >> 48) & 0xff);
		b[7] = (byte) ((l >> 56) & 0xff);
		System.arraycopy(b, 0, byts, offset, b.length);
		offset += b.length;
	}

	public void putFloat(float f) {
		// Writes the IEEE 754 bit pattern little-endian through putInt.
		int fbit = Float.floatToIntBits(f);
		putInt(fbit);
	}

	public void putDouble(double d) {
		long fbit = Double.doubleToLongBits(d);
		putLong(fbit);
	}

	public void putBytes(byte[] byt, int s, int len) {
		System.arraycopy(byt, s, byts, offset, len);
		offset += len;
	}

	public void putBytes(byte[] byt) {
		System.arraycopy(byt, 0, byts, offset, byt.length);
		offset += byt.length;
	}

	void putByte(byte byt) {
		byts[offset] = byt;
		offset++;
	}

	/**
	 * Writes only the encoded bytes, with no length prefix or terminator, and advances by the byte
	 * count, which can exceed the character count: "é" takes 2 bytes in UTF-8.
	 */
	void putString(String value, String encoding) {
		Charset charsetName = Charset.forName(encoding);
		System.arraycopy(value.getBytes(charsetName), 0, byts, offset,
				value.getBytes(charsetName).length);
		offset = offset + value.getBytes(charsetName).length;
	}

	public void putString(String value) {
		putString(value, "UTF-8");
	}

	byte[] getCopyBytes() {
		byte[] ret = new byte[offset];
		System.arraycopy(byts, 0, ret, 0, ret.length);

		return ret;
	}

	/**
	 * Returns the whole backing array, not a copy; getLength tells how much of it is filled.
	 */
	public byte[] getBytes() {
		return byts;
	}

	public int getLength() {
		return offset;
	}

}
