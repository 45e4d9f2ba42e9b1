/*
 * One <action char="x">skip</action> element: the char attribute holds the punctuation character
 * as a string, and the element text holds the action, converted by PunctuationActionAdapter.
 */
package com.selririx.themeapi.rest;

import com.selririx.themeapi.ThemeMapSetup;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlValue;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

@XmlAccessorType(XmlAccessType.NONE)
@XmlRootElement(name="action")
public class PunctuationActionRule {

	@XmlAttribute(name="char")
	private String ch;
	
	@XmlValue
	@XmlJavaTypeAdapter(PunctuationActionAdapter.class)
	private ThemeMapSetup.PunctuationAction action;

	/**
	 * No-argument constructor that JAXB needs when unmarshalling.
	 */
	public PunctuationActionRule() {
		super();
	}
	
	
	
	public PunctuationActionRule(String ch, ThemeMapSetup.PunctuationAction action) {
		super();
		this.ch = ch;
		this.action = action;
	}



	/**
	 * Returns a String, not a char; PunctuationActionMapAdapter takes its first character.
	 */
	public String getChar() {
		return ch;
	}

	public ThemeMapSetup.PunctuationAction getAction() {
		return action;
	}
}
