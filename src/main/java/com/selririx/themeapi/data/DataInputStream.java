/*
 * Decodes big-endian primitives and length-prefixed strings from one in-memory frame, implementing
 * java.io.DataInput. The first constructor pulls the frame from a DataInputOutput, length first
 * and then the bytes; the second copies a slice of an array. Every read goes through
 * getNextAvailable, which advances a cursor and throws EOFException when too few bytes remain, so
 * fields must be read in the order the writer emitted them. Strings carry a 7-bit-group size
 * prefix and are decoded with a fixed charset or, when none is set, by splitting the bytes into
 * UTF-8 and ISO-8859-1 runs.
 */
package com.selririx.themeapi.data;

import java.io.DataInput;
import java.io.EOFException;
import java.io.IOException;
import java.util.BitSet;

public class DataInputStream implements DataInput
{
   /**
    * Cursor into m_byteBuffer; it and m_sizeAvailable always sum to the frame length.
    */
   private int m_nextAvailable;
   private int m_sizeAvailable;
   private byte[] m_byteBuffer;
   /**
    * Charset used by readString(); null makes it use readAuto instead.
    */
   private String m_encoding;
   /**
    * Only returned by getCommVer; the array constructor leaves it 0.
    */
   private int m_commVer;

   public DataInputStream(int commVer, DataInputOutput dataInputOutput, String encoding) throws IOException
   {
      m_encoding = encoding;
      m_commVer = commVer;
      m_nextAvailable = 0;
      // The length must come first because it sizes the buffer that readData then fills in a
      // single call.
      m_sizeAvailable = dataInputOutput.readDataLength();
      m_byteBuffer = new byte[m_sizeAvailable];
      dataInputOutput.readData(m_byteBuffer, m_nextAvailable, m_sizeAvailable);
   }

   /**
    * Sets no encoding or comm version, so readString() falls back to readAuto and getCommVer
    * returns 0.
    */
   public DataInputStream(byte[] data, int offset, int length) throws IOException
   {
      m_nextAvailable = 0;
      m_sizeAvailable = length;
      m_byteBuffer = new byte[m_sizeAvailable];
      // Copies rather than wraps, so later changes to data do not affect this stream.
      System.arraycopy(data, offset, m_byteBuffer, m_nextAvailable, m_sizeAvailable);
   }

   @Override
   public void readFully(byte[] data) throws IOException
   {
      read(data, 0, data.length);
   }

   @Override
   public void readFully(byte[] data, int offset, int length) throws IOException
   {
      read(data, offset, length);
   }

   public void read(byte[] data) throws IOException
   {
      read(data, 0, data.length);
   }

   /**
    * Copies exactly length bytes or throws EOFException; there are no partial reads, which is why
    * both readFully overloads can simply delegate here.
    */
   public void read(byte[] data, int offset, int length) throws IOException
   {
      int next = getNextAvailable(length);
      System.arraycopy(m_byteBuffer, next, data, offset, length);
   }

   @Override
   public boolean readBoolean() throws IOException
   {
      // Treat 0 as false and anything else as true.
      return readByte() != 0;
   }

   @Override
   public byte readByte() throws IOException
   {
      int next = getNextAvailable(1);
      return m_byteBuffer[next];
   }

   @Override
   public int readUnsignedByte() throws IOException
   {
      int next = getNextAvailable(1);
      return m_byteBuffer[next] & 0xFF;
   }

   @Override
   public short readShort() throws IOException
   {
      int next = getNextAvailable(2);
      // The first byte is not masked, so its sign carries into the result: FF FE gives (-256 |
      // 254) = -2.
      return (short) ((m_byteBuffer[next++] << 8) | (m_byteBuffer[next] & 0xFF));
   }

   @Override
   public char readChar() throws IOException
   {
      // The same two big-endian bytes as readUnsignedShort, taken as one UTF-16 code unit.
      return (char) readUnsignedShort();
   }

   @Override
   public int readUnsignedShort() throws IOException
   {
      int next = getNextAvailable(2);
      // Both bytes are masked, so FF FE gives 65534 rather than -2.
      return ((m_byteBuffer[next++] & 0xFF) << 8) | (m_byteBuffer[next] & 0xFF);
   }

