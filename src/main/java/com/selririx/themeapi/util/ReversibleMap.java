package com.selririx.themeapi.util;

import java.util.Map;

/**
 * A Map that can also look up a key by its value.
 */
public interface ReversibleMap<K,V> extends Map<K,V>
{	
	/***
	 * Getter method that, instead of calling a key to get its value, works in the reverse manner. 
	 * Takes a value as an argument, and returns the key of the map that the value is stored in. 
	 * This is not forcibly fast. requires a full scan through values. 
	 * @param value
	 */
	public K rget(V value);
}
