/*
 * Mutable record of a post kind: an integer id and type code plus a display name, filled through
 * setters.
 */
package yodo.learnball.model;

/** A kind of circle post. */
public class PostTypeView {
	private int id;
	private int type;
	private String name;

	public void setId(int id) {
		this.id = id;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
