/*
 * Frame transport for the data streams: DataOutputStream reserves writeDataHeaderSize() bytes and
 * then calls writeData, while DataInputStream calls readDataLength and then readData.
 */
package com.selririx.themeapi.data;

import java.io.IOException;

public interface DataInputOutput
{
    int writeDataHeaderSize();

    void writeData(byte[] data, int offset, int length) throws IOException;

    int readDataLength() throws IOException;

    void readData(byte[] data, int offset, int length) throws IOException;
}
