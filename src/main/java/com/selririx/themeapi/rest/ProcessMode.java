/*
 * JAXB enum whose XML values are the constant names, such as FULL.
 */
package com.selririx.themeapi.rest;

import javax.xml.bind.annotation.XmlEnum;

@XmlEnum
public enum ProcessMode {
	FULL,
	CLEAN,
	RENDER_ONLY,
	DELETE_ONLY,
	REPLACE_DUPS,
	IGNORE_DUPS,
	ADD_DUPS,
	RETAIN,
	UNIVERSE,
	PUBLISH,	
}
