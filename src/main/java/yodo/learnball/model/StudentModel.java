/*
 * Serializable data holder with the same three fields as InviationModel: a ChildrenView list, a
 * TutorInvitationBean and a UserInfoView. Each field is set and read through unguarded accessors
 * and stays null until set.
 */
package yodo.learnball.model;

import java.io.Serializable;
import java.util.List;

public class StudentModel implements Serializable{
	private List<ChildrenView> child_list;
	private TutorInvitationBean myTutorInvitationBean;
	private UserInfoView user;
	/**
	 * Hands back the stored list reference, not a copy, so callers share it with this model.
	 */
	public List<ChildrenView> getChild_list() {
		return child_list;
	}
	public void setChild_list(List<ChildrenView> child_list) {
		this.child_list = child_list;
	}
	public TutorInvitationBean getMyTutorInvitationBean() {
		return myTutorInvitationBean;
	}
	public void setMyTutorInvitationBean(TutorInvitationBean myTutorInvitationBean) {
		this.myTutorInvitationBean = myTutorInvitationBean;
	}
	public UserInfoView getUser() {
		return user;
	}
	public void setUser(UserInfoView user) {
		this.user = user;
	}
	
}
