/*
 * Serializable record of a child's name, birthday and gender code. The second constructor leaves
 * id at its default of 0.
 */
package yodo.learnball.model;

import java.io.Serializable;

public class ChildrenView implements Serializable {
	private int id;
	private String name;
	private String birthday;
	/** 1 boy, 2 girl. */
	private int gender;

	public ChildrenView() {
	}

	public ChildrenView(String name, String birthday, int gender) {
		this.name = name;
		this.birthday = birthday;
		this.gender = gender;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getBirthday() {
		return birthday;
	}

	public int getGender() {
		return gender;
	}
}
