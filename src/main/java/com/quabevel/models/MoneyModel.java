/*
 * Holds one set of money amounts as BigDecimal values, one per category such as current, total,
 * cash-out, pending and several earning sources, each read and written through its own getter and
 * setter. Nothing here computes or checks one amount from another, and every field starts null
 * until its setter fills it.
 */
package com.quabevel.models;

import java.math.BigDecimal;

public class MoneyModel {

	/**
	 * Compare these amounts with compareTo rather than equals: BigDecimal.equals also checks
	 * scale, so 1.0 and 1.00 are unequal by equals while compareTo returns 0 for them.
	 */
	private BigDecimal currentMoney;
	private BigDecimal totalMoney;
	private BigDecimal cashOutMoney;
	private BigDecimal pendingMoney;
	private BigDecimal callAdsMoney;
	private BigDecimal explorerMoney;
	private BigDecimal friendMoney;
	
	private BigDecimal explorerFriendMoney;

	public BigDecimal getCurrentMoney() {
		return currentMoney;
	}

	public void setCurrentMoney(BigDecimal currentMoney) {
		this.currentMoney = currentMoney;
	}

	public BigDecimal getTotalMoney() {
		return totalMoney;
	}

	public void setTotalMoney(BigDecimal totalMoney) {
		this.totalMoney = totalMoney;
	}

	public BigDecimal getCashOutMoney() {
		return cashOutMoney;
	}

	public void setCashOutMoney(BigDecimal cashOutMoney) {
		this.cashOutMoney = cashOutMoney;
	}

	public BigDecimal getPendingMoney() {
		return pendingMoney;
	}

	public void setPendingMoney(BigDecimal pendingMoney) {
		this.pendingMoney = pendingMoney;
	}

	public BigDecimal getCallAdsMoney() {
		return callAdsMoney;
	}

	public void setCallAdsMoney(BigDecimal callAdsMoney) {
		this.callAdsMoney = callAdsMoney;
	}

	public BigDecimal getExplorerMoney() {
		return explorerMoney;
	}

	public void setExplorerMoney(BigDecimal explorerMoney) {
		this.explorerMoney = explorerMoney;
	}

	public BigDecimal getFriendMoney() {
		return friendMoney;
	}

	public void setFriendMoney(BigDecimal friendMoney) {
		this.friendMoney = friendMoney;
	}

	public BigDecimal getExplorerFriendMoney() {
		return explorerFriendMoney;
	}

	public void setExplorerFriendMoney(BigDecimal explorerFriendMoney) {
		this.explorerFriendMoney = explorerFriendMoney;
	}

	

}
