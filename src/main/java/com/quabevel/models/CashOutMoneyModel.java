/*
 * Response model extending CoreModel with the user's cash-out requests, the available cash-out
 * types and a money balance. Its toString lists these along with the inherited signature, id,
 * message, message id and token values through their getters.
 */
package com.quabevel.models;

import java.util.List;

public class CashOutMoneyModel extends CoreModel {

	/**
	 * The setters store the given lists by reference, so later changes to them show here.
	 */
	private List<CashOutRequestModel> cashOutRequests;

	private List<CashOutTypesModel> typeList;

	private MoneyModel userBalance;

	public List<CashOutTypesModel> getTypeList() {
		return typeList;
	}

	public void setTypeList(List<CashOutTypesModel> typeList) {
		this.typeList = typeList;
	}

	public MoneyModel getUserBalance() {
		return userBalance;
	}

	public void setUserBalance(MoneyModel userBalance) {
		this.userBalance = userBalance;
	}

	public List<CashOutRequestModel> getCashOutRequests() {
		return cashOutRequests;
	}

	public void setCashOutRequests(List<CashOutRequestModel> cashOutRequests) {
		this.cashOutRequests = cashOutRequests;
	}

	@Override
	public String toString() {
		return "CashOutMoneyModel [getCashOutRequests "
				+ getCashOutRequests() + " getTypeList " + getTypeList()
				+ " getUserBalance " + getUserBalance()
				+ " getAppSignature " + getAppSignature()
				+ " getCoreId " + getCoreId() + " getMessage "
				+ getMessage() + " getMessageId " + getMessageId()
				+ " getToken " + getToken() + "]";
	}

}
