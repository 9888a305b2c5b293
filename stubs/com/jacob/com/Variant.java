/*
 * Stand-in for JACOB (com.jacob), see Dispatch: a COM VARIANT holding a string.
 */
package com.jacob.com;

public class Variant {

	private final String value;

	public Variant(String value) {
		this.value = value;
	}

	public String getString() {
		return value;
	}
}
