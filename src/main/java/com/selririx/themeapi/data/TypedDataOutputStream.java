package com.selririx.themeapi.data;

/**
 * Every value this writer emits is preceded by a one-byte type tag: 1 binary array, 2 signed byte,
 * 3 unsigned byte, 4 short, 5 unsigned short, 6 int, 7 long, 8 string, 9 variable-length size. A
 * reader must consume the tag before the value, and the tag numbers must stay as they are or
 * existing streams decode wrongly.
 */
public class TypedDataOutputStream extends DataOutputStream {

	public TypedDataOutputStream(int commVer, DataInputOutput dataInputOutput, String encoding) {
        super(commVer, dataInputOutput, encoding);
	}
	
	public TypedDataOutputStream(int commVer, DataInputOutput dataInputOutput, int size, String encoding) {
        super(commVer, dataInputOutput, size, encoding);
	}
	
	/** 
	 * Writes len bytes of data to the stream from the specified byte array, starting at 
	 * offset determined by <code>off</code>. 
	 * <p>
	 * This method will prepend the stream with byte sufficient to
	 * specify that the following array is a set of binary data.
	 * 
	 * @param bytes The source array to pull data from
	 * @param off The desired offset
	 * @param len The desired length
	 */
	public void write(byte[] bytes, int off, int len) {
		// The tag goes out through super.writeByte, not this.writeByte, so a single 1 is written;
		// calling the overridden method would add a stray 2 tag ahead of it.
		super.writeByte(DataStreamConstants.BYTE_ARRAY);
		// The length is written untagged through the superclass, so a binary block is tag 1, raw
		// size, then exactly len bytes, with no tag 9 between the tag and the size.
		super.writeVariableLengthSize(len);
		// For example, writing 3 bytes from offset 2 emits tag 1, the size 3, then bytes[2..4].
		super.write(bytes, off, len);
	}
	
	/**
	 * Writes a byte onto the destination stream.
	 * <p>
	 * This method will prepend the stream with byte sufficient to
	 * specify that the following byte is a signed byte.
	 * 
	 * @param bByte The byte to be written.
	 */
	public void writeByte(byte bByte) {
		super.writeByte(DataStreamConstants.BYTE);
		super.writeByte(bByte);
	}

	/**
	 * Writes an unsigned byte to the stream.
	 * <p>
	 * This method will prepend the stream with byte sufficient to
	 * specify that the following byte is an unsigned byte.
	 * 
	 * @param iUByte The unsigned (0-255) byte.
	 */
	public void writeUnsignedByte(int iUByte){
		super.writeByte(DataStreamConstants.UNSIGNED_BYTE);
		super.writeUnsignedByte(iUByte);
	}

	/**
	 * Writes a short (signed) to the stream
	 * <p>
	 * This method will prepend the stream with byte sufficient to
	 * specify that the following value is a signed short.
	 * 
	 * @param sShort The signed (-32768 - 32767) short.
	 */
	public void writeShort(short sShort) {
		super.writeByte(DataStreamConstants.SHORT);
		super.writeShort(sShort);
	}

	/**
	 * Writes an unsigned short to the stream
	 * <p>
	 * This method will prepend the stream with byte sufficient to
	 * specify that the following value is an unsigned short.
	 * 
	 * @param iUShort The unsigned (0 - 65535) short.
	 */
	public void writeUnsignedShort(int iUShort) {
		super.writeByte(DataStreamConstants.UNSIGNED_SHORT);
		super.writeUnsignedShort(iUShort);
	}

	/**
	 * Writes a signed (-2147483648 - 2147483647) integer to the stream.
	 * <p>
	 * This method will prepend the stream with byte sufficient to
	 * specify that the following value is a signed int.
	 * 
	 * @param iInt A signed int.
	 */
	public void writeInt(int iInt) {
		super.writeByte(DataStreamConstants.INT);
		super.writeInt(iInt);
	}
	
	public void writeLong(long lLong) {
		// Tag 7 followed by the superclass's long encoding.
		super.writeByte(DataStreamConstants.LONG);
		super.writeLong(lLong);
	}
	
	/** 
	 * Writes strString to the stream
	 * <p>
	 * This method will prepend the stream with byte sufficient to
	 * specify that the following value is a string.
	 */
	public void writeString(String strString){
		super.writeByte(DataStreamConstants.STRING);
		super.writeString(strString);
	}

	public void writeVariableLengthSize(int iSize) {
		// A size written on its own gets tag 9; the size inside a binary block (tag 1) carries no
		// tag of its own.
		super.writeByte(DataStreamConstants.VARIABLE_LENGTH);
		super.writeVariableLengthSize(iSize);
	}
}
