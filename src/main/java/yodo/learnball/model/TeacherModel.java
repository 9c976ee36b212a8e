/*
 * Tutor record with ids, display fields, a rating score and label, an age range, a category, a
 * price, contact and location data, three document image URLs and a list of EvaluationModel
 * entries with a separate size count. Only name can be set; the other fields are exposed through
 * getters.
 */
package yodo.learnball.model;

import java.util.List;

/** A tutor; also the table of the tutor search history (DbUtils), keyed by id. */
public class TeacherModel {
	/**
	 * Row key of the search-history table, distinct from tutor_id.
	 */
	private int id;
	private int tutor_id;
	private int user_id;
	private int curriculum_id;
	private String name;
	private String headUrl;
	private double ratings_score;
	private String ratings_name;
	private int distance;
	/**
	 * Lower bound of an age range whose upper bound is age_end; the class does not enforce their
	 * order.
	 */
	private int age_start;
	private int age_end;
	private int category_id;
	private String category_name;
	private int curriculum_price;
	private String introduction;
	private String contact;
	private String address;
	private double lat;
	private double lng;
	/**
	 * These three image URL fields keep their trailing underscore in the getter names, so callers
	 * must use the names as they stand.
	 */
	private String certification_pic_url_;
	private String id_card_front_url_;
	private String iid_card_after_url_;
	/**
	 * evaluationSize is stored apart from evaluationList, so it need not equal the list's length;
	 * the list field is null until something fills it.
	 */
	private int evaluationSize;
	private List<EvaluationModel> evaluationList;

	public int getTutor_id() {
		return tutor_id;
	}

	public int getUser_id() {
		return user_id;
	}

	public int getCurriculum_id() {
		return curriculum_id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getHeadUrl() {
		return headUrl;
	}

	public double getRatings_score() {
		return ratings_score;
	}

	public String getRatings_name() {
		return ratings_name;
	}

	public int getDistance() {
		return distance;
	}

	public int getAge_start() {
		return age_start;
	}

	public int getAge_end() {
		return age_end;
	}

	public int getCategory_id() {
		return category_id;
	}

	public String getCategory_name() {
		return category_name;
	}

	public int getCurriculum_price() {
		return curriculum_price;
	}

	public String getIntroduction() {
		return introduction;
	}

	public String getContact() {
		return contact;
	}

	public String getAddress() {
		return address;
	}

	public double getLat() {
		return lat;
	}

	public double getLng() {
		return lng;
	}

	public String getCertification_pic_url_() {
		return certification_pic_url_;
	}

	public String getId_card_front_url_() {
		return id_card_front_url_;
	}

	public String getIid_card_after_url_() {
		return iid_card_after_url_;
	}

	public int getEvaluationSize() {
		return evaluationSize;
	}

	public List<EvaluationModel> getEvaluationList() {
		return evaluationList;
	}
}
