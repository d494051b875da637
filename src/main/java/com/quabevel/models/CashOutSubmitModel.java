/*
 * Request model extending CoreModel for submitting a cash-out: an amount, a cash method id, an
 * earning type id and a user id.
 */
package com.quabevel.models;

import java.math.BigDecimal;

public class CashOutSubmitModel extends CoreModel {

	/**
	 * BigDecimal keeps the amount's exact decimal value, avoiding binary rounding of money.
	 */
	private BigDecimal amount;
	/**
	 * Boxed ids stay null until set.
	 */
	private Integer cashMethodId;
	private Integer earnningTypeId;
	private Integer userId;

	public Integer getUserId() {
		return userId;
	}

	public void setUserId(Integer userId) {
		this.userId = userId;
	}

	public BigDecimal getAmount() {
		return amount;
	}

	public void setAmount(BigDecimal amount) {
		this.amount = amount;
	}

	public Integer getCashMethodId() {
		return cashMethodId;
	}

	public void setCashMethodId(Integer cashMethodId) {
		this.cashMethodId = cashMethodId;
	}

	public Integer getEarnningTypeId() {
		return earnningTypeId;
	}

	public void setEarnningTypeId(Integer earnningTypeId) {
		this.earnningTypeId = earnningTypeId;
	}

	/**
	 * Unlike the other cash-out models, this also prints the inherited app version and system
	 * language.
	 */
	@Override
	public String toString() {
		return "CashOutSubmitModel [getAmount " + getAmount()
				+ " getCashMethodId " + getCashMethodId()
				+ " getEarnningTypeId " + getEarnningTypeId() + " getUserId "
				+ getUserId() + " getAppSignature " + getAppSignature()
				+ " getAppVersion " + getAppVersion() + " getCoreId " + getCoreId()
				+ " getMessage " + getMessage() + " getMessageId "
				+ getMessageId() + " getSysLang " + getSysLang() + " getToken "
				+ getToken() + "]";
	}

}
