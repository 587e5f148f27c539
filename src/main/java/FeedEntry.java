/**
 * One item or entry read from an RSS or Atom document by Feed.onData.
 */
final class FeedEntry {

	/**
	 * Sequence number; the first entry of a document gets the highest.
	 */
	int order;

	String title;

	String description;

	String link;

	FeedEntry() {
	}
}
