/*
 * Holds one title, read-only; nothing in the class sets it.
 */
package yodo.learnball.model;

public class CollectionDataView {
	private String title;

	public String getTitle() {
		return title;
	}
}
