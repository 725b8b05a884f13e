/*
 * Immutable value carrying a login-flow status code and an optional message, with a readable
 * toString for logging.
 */
package com.evvirio.bpm.common.event;

public class LoginEvent {

	/*
	 * 0 无 消息 1 登陆成功 2 登陆失败 3 认证成功 4 认证失败 -1 错误 消息 5 自动登录成功 6 自动登录失败 7扫描成功，登录中
	 * 8扫描失败，需手动登录 10密码校验成功，修改设备成功，换其他设备登录
	 */
	public static final int NONE = 0;
	public final static int LOGIN_OK = 1;
	public final static int LOGIN_FAILED = 2;
	public final static int AUTH_OK = 3;
	public final static int AUTH_FAILED = 4;
	public final static int ERROR = -1;
	public final static int AUTO_OK = 5;
	public final static int AUTO_FAILED = 6;
	public final static int SCAN_OK = 7;
	public final static int SCAN_FAILED = 8;
	public final static int BINDMACHINE_FAIL = 9;
	public final static int BINDMACHINE_OK = 10;
	public final static int MANUALSETTING_OK = 11;
	public final static int MANUALSETTING_Fail = 12;

	/**
	 * Both fields are private with no setters, so an instance never changes after construction.
	 */
	private String message;
	private int status;

	/**
	 * Status-only form; the message stays null, so toString prints message=null.
	 */
	public LoginEvent(int status) {
		this(status, null);

	}

	public LoginEvent(int status, String message) {
		this.status = status;
		this.message = message;
	}

	public int getStatus() {
		return status;
	}

	public String getMessage() {
		return message;
	}

	/**
	 * Produces text such as LoginEvent(status=1,message=null).
	 */
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("LoginEvent");
		sb.append("(");
		sb.append("status=");
		sb.append(status);
		sb.append(",");
		sb.append("message=");
		sb.append(message);
		sb.append(")");
		return sb.toString();
	}
}
