/*
 * Callback that receives the interest of an event and its argument.
 */
package com.selririx.themeapi.util;

public interface Observer
{

	void update(int interest,Object scope);
}
