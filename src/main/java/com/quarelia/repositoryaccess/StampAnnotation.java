package com.quarelia.repositoryaccess;

import com.quarelia.util.Color;
import com.quarelia.util.Point;
import com.quarelia.util.Rectangle;
import com.quarelia.util.Size;

import org.apache.commons.codec.binary.Base64;
import org.dom4j.Element;

public class StampAnnotation extends AnnotationBase
{
	/**
	 * Initializes a new stamp annotation.
	 * @param page page to which the annotation is to be added.
	 */
	public StampAnnotation(Page page)
	{
		super(page, AnnotationType.STAMP);
	}
	/**
	 * Initializes a new stamp annotation from an existing stamp.
	 * @param page page to which the annotation is to be added.
	 * @param stamp the stamp object to be used in the annotation.
	 */
	public StampAnnotation(Page page, Stamp stamp)
	{
		// Copies the stamp's ID and image and places a rectangle of the image's size at the
		// origin. If the stamp has 12 image bytes or fewer, the rectangle is 0x0.
		super(page, AnnotationType.STAMP);
		this.stampId = stamp.getId();
		this.bitmap = stamp.getImageData();
		Size sz = stamp.getImageSize();
		coordinates = new Rectangle(0, 0, sz.getWidth(), sz.getHeight());
	}
	StampAnnotation(Page page, int itemId)
	{
		super(page, AnnotationType.STAMP, itemId);
	}
	private Point position = Point.ORIGIN;
	private Color color = Color.RED;
	private Rectangle coordinates = Rectangle.EMPTY;
	private byte[] bitmap = null;
	private int stampId;
	private int rotation;
	private int opacity;

	/**
	 * 
	 * Gets the coordinates of the rectangle where the stamp will be displayed.
	 * <p>The coordinates are stored with top-left position at x1y1, and bottom-right at x2y2</p>
	 * @return
	 */
	public Rectangle getCoordinates()
	{
		return coordinates;
	}
	/**
	 * 
	 * Sets the coordinates of the rectangle where the stamp will be displayed.
	 * <p>The coordinates are stored with top-left position at x1y1, and bottom-right at x2y2</p>
	 * @param coordinates
	 */
	public void setCoordinates(Rectangle coordinates)
	{
		if (coordinates == null)
		{
			throw new NullPointerException("coordinates");
		}
		// Setters mark the annotation modified only when the value actually changes.
		if (!coordinates.equals(this.coordinates))
		{
			this.coordinates = coordinates;
			noteModified(true);
		}
	}
	/**
	 * 
	 * Gets the color of the annotation.
	 * @return
	 */
	public Color getColor()
	{
		return this.color;
	}
	/**
	 * 
	 * Sets the color of the annotation.
	 * @param color
	 */
	public void setColor(Color color)
	{
		if (color == null)
		{
			throw new NullPointerException("color");
		}
		if (!color.equals(this.color))
		{
			this.color = color;
			noteModified(true);
		}
	}
	/**
	 * 
	 * Gets the bitmap of the annotation.
	 * @return
	 */
	public byte[] getBitmap()
	{
		return this.bitmap;
	}
	/**
	 * 
	 * Gets the position of the annotation.
	 * @return
	 */
	public Point getPosition()
	{
		return position;
	}
	/**
	 * 
	 * Gets the opacity percentage of the annotation.
	 * @return
	 */
	public int getOpacity()
	{
		return opacity;
	}
	/**
	 * 
	 * Sets the opacity percentage of the annotation.
	 * @param opacity
	 */
	public void setOpacity(int opacity)
	{
		// Accepts 0 through 100 inclusive.
		if ((opacity < 0) || (opacity > 100))
		{
			throw new IllegalArgumentException("opacity");
		}
		if (opacity != this.opacity)
		{
			this.opacity = opacity;
			this.noteModified(true);
		}
	}
	/**
	 * 
	 * Gets the rotation of the annotation in degrees 0-360.
	 * @return
	 */
	public int getRotation()
	{
		return rotation;
	}
	/**
	 * 
	 * Sets the rotation of the annotation in degrees 0-360.
	 * @param rotation
	 */
	public void setRotation(int rotation)
	{
		// Accepts both 0 and 360, so these two values are distinct stored states.
		if ((rotation < 0) || (rotation > 360))
		{
			throw new IllegalArgumentException("rotation");
		}
		if (rotation != this.rotation)
		{
			this.rotation = rotation;
			this.noteModified(true);
		}
	}
	/**
	 * 
	 * Gets stamp associated with this annotation
	 * @return
	 */
	public Stamp getStamp()
	{
		// Builds a new Stamp on each call, which fetches it from the server every time.
		return new Stamp(this.stampId, this.getSession());
	}
	/**
	 * 
	 * Sets stamp associated with this annotation
	 * @param stamp
	 */
	public void setStamp(Stamp stamp)
	{
		// Only new annotations may change stamps. Only the ID is replaced, and the bitmap and
		// coordinates keep their old values.
		if (!this.isNew())
		{
			throw new UnsupportedOperationException("stamp cannot be changed on existing annotation.");
		}
		if (stamp == null)
		{
			throw new NullPointerException("stamp");
		}
		this.stampId = stamp.getId();
	}
	/** {@inheritDoc} */
	@Override
	void fromXml(Element element)
	{
		super.fromXml(element);
		
		// A missing numeric attribute makes Integer.parseInt throw NumberFormatException.
		opacity = Integer.parseInt(element.attributeValue("opacity"));
		rotation = Integer.parseInt(element.attributeValue("rotation"));
		this.stampId = Integer.parseInt(element.attributeValue("stampid"));
		// The first two characters of the color value are skipped, and the rest is parsed as hex
		// BGR. For example, "0x0000FF" parses to 255.
		color = Color.fromBgr((int) Long.parseLong(element.attributeValue("color").substring(2), 16));
		int x = Integer.parseInt(element.attributeValue("x"));
		int y = Integer.parseInt(element.attributeValue("y"));
		this.position = new Point(x, y);
		int x1 = Integer.parseInt(element.attributeValue("x1"));
		int y1 = Integer.parseInt(element.attributeValue("y1"));
		int x2 = Integer.parseInt(element.attributeValue("x2"));
		int y2 = Integer.parseInt(element.attributeValue("y2"));
		// x1/y1 is the top-left corner and x2/y2 the bottom-right.
		this.coordinates = Rectangle.fromLTRB(x1, y1, x2, y2);
		String tmp = element.attributeValue("bitmap");
		// The bitmap attribute is optional. When it is absent, any previous bitmap is kept.
		if (tmp != null)
		{
			bitmap = Base64.decodeBase64(tmp);
		}
	}
	/** {@inheritDoc} */
	@Override
	Element toXml(int tmpid)
	{
		// No bitmap attribute is written, so the server identifies the image by stampid.
		Element element = super.toXml(tmpid);
		
		element.addAttribute("x", Integer.toString(this.position.getX()));
		element.addAttribute("y", Integer.toString(this.position.getY()));
		element.addAttribute("x1", Integer.toString(this.coordinates.getLeft()));
		element.addAttribute("y1", Integer.toString(this.coordinates.getTop()));
		element.addAttribute("x2", Integer.toString(this.coordinates.getRight()));
		element.addAttribute("y2", Integer.toString(this.coordinates.getBottom()));
		element.addAttribute("color", color.toBgrString());
		element.addAttribute("opacity", Integer.toString(opacity));
		element.addAttribute("stampid", Integer.toString(this.stampId));
		element.addAttribute("rotation", Integer.toString(rotation));
		return element;
	}
	
	
}
