/*
 * Every field is boxed or a String, so it stays null until it is set. An answer without messageId
 * therefore reads as null, and UserInformationDetails treats that as a server error, not a
 * success.
 */
package com.quabevel.models;

/**
 * Base of every request and answer exchanged with the server. Requests carry the token, app
 * version, app signature and system language (see SPProvider.initializeObject) and, where the
 * call needs one, an id in coreId; answers carry messageId (1000 = success) and its message.
 */
public class CoreModel {

	private String token;
	/**
	 * Callers compare this with MessageConstants.SUCCESSFUL. Any other value is passed to
	 * InformativeDialog, which shows the message for that id.
	 */
	private Integer messageId;
	private String message;
	/**
	 * A general id slot, so a request that names one record needs no subclass of its own.
	 */
	private Integer coreId;
	private String appVersion;
	private String appSignature;
	private String sysLang;

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public Integer getMessageId() {
		return messageId;
	}

	public void setMessageId(Integer messageId) {
		this.messageId = messageId;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public Integer getCoreId() {
		return coreId;
	}

	public void setCoreId(Integer coreId) {
		this.coreId = coreId;
	}

	public String getAppVersion() {
		return appVersion;
	}

	public void setAppVersion(String appVersion) {
		this.appVersion = appVersion;
	}

	public String getAppSignature() {
		return appSignature;
	}

	public void setAppSignature(String appSignature) {
		this.appSignature = appSignature;
	}

	public String getSysLang() {
		return sysLang;
	}

	public void setSysLang(String sysLang) {
		this.sysLang = sysLang;
	}

}
