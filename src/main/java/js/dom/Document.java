package js.dom;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * XML document over the JDK's parser.
 */
public class Document {
	private final org.w3c.dom.Document document;

	public Document(String xml) throws Exception {
		// Default factory is not namespace aware, so getElementsByTagName matches the tag as
		// written, prefix included.
		document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
	}

	/**
	 * Returns the first element with the given tag, or null.
	 */
	public Element getByTag(String tag) {
		NodeList nodes = document.getElementsByTagName(tag);
		// First match in document order.
		return nodes.getLength() == 0 ? null : new Element((org.w3c.dom.Element) nodes.item(0));
	}
}
