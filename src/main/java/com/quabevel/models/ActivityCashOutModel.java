/*
 * A plain holder. cost and amount are exact BigDecimal values, while operationType and the date
 * stay as text.
 */
package com.quabevel.models;

import java.math.BigDecimal;

/**
 * Activity row telling of a cash-out: its kind, what it cost and what it paid.
 */
public class ActivityCashOutModel {

	private String operationType;
	/**
	 * No arithmetic happens in this class. cost and amount are stored as given, and neither is
	 * derived from the other.
	 */
	private BigDecimal cost;
	private BigDecimal amount;
	private String operationDateStr;

	public String getOperationType() {
		return operationType;
	}

	public void setOperationType(String operationType) {
		this.operationType = operationType;
	}

	public BigDecimal getCost() {
		return cost;
	}

	public void setCost(BigDecimal cost) {
		this.cost = cost;
	}

	public BigDecimal getAmount() {
		return amount;
	}

	public void setAmount(BigDecimal amount) {
		this.amount = amount;
	}

	public String getOperationDateStr() {
		return operationDateStr;
	}

	public void setOperationDateStr(String operationDateStr) {
		this.operationDateStr = operationDateStr;
	}

}
