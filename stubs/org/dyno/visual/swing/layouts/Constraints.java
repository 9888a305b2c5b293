/*
 * Stand-in for the GUI designer's layout library (org.dyno.visual.swing.layouts), which no
 * registry serves. Only what MainService calls is here.
 */
package org.dyno.visual.swing.layouts;

/**
 * The horizontal and vertical placement of one component in a GroupLayout.
 */
public class Constraints {

	final Leading horizontal;
	final Leading vertical;

	public Constraints(Leading horizontal, Leading vertical) {
		this.horizontal = horizontal;
		this.vertical = vertical;
	}
}
