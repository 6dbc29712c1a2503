/*
 * Holds one mutable text value behind a plain getter and setter.
 */
package com.calteto.search.commonclasses;

public class SingleTextDataModel {

	String text;

	public void setText(String text) {
		this.text = text;
	}

	public String getText() {
		return text;
	}

}
