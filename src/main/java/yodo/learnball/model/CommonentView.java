package yodo.learnball.model;

import java.io.Serializable;

/** A comment on a circle post. */
public class CommonentView implements Serializable {
	/**
	 * The author appears both inside user and as the top-level nickName and headUrl.
	 */
	private UserInfoView user;
	private String nickName;
	private String headUrl;
	private String content;
	/** "yyyy-MM-dd HH:mm:ss" */
	private String createTime;
	/** Written by the post's author. */
	private boolean landlord;

	public UserInfoView getUser() {
		return user;
	}

	public String getNickName() {
		return nickName;
	}

	public String getHeadUrl() {
		return headUrl;
	}

	public String getContent() {
		return content;
	}

	public String getCreateTime() {
		return createTime;
	}

	public boolean isLandlord() {
		return landlord;
	}
}
