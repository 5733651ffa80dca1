/*
 * Holds one name/value pair of a trustee, built directly or from a dom4j element. From an element,
 * the value comes from a propval child if there is one, else from the element's own text, and is
 * then XML-unescaped. Equality and hashing use the name only, so a set keeps one attribute per
 * name whatever the values.
 */
package com.quarelia.repositoryaccess;

import org.dom4j.Element;

/**
 * A named attribute of a trustee. Attributes are equal when their names are.
 */
public class TrusteeAttribute {
	private String name;
	private String value;

	public TrusteeAttribute(String name, String value) {
		this.name = name;
		this.value = value;
	}

	TrusteeAttribute(Element element) {
		// <LF:prop name="..."><LF:propval>escaped value</LF:propval></LF:prop>
		this.name = element.attributeValue("name");
		Element val = element.element("propval");
		this.value = XmlUtil.unescapeXML(val == null ? element.getText() : val.getText());
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}

	@Override
	public boolean equals(Object other) {
		return other instanceof TrusteeAttribute && name.equals(((TrusteeAttribute) other).name);
	}

	@Override
	public int hashCode() {
		return name.hashCode();
	}
}
