/*
 * Stand-in for the GUI designer's layout library (org.dyno.visual.swing.layouts), which no
 * registry serves. Only what MainService calls is here.
 */
package org.dyno.visual.swing.layouts;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager2;
import java.util.HashMap;
import java.util.Map;

/**
 * Places each component where its Constraints say; the preferred size covers every component.
 */
public class GroupLayout implements LayoutManager2 {

	/**
	 * Sets each component at the fixed position its Constraints give, with the Leading size or
	 * else its preferred size. Components added without Constraints, or through the name-based
	 * add, are never placed and don't count toward the preferred size.
	 */
	private final Map<Component, Constraints> constraints = new HashMap<Component, Constraints>();

	public void addLayoutComponent(Component comp, Object constraint) {
		constraints.put(comp, (Constraints) constraint);
	}

	public void addLayoutComponent(String name, Component comp) {
	}

	public void removeLayoutComponent(Component comp) {
		constraints.remove(comp);
	}

	public void layoutContainer(Container parent) {
		Insets insets = parent.getInsets();
		for (Component comp : parent.getComponents()) {
			Constraints c = constraints.get(comp);
			if (c != null) {
				Dimension pref = comp.getPreferredSize();
				comp.setBounds(insets.left + c.horizontal.position, insets.top + c.vertical.position,
						c.horizontal.size(pref.width), c.vertical.size(pref.height));
			}
		}
	}

	public Dimension preferredLayoutSize(Container parent) {
		Insets insets = parent.getInsets();
		int width = 0;
		int height = 0;
		for (Component comp : parent.getComponents()) {
			Constraints c = constraints.get(comp);
			if (c != null) {
				Dimension pref = comp.getPreferredSize();
				width = Math.max(width, c.horizontal.position + c.horizontal.size(pref.width));
				height = Math.max(height, c.vertical.position + c.vertical.size(pref.height));
			}
		}
		return new Dimension(width + insets.left + insets.right, height + insets.top + insets.bottom);
	}

	public Dimension minimumLayoutSize(Container parent) {
		return preferredLayoutSize(parent);
	}

	public Dimension maximumLayoutSize(Container target) {
		return new Dimension(Integer.MAX_VALUE, Integer.MAX_VALUE);
	}

	public float getLayoutAlignmentX(Container target) {
		return 0.5f;
	}

	public float getLayoutAlignmentY(Container target) {
		return 0.5f;
	}

	public void invalidateLayout(Container target) {
	}
}
