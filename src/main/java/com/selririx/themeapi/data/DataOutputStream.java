/*
 * Encodes big-endian primitives and length-prefixed strings into a growable byte array, mirroring
 * what DataInputStream reads. When built with a DataInputOutput, the first writeDataHeaderSize()
 * bytes are reserved ahead of the payload, and close() hands the header area plus payload to
 * writeData in one call, then drops its references. Every write reserves space through
 * getNextAvailable, which grows the array to a power of two of at least 64 bytes when it runs
 * short.
 */
package com.selririx.themeapi.data;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

public class DataOutputStream
{
   /**
    * Index of the next byte to write; it counts the reserved header, so getLength includes it.
    */
   private int m_nextAvailable;
   /**
    * Bytes still free in m_byteBuffer after m_nextAvailable.
    */
   private int m_sizeAvailable;
   private byte[] m_byteBuffer;
   private DataInputOutput m_dataInputOutput;
   private int m_commVer;
   private String m_encoding;

   public DataOutputStream(int commVer, DataInputOutput dataInputOutput, String encoding)
   {
      m_encoding = encoding;
      m_commVer = commVer;
      m_dataInputOutput = dataInputOutput;
      // No array is allocated here; the first write sees zero space and allocates one.
      m_nextAvailable = dataInputOutput.writeDataHeaderSize();
      m_sizeAvailable = 0;
   }

   public DataOutputStream(int commVer, DataInputOutput dataInputOutput, int bufferSize, String encoding)
   {
      m_encoding = encoding;
      m_commVer = commVer;
      m_dataInputOutput = dataInputOutput;
      m_nextAvailable = dataInputOutput.writeDataHeaderSize();
      // Sized so that bufferSize payload bytes fit after the header without growing.
      m_byteBuffer = new byte[m_nextAvailable + bufferSize];
      m_sizeAvailable = bufferSize;
   }

   /**
    * Reserves no header, so writes start at index 0.
    */
   public DataOutputStream(int bufferSize)
   {
      m_byteBuffer = new byte[bufferSize];
      m_sizeAvailable = bufferSize;
   }

   public void write(byte[] data)
   {
      write(data, 0, data.length);
   }

   public void write(byte[] data, int offset, int length)
   {
      int next = getNextAvailable(length);
      System.arraycopy(data, offset, m_byteBuffer, next, length);
   }

   public void writeByte(byte data)
   {
      int next = getNextAvailable(1);
      m_byteBuffer[next] = data;
   }

   public void writeUnsignedByte(int data)
   {
      assert data >= 0 && data <= 255 : "Writing out of range unsigned byte value.";
      int next = getNextAvailable(1);
      m_byteBuffer[next] = (byte)data;
   }

   public void writeShort(short data)
   {
      int next = getNextAvailable(2);
      m_byteBuffer[next++] = (byte) (data >>> 8);
      m_byteBuffer[next] = (byte) data;
   }

   public void writeUnsignedShort(int data)
   {
      assert data >= 0 && data <= 65535 : "Writing out of range unsigned short.";
      int next = getNextAvailable(2);
      m_byteBuffer[next++] = (byte) (data >>> 8);
      m_byteBuffer[next] = (byte) data;
   }

   public void writeInt(int data)
   {
      int next = getNextAvailable(4);
      m_byteBuffer[next++] = (byte) (data >>> 24);
      m_byteBuffer[next++] = (byte) (data >>> 16);
      m_byteBuffer[next++] = (byte) (data >>> 8);
      m_byteBuffer[next] = (byte) data;
   }

   public void writeLong(long data)
   {
      int next = getNextAvailable(8);
      m_byteBuffer[next++] = (byte) (data >>> 56);
      m_byteBuffer[next++] = (byte) (data >>> 48);
      m_byteBuffer[next++] = (byte) (data >>> 40);
      m_byteBuffer[next++] = (byte) (data >>> 32);
      m_byteBuffer[next++] = (byte) (data >>> 24);
      m_byteBuffer[next++] = (byte) (data >>> 16);
      m_byteBuffer[next++] = (byte) (data >>> 8);
      m_byteBuffer[next] = (byte) data;
   }

