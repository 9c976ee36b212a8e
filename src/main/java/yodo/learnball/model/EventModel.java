/*
 * Read-only schedule entry with an integer id, start and end date strings, a curriculum name and a
 * remark; getters expose the fields and nothing here sets them.
 */
package yodo.learnball.model;

/** An event in a student's schedule. */
public class EventModel {
	private int id;
	private String date_start;
	private String date_end;
	private String curriculum_name;
	private String remark;

	public int getId() {
		return id;
	}

	public String getDate_start() {
		return date_start;
	}

	public String getDate_end() {
		return date_end;
	}

	public String getCurriculum_name() {
		return curriculum_name;
	}

	public String getRemark() {
		return remark;
	}
}
