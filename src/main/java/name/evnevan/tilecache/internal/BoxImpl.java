/*
 * Holds a box as four doubles fixed in the constructor and hands them back unchanged; it keeps no
 * rule that x1 lies below x2 or y1 below y2.
 */
package name.evnevan.tilecache.internal;

import name.evnevan.tilecache.Box;

/**
 * {@code Box} given by its two corners (x1, y1) and (x2, y2).
 * 
 * @see Box
 */
public class BoxImpl implements Box {

	private final double x1;
	private final double y1;
	private final double x2;
	private final double y2;

	public BoxImpl(double x1, double y1, double x2, double y2) {
		this.x1 = x1;
		this.y1 = y1;
		this.x2 = x2;
		this.y2 = y2;
	}

	@Override
	public double getX1() {
		return x1;
	}

	@Override
	public double getX2() {
		return x2;
	}

	@Override
	public double getY1() {
		return y1;
	}

	@Override
	public double getY2() {
		return y2;
	}

}