   public void writeString(String data, String encoding)
   {
      byte[] bytes = null;
      try
      {
         // If the charset name is unknown, this falls back to the platform default charset instead
         // of failing.
         bytes = data.getBytes(encoding);
      }
      catch (UnsupportedEncodingException e)
      {
         bytes = data.getBytes();
      }

      // The prefix counts encoded bytes, not chars: "é" in UTF8 gives 2.
      int length = bytes.length;

      // Now write the length of the array.
      writeVariableLengthSizeInternal(length);
      int next = getNextAvailable(length);
      System.arraycopy(bytes, 0, m_byteBuffer, next, length);
   }
   
   public void writeString(String data)
   {
      // The stream's encoding, as DataInputStream.readString reads it; UTF8 when none is set.
      writeString(data, m_encoding != null ? m_encoding : "UTF8");
   }

   public void writeLatin(String data)
   {
      writeString(data, "ISO-8859-1");
   }

   public void writeUTF(String data)
   {
      writeString(data, "UTF8");
   }

   public void writeVariableLengthSize(int data)
   {
      writeVariableLengthSizeInternal(data);
   }

   public int getLength()
   {
      return m_nextAvailable;
   }

   public byte[] getBuffer()
   {
      return m_byteBuffer;
   }

   public void close() throws IOException
   {
      // Sends from index 0, so the reserved header area goes out in front of the payload.
      m_dataInputOutput.writeData(m_byteBuffer, 0, m_nextAvailable);
      m_dataInputOutput = null;
      m_nextAvailable = 0;
      m_sizeAvailable = 0;
      m_byteBuffer = null;
   }

   public int getCommVer()
   {
      return m_commVer;
   }

   /**
    * Writes 7-bit groups, most significant first, with the high bit set on every byte but the
    * last. For 300 the loop counts 2 groups; the last byte is 300 & 0x7F = 0x2C and the one before
    * is 300 >>> 7 = 2 with 0x80 set, giving 82 2C, while 0 gives the single byte 00.
    */
   private void writeVariableLengthSizeInternal(int data)
   {
      // Now we take data and turn it into the variable bytes
      int lengthSizeNeeded = 1;
      int size = data;
      // Figure out how many bytes we need
      while ((size >>>= 7) > 0)
      {
         lengthSizeNeeded++;
      }

      size = data;

      // Now convert the length into the bytes, last 7-bit group first.
      int next;
      // Reserves every byte at once and fills them backwards from the end, since the lowest group
      // must come last.
      next = getNextAvailable(lengthSizeNeeded) + lengthSizeNeeded;
      m_byteBuffer[--next] = (byte) (data & 0x7F);
      while ((size >>>= 7) > 0)
      {
         // The byte cast keeps only the low 8 bits, so with 0x80 set this stores the next 7-bit
         // group.
         m_byteBuffer[--next] = (byte) ((size) | 0x80);
      }
   }

   private int getNextAvailable(int sizeNeeded)
   {
      // The cursor moves first, so m_nextAvailable already holds the end that a new array must
      // cover.
      int next = m_nextAvailable;
      m_nextAvailable += sizeNeeded;

      // See if we have enough space, if not extend the byte buffer.
      if (sizeNeeded > m_sizeAvailable)
      {
         // Calculate the next size to use for the buffer.
         int iNew = 64;
         // Doubles from 64 until the written extent fits: with a 4-byte header on an empty stream,
         // writeInt needs 8, gets 64 bytes and leaves 56 free.
         while (iNew < m_nextAvailable)
         {
            iNew <<= 1;
         }

         // Create the new buffer, copy existing and update metrics
         byte[] newByteBuffer = new byte[iNew];
         if (m_byteBuffer != null)
         {
            // Only bytes before the old cursor are copied; the first constructor starts without an
            // array.
            System.arraycopy(m_byteBuffer, 0, newByteBuffer, 0, next);
         }
         m_byteBuffer = newByteBuffer;
         m_sizeAvailable = iNew - m_nextAvailable;
      }
      else
      {
         m_sizeAvailable -= sizeNeeded;
      }

      return next;
   }
}
