/*
 * XML wrapper <actions> with one <action> element per PunctuationActionRule.
 * PunctuationActionMapAdapter builds it and reads it to carry a character-to-action map.
 */
package com.selririx.themeapi.rest;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlAccessorType(XmlAccessType.NONE)
@XmlRootElement(name="actions")
public class PunctuationActionMap {
	@XmlElement(name="action")
	private final List<PunctuationActionRule> rules= new ArrayList<PunctuationActionRule>();

	/**
	 * Returns the live list, which the adapter appends to directly.
	 */
	public List<PunctuationActionRule> getRules() {
		return rules;
	}
}
