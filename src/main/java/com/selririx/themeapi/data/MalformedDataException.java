package com.selririx.themeapi.data;

import java.io.IOException;

/** An exception for when data inside a stream or file is malformed or doesn't match the specified object.
 */
public class MalformedDataException extends IOException
{
    /**
     * Subclasses IOException, so callers that catch IOException also catch this.
     */
    public MalformedDataException( String message ) { super( message ); }
}
