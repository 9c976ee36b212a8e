/*
 * Serializable invitation record linking a user and a tutor for one curriculum, with the user's
 * name, avatar URL and contact; fields are read through getters, and Serializable lets it go into
 * Intent extras.
 */
package yodo.learnball.model;

import java.io.Serializable;

/** A parent's invitation to a tutor. */
public class TutorInvitationBean implements Serializable {
	private int id;
	private int user_id;
	private int tutor_id;
	private int curriculum_id;
	private String curriculum_name;
	private String user_name;
	private String head_url;
	private String contact;

	public int getId() {
		return id;
	}

	public int getUser_id() {
		return user_id;
	}

	public int getTutor_id() {
		return tutor_id;
	}

	public int getCurriculum_id() {
		return curriculum_id;
	}

	public String getCurriculum_name() {
		return curriculum_name;
	}

	public String getUser_name() {
		return user_name;
	}

	public String getHead_url() {
		return head_url;
	}

	public String getContact() {
		return contact;
	}
}
