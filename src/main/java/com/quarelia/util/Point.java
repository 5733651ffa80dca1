/*
 * Immutable pixel coordinate pair with value equality; ORIGIN is one shared (0, 0) instance.
 */
package com.quarelia.util;

/**
 * An immutable point on a page, in pixels.
 */
public final class Point {
	/**
	 * The point (0, 0).
	 */
	public static final Point ORIGIN = new Point(0, 0);

	private final int x;
	private final int y;

	public Point(int x, int y) {
		this.x = x;
		this.y = y;
	}

	public int getX() {
		return x;
	}

	public int getY() {
		return y;
	}

	@Override
	public boolean equals(Object other) {
		return other instanceof Point && ((Point) other).x == x && ((Point) other).y == y;
	}

	@Override
	public int hashCode() {
		// 31 * x + y: for example (1, 0) and (0, 31) both hash to 31, and equals still tells them
		// apart.
		return 31 * x + y;
	}
}
