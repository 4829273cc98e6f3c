/*
 * Wraps one DOM element for reading its text, attributes and element children; each child comes
 * back as a new wrapper, so descriptors are walked without the DOM API.
 */
package js.dom;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Element of a {@link Document}.
 */
public class Element {
	private final org.w3c.dom.Element element;

	Element(org.w3c.dom.Element element) {
		this.element = element;
	}

	public String getText() {
		return element.getTextContent();
	}

	public String getAttr(String name) {
		return element.getAttribute(name);
	}

	public List<Element> getChildren() {
		List<Element> children = new ArrayList<Element>();
		NodeList nodes = element.getChildNodes();
		for (int i = 0; i < nodes.getLength(); ++i) {
			Node node = nodes.item(i);
			// Only element nodes count; text, whitespace and comment nodes between tags are
			// skipped.
			if (node instanceof org.w3c.dom.Element) {
				children.add(new Element((org.w3c.dom.Element) node));
			}
		}
		return children;
	}
}
