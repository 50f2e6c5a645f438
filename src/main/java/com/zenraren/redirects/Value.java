/*
 * Holds one mutable int, ofRedirectType, which starts at 1.
 */
package com.zenraren.redirects;

public class Value {
	public int ofRedirectType = 1;
}
