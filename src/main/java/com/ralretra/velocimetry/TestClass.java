/*
 * Declares an empty class with no members.
 */
package com.ralretra.velocimetry;

public class TestClass {
}
