import org.kxml2.io.KXmlParser;

/**
 * The page parser as the elements read it: kXML with HTML's case-insensitive attribute names.
 */
class AttributeSource extends KXmlParser {
	String getAttribute(String namespace, String name) {
		for (int i = getAttributeCount() - 1; i >= 0; i--) {
			if (name.equalsIgnoreCase(getAttributeName(i))) {
				return getAttributeValue(i);
			}
		}
		return null;
	}

	String getTagName() {
		return getName();
	}
}
