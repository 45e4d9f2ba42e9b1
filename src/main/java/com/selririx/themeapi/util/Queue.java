package com.selririx.themeapi.util;

import java.util.LinkedList;

/**
 * A first in, first out queue of objects that is safe to use from several threads.
 */
public class Queue
{
	/**
	 * Guarded by the instance lock. Every access goes through a synchronized method.
	 */
	private final LinkedList<Object> m_items = new LinkedList<Object>();

	public synchronized void add(Object item)
	{
		m_items.addLast(item);
	}

	/**
	 * Removes and returns the oldest item, or null when the queue is empty.
	 */
	public synchronized Object pop()
	{
		// null also marks an empty queue, so a null item that was added cannot be told apart from
		// no item.
		return m_items.isEmpty() ? null : m_items.removeFirst();
	}

	public synchronized boolean isEmpty()
	{
		return m_items.isEmpty();
	}
}
