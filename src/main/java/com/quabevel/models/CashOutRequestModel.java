/*
 * A plain holder for one row of cash-out history. amount is an exact BigDecimal, while
 * operationDate and operationValue stay as text.
 */
package com.quabevel.models;

import java.math.BigDecimal;

/**
 * One past cash-out request; the lists hide a row without cashOutType.
 */
public class CashOutRequestModel {

	private String cashOutType;
	private String operationDate;
	private BigDecimal amount;
	private String operationValue;
	/**
	 * The status is held twice: statusName as text for display and statusId as a boxed number for
	 * comparison. Either can be null when the answer lacks it.
	 */
	private String statusName;
	private Integer statusId;

	public String getCashOutType() {
		return cashOutType;
	}

	public void setCashOutType(String cashOutType) {
		this.cashOutType = cashOutType;
	}

	public String getOperationDate() {
		return operationDate;
	}

	public void setOperationDate(String operationDate) {
		this.operationDate = operationDate;
	}

	public BigDecimal getAmount() {
		return amount;
	}

	public void setAmount(BigDecimal amount) {
		this.amount = amount;
	}

	public String getOperationValue() {
		return operationValue;
	}

	public void setOperationValue(String operationValue) {
		this.operationValue = operationValue;
	}

	public String getStatusName() {
		return statusName;
	}

	public void setStatusName(String statusName) {
		this.statusName = statusName;
	}

	public Integer getStatusId() {
		return statusId;
	}

	public void setStatusId(Integer statusId) {
		this.statusId = statusId;
	}

}
