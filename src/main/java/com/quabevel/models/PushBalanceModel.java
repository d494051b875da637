/*
 * The totals and the latest increment come in pairs. money and totalMoney are exact BigDecimal
 * amounts, while point and totalPoint are whole Integer counts.
 */
package com.quabevel.models;

import java.math.BigDecimal;

/**
 * Body of a balance push (message 2002): the new totals and what was just earned.
 */
public class PushBalanceModel {

	private BigDecimal totalMoney;
	private BigDecimal money;
	/**
	 * Boxed, so a push without points leaves the value null rather than 0.
	 */
	private Integer totalPoint;
	private Integer point;

	public BigDecimal getTotalMoney() {
		return totalMoney;
	}

	public void setTotalMoney(BigDecimal totalMoney) {
		this.totalMoney = totalMoney;
	}

	public BigDecimal getMoney() {
		return money;
	}

	public void setMoney(BigDecimal money) {
		this.money = money;
	}

	public Integer getTotalPoint() {
		return totalPoint;
	}

	public void setTotalPoint(Integer totalPoint) {
		this.totalPoint = totalPoint;
	}

	public Integer getPoint() {
		return point;
	}

	public void setPoint(Integer point) {
		this.point = point;
	}

}
