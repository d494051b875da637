/*
 * A plain holder. amount is an exact BigDecimal, and operationDateStr is the date as text, so
 * nothing here parses or formats it.
 */
package com.quabevel.models;

import java.math.BigDecimal;

/**
 * Activity row telling of money earned, with its source name.
 */
public class ActivityCashBackModel {

	private String name;
	private BigDecimal amount;
	private String operationDateStr;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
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
