// Stand-in for xUtils' DbException, written for this app's callers: wraps a failure of DbUtils.
package com.lidroid.xutils.exception;

public class DbException extends Exception {

	public DbException(Throwable cause) {
		super(cause);
	}
}
