/*
 * Combines a card number string with a point set and a money set on top of the CoreModel fields,
 * each stored by reference.
 */
package com.quabevel.models;

public class VirtualCardModel extends CoreModel {

	private String cardNumber;
	private PointModel pointModelObject;
	private MoneyModel moneyModelObject;

	public String getCardNumber() {
		return cardNumber;
	}

	public void setCardNumber(String cardNumber) {
		this.cardNumber = cardNumber;
	}

	public PointModel getPointModelObject() {
		return pointModelObject;
	}

	public void setPointModelObject(PointModel pointModelObject) {
		this.pointModelObject = pointModelObject;
	}

	public MoneyModel getMoneyModelObject() {
		return moneyModelObject;
	}

	public void setMoneyModelObject(MoneyModel moneyModelObject) {
		this.moneyModelObject = moneyModelObject;
	}

	/**
	 * Relies on the nested toString methods; MoneyModel does not override toString, so its part
	 * prints as the default class name and hash code.
	 */
	@Override
	public String toString() {
		return "VirtualCardModel [cardNumber=" + cardNumber
				+ ", pointModelObject=" + pointModelObject
				+ ", moneyModelObject=" + moneyModelObject + "]";
	}

}
