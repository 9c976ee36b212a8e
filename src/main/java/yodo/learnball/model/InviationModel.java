/*
 * Serializable data holder that groups a list of ChildrenView entries, one TutorInvitationBean and
 * one UserInfoView, read and written through plain accessors with no checks, so any field stays
 * null until its setter runs.
 */
package yodo.learnball.model;

import java.io.Serializable;
import java.util.List;

public class InviationModel implements Serializable{
	private List<ChildrenView> child_list;
	private TutorInvitationBean myTutorInvitationBean;
	private UserInfoView user;
	/**
	 * Returns the stored list reference itself, so changes made through it show up in this model.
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
