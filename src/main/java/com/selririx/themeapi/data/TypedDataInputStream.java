package com.selririx.themeapi.data;

import java.io.IOException;

/**
 * Each value is preceded by a one-byte type tag, which is checked before the value is read. A
 * mismatch throws MalformedDataException. The tags are 1 for a byte array, 2 for a byte, 3 for an
 * unsigned byte, 4 for a short, 5 for an unsigned short, 6 for an int, 7 for a long, 8 for a
 * string and 9 for a size.
 */
public class TypedDataInputStream extends DataInputStream {
	public TypedDataInputStream(int commVer, DataInputOutput dataInputOutput, String encoding) throws IOException{
		super(commVer, dataInputOutput, encoding);
	}

	public TypedDataInputStream( byte[] data, int offset, int length) throws IOException{
		super( data, offset, length);
	}

    /**
	 * Read a type number followed by a variable length size followed by the specified number of bytes
	 * 
	 * @param b the array to store the bytes read.
	 * @param offset the position in the array to store the first byte at
	 * @param expectedLen the expected number of bytes to read
	 * @throws IOException if the type or length doesn't match or the bytes cannot be read.
	 */
	public void read(byte[] b, int offset, int expectedLen) throws IOException {
		byte type = super.readByte();
		
		if (type != DataStreamConstants.BYTE_ARRAY)
			throw new MalformedDataException("Unexpected type number " + type + " during byte array read.");
		
		// The parent's untagged size reader is called here, so the array length follows tag 1
		// directly, with no tag 9 of its own.
		int len = super.readVariableLengthSize();
		
		// The caller must know the exact length in advance. Any other length is rejected before
		// bytes are read into b.
		if( len != expectedLen )
			throw new MalformedDataException("Byte array length of " + len + " not equal to requested length of " + expectedLen + ".");
		
		// Exactly expectedLen bytes are read into b starting at offset, so b needs offset +
		// expectedLen capacity.
		super.read( b, offset, expectedLen );
	}

	/**
	 * Read a type number followed by a byte
	 * 
	 * @return the byte read.
	 * @throws IOException
	 */
	public byte readByte() throws IOException {
		// The tag is read through the parent because this override would otherwise expect its own
		// tag before the tag.
		byte type = super.readByte();
		
		if (type != DataStreamConstants.BYTE)
			throw new MalformedDataException("Unexpected type number " + type + " during byte read.");
		
		return super.readByte();
	}
	
	/**
	 * Read a type number followed by an unsigned byte
	 * 
	 * @return the unsigned byte read
	 * @throws IOException
	 */
	public int readUnsignedByte() throws IOException {
		byte type = super.readByte();
		
		if (type != DataStreamConstants.UNSIGNED_BYTE)
			throw new MalformedDataException("Unexpected type number " + type + " during unsigned byte read.");
		
		return super.readUnsignedByte();
	}

	/**
	 * Read a type number followed by a short
	 * 
	 * @return the short read
	 * @throws IOException
	 */
	public short readShort() throws IOException {
		byte type = super.readByte();
		
		if (type != DataStreamConstants.SHORT)
			throw new MalformedDataException("Unexpected type number " + type + " during short read.");
		
		return super.readShort();
	}

	/**
	 * Read a type number followed by an unsigned short
	 * 
	 * @return the unsigned short read
	 * @throws IOException
	 */
	public int readUnsignedShort() throws IOException {
		byte type = super.readByte();
		
		if (type != DataStreamConstants.UNSIGNED_SHORT)
			throw new MalformedDataException("Unexpected type number " + type + " during unsigned short read.");
		
		return super.readUnsignedShort();
	}

	/**
	 * Read a type number followed by an int
	 * 
	 * @return the int read
	 * @throws IOException
	 */
	public int readInt() throws IOException {
		byte type = super.readByte();
		
		if (type != DataStreamConstants.INT)
			throw new MalformedDataException("Unexpected type number " + type + " during int read.");
		
		return super.readInt();
	}

	/**
	 * Read a type number followed by a long
	 * 
	 * @return the long read
	 * @throws IOException
	 */	
	public long readLong() throws IOException {
		byte type = super.readByte();
		
		if (type != DataStreamConstants.LONG)
			throw new MalformedDataException("Unexpected type number " + type + " during long read.");
		
		return super.readLong();
	}

	/**
	 * Read a type number followed by a string
	 * 
	 * @return the string read
	 * @throws IOException
	 */	
	public String readString() throws IOException {
		byte type = super.readByte();
		
		if (type != DataStreamConstants.STRING)
			throw new MalformedDataException("Unexpected type number " + type + " during string read.");
		
		return super.readString();
	}
	
	/**
	 * Read a type number followed by a variable length encoded size
	 * 
	 * @return the integer decoded from the stream
	 * @throws IOException
	 */
	public int readVariableLengthSize() throws IOException {
		byte type = super.readByte();
		
		if (type != DataStreamConstants.VARIABLE_LENGTH)
			throw new MalformedDataException("Unexpected type number " + type + " during  read.");
		
		// A tagged size is read with tag 9 followed by the parent's variable-length encoding.
		return super.readVariableLengthSize();
	}
}
