/*
 * Serializable snapshot of a user: id, names, avatar URL, parent role and account type, plus
 * nested parts for an address with coordinates, a basic nickname and avatar, an account balance
 * and a tutor id, and lists of children and linked family members. Only type has a setter;
 * everything else is read-only. The four nested classes also implement Serializable, since default
 * serialization fails on any field value whose class does not.
 */
package yodo.learnball.model;

import java.io.Serializable;
import java.util.List;

/** The logged-in user (also the user of a comment, an invitation or a student). */
public class UserInfoView implements Serializable {
	private int id;
	private String name;
	private String nickName;
	private String headUrl;
	/** 1 dad, 2 mum, 3 other. */
	private int parentType;
	/** 1 may apply to teach, 3 application pending, 4 tutor. */
	private int type;
	private UserAddress userAddress;
	/**
	 * UserBasic carries its own nickName and headUrl, separate from the top-level fields of the
	 * same names; nothing here keeps the two pairs in sync.
	 */
	private UserBasic userBasic;
	private AccountBean accountBean;
	private Tutor tutor;
	private List<ChildrenView> children;
	private List<LinkUserView> linkUser;

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getNickName() {
		return nickName;
	}

	public String getHeadUrl() {
		return headUrl;
	}

	public int getParentType() {
		return parentType;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public UserAddress getUserAddress() {
		return userAddress;
	}

	public UserBasic getUserBasic() {
		return userBasic;
	}

	public AccountBean getAccountBean() {
		return accountBean;
	}

	public Tutor getTutor() {
		return tutor;
	}

	public List<ChildrenView> getChildren() {
		return children;
	}

	public List<LinkUserView> getLinkUser() {
		return linkUser;
	}

	public static class UserAddress implements Serializable {
		private String address;
		private double lat;
		private double lng;

		public String getAddress() {
			return address;
		}

		public double getLat() {
			return lat;
		}

		public double getLng() {
			return lng;
		}
	}

	public static class UserBasic implements Serializable {
		private String nickName;
		private String headUrl;

		public String getNickName() {
			return nickName;
		}

		public String getHeadUrl() {
			return headUrl;
		}
	}

	public static class AccountBean implements Serializable {
		private double balance;

		public double getBalance() {
			return balance;
		}
	}

	public static class Tutor implements Serializable {
		private int tutor_id;

		public int getTutor_id() {
			return tutor_id;
		}
	}
}