   @Override
   public int readInt() throws IOException
   {
      int next = getNextAvailable(4);
      // Only the top byte is left unmasked; it supplies bits 24 to 31 and thus the sign.
      return (m_byteBuffer[next++] << 24) | ((m_byteBuffer[next++] & 0xFF) << 16) |
            ((m_byteBuffer[next++] & 0xFF) << 8) | (m_byteBuffer[next] & 0xFF);
   }

   @Override
   public long readLong() throws IOException
   {
      int next = getNextAvailable(8);
      // Each term shifted by 24 or more is cast to long before shifting so its bits are not lost
      // in int arithmetic; the three low terms are masked and fit in an int without sign spill.
      return ((long) m_byteBuffer[next++] << 56) | ((long) (m_byteBuffer[next++] & 0xFF) << 48) |
            ((long) (m_byteBuffer[next++] & 0xFF) << 40) | ((long) (m_byteBuffer[next++] & 0xFF) << 32) |
            ((long) (m_byteBuffer[next++] & 0xFF) << 24) | ((m_byteBuffer[next++] & 0xFF) << 16) |
            ((m_byteBuffer[next++] & 0xFF) << 8) | (m_byteBuffer[next] & 0xFF);
   }

   @Override
   public String readLine() throws IOException
   {
      // Reads a length-prefixed string, not a newline-terminated line as DataInput describes.
      return readString();
   }

   @Override
   public String readUTF() throws IOException
   {
      // Uses this class's variable-length size prefix, not the two-byte length of java.io modified
      // UTF-8.
      return readString("UTF8");
   }

   public String readLatin() throws IOException
   {
      return readString("ISO-8859-1");
   }
   
   public String readString() throws IOException
   {
      if (m_encoding != null)
      {
         return readString(m_encoding);
      }

      return readAuto();
   }
   
   /**
    * Marks each byte that belongs to a well-formed UTF-8 sequence, then decodes every marked run
    * as UTF-8 and every unmarked run as ISO-8859-1. For 41 C3 A9 E9 the first three bytes are
    * marked and decode to "Aé"; E9 lacks the two bytes a 3-byte sequence needs, so it decodes as
    * Latin-1 "é".
    */
   public String readAuto() throws IOException
   {
      // First read the prefix variable string length.
      int length = readVariableLengthSizeInternal();

      // Now that we know the length see if we have enough room to read from the buffer.
      int next = getNextAvailable(length);

      // Mark every byte that belongs to a valid UTF8 sequence
      int end = next + length;
      // Bit k stands for byte next + k, so positions are relative to the start of the string.
      BitSet utfBytes = new BitSet(length);
      for (int i = next; i < end; i++)
      {
         int b0 = m_byteBuffer[i] & 0xFF;
         if ((b0 & 0x80) == 0)
         {
            // 0-127 ASCII
            utfBytes.set(i - next);
         }
         else if (i < end - 1 && (b0 >> 5) == 0x06)
         {
            // 0xc0-0xdf 2 byte UTF8
            int b1 = m_byteBuffer[i + 1] & 0xFF;
            // A continuation byte has the form 10xxxxxx.
            if (b1 >> 6 == 0x02)
            {
               // Yup 2 byte UTF8 sequence
               utfBytes.set(i++ - next);
               // i now points at the last byte of the sequence, so the loop's i++ moves past the
               // whole sequence.
               utfBytes.set(i - next);
            }
         }
         else if (i < end - 2 && (b0 >> 4) == 0x0E)
         {
            // 0xe0-0xef 3 byte UTF8
            int b1 = m_byteBuffer[i + 1] & 0xFF;
            int b2 = m_byteBuffer[i + 2] & 0xFF;
            if ((b1 >> 6 == 0x02) && (b2 >> 6 == 0x02))
            {
               // Yup 3 byte UTF8 sequence
               utfBytes.set(i++ - next);
               utfBytes.set(i++ - next);
               utfBytes.set(i - next);
            }
         }
         else if (i < end - 3 && (b0 >>> 3) == 0x1E)
         {
             // 0xf0-0xf7 4 byte UTF8
             int b1 = m_byteBuffer[i + 1] & 0xFF;
             int b2 = m_byteBuffer[i + 2] & 0xFF;
             int b3 = m_byteBuffer[i + 3] & 0xFF;
             if ((b1 >> 6 == 0x02) && (b2 >> 6 == 0x02) && (b3 >> 6 == 0x02))
             {
                 // Yup 4 byte UTF8 sequence
                 utfBytes.set(i++ - next);
                 utfBytes.set(i++ - next);
                 utfBytes.set(i++ - next);
                 utfBytes.set(i - next);
             }
         }
      }

      // Now go through the guesses and decode the bytes into chars
      StringBuilder sb = new StringBuilder();
      boolean done = false;
      int start = 0;
      end = 0;
      // Alternates between a marked run and an unmarked run until the string ends; with length 0
      // the first pass appends nothing and returns "".
      while (!done)
      {
         // Pick up start where we left off
         start = end;

         // Find utf end position
         end = utfBytes.nextClearBit(start);

         // Every remaining byte was marked, so this UTF-8 run finishes the string.
         if (end == -1 || end >= length)
         {
            end = length;
            done = true;
         }

         // Generate utf string from start to end
         if (end > start)
         {
            String sUtf = new String(m_byteBuffer, next + start, end - start, "UTF8");
            sb.append(sUtf);
         }
         if (done)
         {
            break;
         }

         // We have utf so now we need lat
         start = end;

         // Find lat end position
         end = utfBytes.nextSetBit(start);
         // nextSetBit gives -1 when no marked byte follows, so the rest is Latin-1.
         if (end == -1 || end >= length)
         {
            end = length;
            done = true;
         }

         // Generate lat string from start to end
         if (end > start)
         {
            String sLat = new String(m_byteBuffer, next + start, end - start, "ISO-8859-1");
            sb.append(sLat);
         }
      }

      return sb.toString();
   }

