package com.quarelia.util;

/**
 * An immutable rectangle on a page, in pixels, given by its top-left corner and its size.
 */
public final class Rectangle {
	/**
	 * The rectangle (0, 0, 0, 0).
	 */
	public static final Rectangle EMPTY = new Rectangle(0, 0, 0, 0);

	private final int left;
	private final int top;
	private final int width;
	private final int height;

	public Rectangle(int left, int top, int width, int height) {
		this.left = left;
		this.top = top;
		this.width = width;
		this.height = height;
	}

	/**
	 * Creates a rectangle from its left, top, right and bottom edges.
	 */
	public static Rectangle fromLTRB(int left, int top, int right, int bottom) {
		return new Rectangle(left, top, right - left, bottom - top);
	}

	public int getLeft() {
		return left;
	}

	public int getTop() {
		return top;
	}

	public int getRight() {
		return left + width;
	}

	public int getBottom() {
		return top + height;
	}

	@Override
	public boolean equals(Object other) {
		if (!(other instanceof Rectangle)) {
			return false;
		}
		Rectangle r = (Rectangle) other;
		return r.left == left && r.top == top && r.width == width && r.height == height;
	}

	@Override
	public int hashCode() {
		return ((31 * left + top) * 31 + width) * 31 + height;
	}
}
