/*
 * Response model extending CoreModel with the user's cash-out requests, the available cash-out
 * types and a point balance. Its toString lists these along with the inherited signature, id,
 * message, message id and token values.
 */
package com.quabevel.models;

import java.util.List;

public class CashOutPointModel extends CoreModel {

	/**
	 * The setters store the given lists by reference, so later changes to them show here.
	 */
	private List<CashOutRequestModel> cashOutRequests;

	private List<CashOutTypesModel> typeList;

	private PointModel userPoint;

	public List<CashOutTypesModel> getTypeList() {
		return typeList;
	}

	public void setTypeList(List<CashOutTypesModel> typeList) {
		this.typeList = typeList;
	}

	public PointModel getUserPoint() {
		return userPoint;
	}

	public void setUserPoint(PointModel userPoint) {
		this.userPoint = userPoint;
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
				+ " getUserPoint " + getUserPoint()
				+ " getAppSignature " + getAppSignature()
				+ " getCoreId " + getCoreId() + " getMessage "
				+ getMessage() + " getMessageId " + getMessageId()
				+ " getToken " + getToken() + "]";
	}

}
