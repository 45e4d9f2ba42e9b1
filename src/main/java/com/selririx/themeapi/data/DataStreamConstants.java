/*
 * Package-private byte tags numbered 1 to 9, named for value kinds from byte arrays to
 * variable-length sizes.
 */
package com.selririx.themeapi.data;

class DataStreamConstants
{
   static final byte BYTE_ARRAY = 1;
   static final byte BYTE = 2;
   static final byte UNSIGNED_BYTE = 3;
   static final byte SHORT = 4;
   static final byte UNSIGNED_SHORT = 5;
   static final byte INT = 6;
   static final byte LONG = 7;
   static final byte STRING = 8;
   static final byte VARIABLE_LENGTH = 9;
}
