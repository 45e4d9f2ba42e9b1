/*
 * Reverse lookup by scanning every key until one maps to an equal value, with null matching null;
 * returns null when no key matches.
 */
package com.selririx.themeapi.util;

import java.util.HashMap;

public class ReversibleHashMap<K,V> extends HashMap<K,V> implements ReversibleMap<K,V>
{

	@SuppressWarnings("unchecked")
	public K rget(V value)
    {
		V nextValue;
		for (K key: keySet())
		{
			nextValue = super.get(key);
			if (nextValue == null)
			{
				if (value == null)
				{
					return key;
				}
			}
			else if (nextValue.equals(value))
			{
				return key;
			}
		}
		return null;
    }

}