   /**
    * An unknown encoding name throws UnsupportedEncodingException after the prefix and the bytes
    * have already been consumed.
    */
   public String readString(String encoding) throws IOException
   {
      // First read the prefix variable string length.
      int length = readVariableLengthSizeInternal();

      // Now that we know the length see if we have enough room to read from the buffer.
      int next = getNextAvailable(length);

      // Return the bytes read as a string
      return new String(m_byteBuffer, next, length, encoding);
   }

   public int readVariableLengthSize() throws IOException
   {
      return readVariableLengthSizeInternal();
   }

   @Override
   public int skipBytes(int n) throws IOException
   {
      // Unlike the reads, skipping clamps to what is left instead of throwing, and returns the
      // count actually skipped.
      if (n > m_sizeAvailable)
      {
         n = m_sizeAvailable;
      }
      m_nextAvailable += n;
      m_sizeAvailable -= n;
      return n;
   }

   @Override
   public float readFloat() throws IOException
   {
      throw new IOException("readFloat not yet implemented");
   }

   @Override
   public double readDouble() throws IOException
   {
      throw new IOException("readDouble not yet implemented");
   }

   /**
    * Each byte adds 7 bits, most significant group first, and a set high bit means another byte
    * follows: 81 00 gives (1 << 7) | 0 = 128, and 82 2C gives (2 << 7) | 44 = 300.
    */
   private int readVariableLengthSizeInternal() throws IOException
   {
      int size = 0;
      int next = getNextAvailable(1);
      size = m_byteBuffer[next] & 0x7F;
      while ((m_byteBuffer[next] & 0x80) != 0)
      {
         next = getNextAvailable(1);
         size = (size << 7) | (m_byteBuffer[next] & 0x7F);
      }

      return size;
   }

   public int getBytesAvailable()
   {
      return m_sizeAvailable;
   }

   /**
    * Total frame size, which stays the same across reads and skips.
    */
   public int getLength()
   {
      return m_nextAvailable + m_sizeAvailable;
   }

   public byte[] getBuffer()
   {
      // Returns the internal array itself, including bytes already read.
      return m_byteBuffer;
   }

   private int getNextAvailable(int sizeNeeded) throws IOException
   {
      // Checked before the cursor moves, so a failed read leaves the position unchanged.
      if (sizeNeeded > m_sizeAvailable)
      {
         throw new EOFException("Amount of data left " + m_sizeAvailable + " too small.");
      }
      int next = m_nextAvailable;
      m_nextAvailable += sizeNeeded;
      m_sizeAvailable -= sizeNeeded;
      return next;
   }

   public int getCommVer()
   {
      return m_commVer;
   }
}
