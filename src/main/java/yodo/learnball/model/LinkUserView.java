package yodo.learnball.model;

import java.io.Serializable;

/** A family member linked to the user. */
public class LinkUserView implements Serializable {
	private String nickName;

	public String getNickName() {
		return nickName;
	}
}
