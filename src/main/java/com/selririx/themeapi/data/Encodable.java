package com.selririx.themeapi.data;

import java.io.Serializable;

/**
 * Defines the operation necessary to encode data onto a stream.
 */
public interface Encodable extends Serializable
{
    /**
     * The streams write no field tags, so reads must mirror this order.
     */
    public void encode(DataOutputStream dsOut);
}
