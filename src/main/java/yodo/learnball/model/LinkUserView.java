package yodo.learnball.model;

import java.io.Serializable;

/** A family member linked to the user. */
public class LinkUserView implements Serializable {
	private String nickName;
	/** 1 male, 2 female. */
	private int gender;

	public String getNickName() {
		return nickName;
	}

	/**
	 * Returns the raw code. Nothing here limits it to 1 or 2.
	 */
	public int getGender() {
		return gender;
	}
}
