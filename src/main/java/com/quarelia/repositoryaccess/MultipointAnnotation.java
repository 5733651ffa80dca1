package com.quarelia.repositoryaccess;

import com.quarelia.util.Color;
import com.quarelia.util.Point;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.dom4j.Element;

/**
 * Represents a multiple-point annotation base class.
 **/
public abstract class MultipointAnnotation extends AnnotationBase {
	/**
	 * Insertion order is kept, and toXml writes the points in this order.
	 */
	private ArrayList<Point> points = new ArrayList<Point>(16);
	private Color color = Color.BLACK;
	private int thickness = 1;
	private int opacity = 100;

	MultipointAnnotation(Page page, AnnotationType annType) {
		super(page, annType);
	}

	MultipointAnnotation(Page page, AnnotationType annType, int itemId) {
		super(page, annType, itemId);
	}

	/**
	 * Returns the stencil opacity as an integer between 0 and 100 inclusive.
	 */
	public int getOpacity() {
		return opacity;
	}

	/**
	 *  Gets a copy of the list of points for the multiple-point annotation.
	 */
	public Point[] getPoints() {
		// Each call returns a new array, so editing it leaves the list alone; the Point objects
		// themselves are shared.
		Point[] arrays = new Point[points.size()];
		return points.toArray(arrays);
	}

	/**
	 * Returns the line thickness for rendering the annotation.
	 */
	public int getThickness() {
		return thickness;
	}

	/**
	 * Returns the annotation color (BGR).
	 */
	public Color getColor() {
		return color;
	}

	/**
	 * Appends a point to the annotation list of points.
	 * 
	 * @param point
	 */
	public void add(Point point) {
		if (point == null)
			throw new NullPointerException("point");
		noteModified(true);
		points.add(point);
	}

	/**
	 * Inserts the value into the list
	 * 
	 * @param index
	 * @param point
	 */
	public void add(int index, Point point) {
		// An index equal to size() is allowed and appends at the end.
		if (index < 0 || index > points.size())
			throw new ArrayIndexOutOfBoundsException("index");
		if (point == null)
			throw new NullPointerException("point");
		noteModified(true);
		points.add(index, point);
	}

	/**
	 * Inserts the collection into the list.
	 * 
	 * @param index
	 * @param c
	 */
	public void addAll(int index, Collection<? extends Point> c) {
		if (index < 0 || index > points.size())
			throw new ArrayIndexOutOfBoundsException("index");
		if (c == null)
			throw new NullPointerException("c");
		// An empty collection leaves the modified flag untouched.
		if (c.size() > 0)
			noteModified(true);

		points.addAll(index, c);
	}

	/**
	 * Removes a component from this vector.
	 * 
	 * @param point
	 * @return
	 */
	public boolean remove(Point point) {
		if (point == null)
			throw new NullPointerException("point");
		// Matching uses Point.equals, and only the first equal point is removed.
		boolean success = points.remove(point);
		if (success)
			noteModified(true);
		return success;
	}

	/**
	 * Removes the component at the given index.
	 * 
	 * @param index
	 * @return
	 */
	public Point remove(int index) {
		if (index < 0 || index >= points.size())
			throw new ArrayIndexOutOfBoundsException("index");
		noteModified(true);
		return points.remove(index);
	}

	/**
	 * Removes all components from this vector and sets it's size to zero.
	 */
	public void clear() {
		// Clearing an already empty list does not mark the annotation modified.
		if (points.size() > 0)
			noteModified(true);
		points.clear();
	}

	/**
	 * Sets the stencil opacity as an integer between 0 and 100 inclusive.
	 */
	public void setOpacity(int opacity) {
		// The valid range is 0 to 100 inclusive; setting the current value does not mark the
		// annotation modified.
		if (opacity < 0 || opacity > 100)
			throw new IllegalArgumentException("opacity");
		if (opacity != this.opacity) {
			this.opacity = opacity;
			noteModified(true);
		}
	}

	/**
	 * Sets the line thickness for rendering the annotation.
	 */
	public void setThickness(int thickness) {
		// Zero is accepted; only negative values are rejected.
		if (thickness < 0)
			throw new IllegalArgumentException("thickness");
		if (thickness != this.thickness) {
			this.thickness = thickness;
			noteModified(true);
		}
	}

	/**
	 * Sets the annotation color (BGR).
	 */
	public void setColor(Color color) {
		if (color == null)
			throw new NullPointerException("color");
		if (!color.equals(this.color)) {
			this.color = color;
			noteModified(true);
		}
	}

	void fromXml(Element element) {
		super.fromXml(element);

		// The list is cleared first so that reading XML again replaces the points instead of
		// appending to them.
		points.clear();

		// The first two characters are dropped before the hex parse. Parsing as long and then
		// narrowing lets "FFFFFFFF" become -1 instead of throwing; a remainder of "FF0000" gives
		// 16711680.
		color = Color.fromBgr((int) Long.parseLong(
				element.attributeValue("color").substring(2), 16));
		opacity = Integer.parseInt(element.attributeValue("opacity"));
		thickness = Integer.parseInt(element.attributeValue("thickness"));

		// When no points element exists, the list stays empty.
		List<?> children = element.selectNodes("LF:points/LF:pt");
		if (children != null) {
			Iterator<?> iterator = children.iterator();
			while (iterator.hasNext()) {
				Element child = (Element) iterator.next();
				int x = Integer.parseInt(child.attributeValue("x"));
				int y = Integer.parseInt(child.attributeValue("y"));

				points.add(new Point(x, y));
			}
		}
	}

	Element toXml(int tmpid) {
		Element element = super.toXml(tmpid);

		element.addAttribute("color", color.toBgrString());
		element.addAttribute("thickness", Integer.toString(thickness));
		element.addAttribute("opacity", Integer.toString(opacity));

		// The points go under a child element in the LF namespace, one pt per point, in list
		// order.
		Element pointsElements = element.addElement("LF:points",
				"http://quarelia.com/namespaces/cr/");

		int n = points.size();

		for (int i = 0; i < n; i++) {
			Element pointelement = pointsElements.addElement("LF:pt",
					"http://quarelia.com/namespaces/cr/");
			pointelement.addAttribute("x", Integer.toString(points.get(i)
					.getX()));
			pointelement.addAttribute("y", Integer.toString(points.get(i)
					.getY()));
		}

		return element;
	}
}
