/*
 * Read-only holder for one evaluation: creation time and content as strings, plus a curriculum
 * name and an integer curriculum hour.
 */
package yodo.learnball.model;

public class EvaluationModel {
	private String create_time;
	private String evaluation_content;
	private String curriculum_name;
	private int curriculum_hour;

	public String getCreate_time() {
		return create_time;
	}

	public String getEvaluation_content() {
		return evaluation_content;
	}

	public String getCurriculum_name() {
		return curriculum_name;
	}

	public int getCurriculum_hour() {
		return curriculum_hour;
	}
}
