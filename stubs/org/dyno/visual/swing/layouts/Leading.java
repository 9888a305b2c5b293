/*
 * Stand-in for the GUI designer's layout library (org.dyno.visual.swing.layouts), which no
 * registry serves. Only what MainService calls is here.
 */
package org.dyno.visual.swing.layouts;

/**
 * Places a component at a fixed position along one axis, with a given size or its preferred one.
 */
public class Leading {

	final int position;
	/** -1 for the component's preferred size. */
	final int size;

	public Leading(int position, int size, int leadingGap, int trailingGap) {
		this.position = position;
		this.size = size;
	}

	public Leading(int position, int leadingGap, int trailingGap) {
		this(position, -1, leadingGap, trailingGap);
	}

	int size(int preferred) {
		return size < 0 ? preferred : size;
	}
}
