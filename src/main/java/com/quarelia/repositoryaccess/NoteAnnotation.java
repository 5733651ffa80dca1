package com.quarelia.repositoryaccess;

import com.quarelia.protocol.HttpUrl;
import com.quarelia.util.Color;
import com.quarelia.util.Point;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.dom4j.Element;

/**
 * Represents a note annotation.
 **/
public class NoteAnnotation extends AnnotationBase {
	private Color color = Color.YELLOW;
	private Point position = Point.ORIGIN;
	/**
	 * text starts null until it is set or read from XML; toXml writes null as an empty string.
	 */
	private String text;
	private boolean keephistory;

	/**
	 * Constructs a new note annotation.
	 * 
	 * @param page
	 */
	public NoteAnnotation(Page page) {
		super(page, AnnotationType.NOTE);
	}

	NoteAnnotation(Page page, int itemId) {
		super(page, AnnotationType.NOTE, itemId);
	}

	/**
	 * True if the note annotation keeps a history of changes.
	 */
	public boolean isKeepHistory() {
		return keephistory;
	}

	/**
	 * Gets the position of the top-left corner of the note.
	 */
	public Point getPosition() {
		return position;
	}

	/**
	 * Gets the background color of the note.
	 */
	public Color getColor() {
		return color;
	}

	/**
	 * Gets the text of the note.
	 */
	public String getText() {
		return text;
	}

	/**
	 * Sets the position of the top-left corner of the note.
	 */
	public void setPosition(Point point) {
		if (point == null)
			throw new NullPointerException("point");
		// An equal position is ignored, so the modified flag is set only on a real change.
		if (!point.equals(position)) {
			position = point;
			noteModified(true);
		}
	}

	/**
	 * Sets the background color of the note.
	 */
	public void setColor(Color color) {
		if (color == null)
			throw new NullPointerException("color");
		if (!color.equals(this.color)) {
			this.color = color;
			noteModified(true);
		}
	}

	/**
	 * Sets the text of the note.
	 */
	public void setText(String text) {
		if (text == null)
			throw new NullPointerException("text");
		if (!text.equals(this.text)) {
			this.text = text;
			noteModified(true);
		}
	}

	/**
	 * Sets whether to keep a history of changes.
	 */
	public void setKeepHistory(boolean keephistory) {
		if (keephistory != this.keephistory) {
			this.keephistory = keephistory;
			noteModified(true);
		}
	}

	/**
	 * Returns the history of changes to the note.
	 */
	public Iterator<NoteHistoryRecord> getHistory() {
		// The request asks for the history of this annotation's item id on this page of the
		// document.
		HttpUrl httpurl = new HttpUrl(getPage().getDocument().getObjectUrl(),
				"ann=" + getItemId() + "&l=1&op=history&pg="
						+ getPage().getPageNumber());

		return getHistoryFromServer(httpurl, getPage().getDocument()
				.getLockToken());
	}

	private Iterator<NoteHistoryRecord> getHistoryFromServer(HttpUrl url,
			EntryLockToken lockToken) {
		ArrayList<NoteHistoryRecord> records = new ArrayList<NoteHistoryRecord>(
				8);

		HashMap<String, String> headers = new HashMap<String, String>();
		// The lock token is sent in an If header only when the document holds one.
		if (lockToken != null)
			headers.put("If", lockToken.getUntaggedIfToken());

		org.dom4j.Document content = ProtocolUtil.run("GET", url, headers, 200, null,
				getSession());

		// <LF:revhist xmlns..>
		// <LF:revision text="hello world"
		// sid="2147483689AED413B255F8E690FC4F62080E5780EE170000"
		// timestamp="Tuesday, 19 Apr 2011 13:19:51 GMT"/>
		// </LF:revhist>
		Element root = content.getRootElement();

		List<?> list = root.selectNodes("/LF:revhist/LF:revision");

		for (int i = 0; i < list.size(); i++) {
			Element elem = (Element) list.get(i);

			String txt = elem.attributeValue("text");
			SecurityIdentifier sid = new SecurityIdentifier(
					elem.attributeValue("sid"));
			String dateStr = elem.attributeValue("timestamp");
			// The parse pattern requires a zone, so a timestamp without a trailing GMT gets " GMT"
			// appended before parsing.
			if (!dateStr.endsWith("GMT"))
				dateStr = dateStr + " GMT";
			Calendar calendar = ProtocolUtil.parse(dateStr,
					"EEE, d MMM yyyy HH:mm:ss ZZZZ");
			// The time is converted to local time, so each NoteHistoryRecord holds a local time,
			// not UTC.
			calendar = getSession().getLocale().toLocal(calendar);

			NoteHistoryRecord record = new NoteHistoryRecord(txt, sid, calendar);
			records.add(record);
		}
		// Records are returned in the order the server listed the revisions.
		return records.listIterator();
	}

	void fromXml(Element element) {
		super.fromXml(element);

		int x = Integer.parseInt(element.attributeValue("x"));
		int y = Integer.parseInt(element.attributeValue("y"));
		position = new Point(x, y);
		// Parsed as a long and narrowed, as in MultipointAnnotation, so a hex remainder above
		// 7FFFFFFF wraps.
		color = Color.fromBgr((int) Long.parseLong(element
				.attributeValue("color").substring(2), 16));
		text = element.attributeValue("text");
		String tmp = element.attributeValue("keephist");
		// Only "T" or "1" read as true and anything else as false; a missing attribute throws
		// NullPointerException.
		this.keephistory = tmp.equals("T") || tmp.equals("1");
	}

	Element toXml(int tmpid) {
		Element element = super.toXml(tmpid);

		element.addAttribute("x", Integer.toString(position.getX()));
		element.addAttribute("y", Integer.toString(position.getY()));
		element.addAttribute("color", color.toBgrString());
		// The flag is written as T or F, which fromXml reads back correctly.
		element.addAttribute("keephist", keephistory ? "T" : "F");
		element.addAttribute("text", (text == null) ? "" : text);

		return element;
	}
}
