/*
 * Holds point counts as boxed Integers for the same eight categories that the money amounts use,
 * from current and total through cash-out, pending and several earning sources. Each value is
 * stored and returned unchanged, starts null, and no total is computed from the parts.
 */
package com.quabevel.models;

public class PointModel {
	/**
	 * Integer rather than int, so unboxing an unset value in arithmetic, as in getTotalPoint() +
	 * 1, throws NullPointerException.
	 */
	private Integer currentPoint;
	private Integer totalPoint;
	private Integer cashOutPoint;
	private Integer pendingPoint;
	private Integer callAdsPoint;
	private Integer explorerPoint;
	private Integer friendPoint;
	private Integer explorerFriendPoint;

	public Integer getCurrentPoint() {
		return currentPoint;
	}

	public void setCurrentPoint(Integer currentPoint) {
		this.currentPoint = currentPoint;
	}

	public Integer getTotalPoint() {
		return totalPoint;
	}

	public void setTotalPoint(Integer totalPoint) {
		this.totalPoint = totalPoint;
	}

	public Integer getCashOutPoint() {
		return cashOutPoint;
	}

	public void setCashOutPoint(Integer cashOutPoint) {
		this.cashOutPoint = cashOutPoint;
	}

	public Integer getPendingPoint() {
		return pendingPoint;
	}

	public void setPendingPoint(Integer pendingPoint) {
		this.pendingPoint = pendingPoint;
	}

	public Integer getCallAdsPoint() {
		return callAdsPoint;
	}

	public void setCallAdsPoint(Integer callAdsPoint) {
		this.callAdsPoint = callAdsPoint;
	}

	public Integer getExplorerPoint() {
		return explorerPoint;
	}

	public void setExplorerPoint(Integer explorerPoint) {
		this.explorerPoint = explorerPoint;
	}

	/**
	 * Prints only five of the eight values (call ads, cash out, current, explorer and total);
	 * pending, friend and explorer friend points do not appear.
	 */
	@Override
	public String toString() {
		return "PointModel [getCallAdsPoint " + getCallAdsPoint()
				+ " getCashOutPoint " + getCashOutPoint()
				+ " getCurrentPoint " + getCurrentPoint()
				+ " getExplorerPoint " + getExplorerPoint()
				+ " getTotalPoint " + getTotalPoint() + "]";
	}

	public Integer getFriendPoint() {
		return friendPoint;
	}

	public void setFriendPoint(Integer friendPoint) {
		this.friendPoint = friendPoint;
	}

	public Integer getExplorerFriendPoint() {
		return explorerFriendPoint;
	}

	public void setExplorerFriendPoint(Integer explorerFriendPoint) {
		this.explorerFriendPoint = explorerFriendPoint;
	}

}
