/*
 * Row data for the money tab of the cash-out screen: a date, a traffic label and value, and a
 * status label and value, all kept as display strings.
 */
package com.quabevel.models;

public class CashOutFragmentMoneyTabModel {

	private String date;

	private String traficText;

	private String trafic;

	private String statusText;

	private String status;

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getTraficText() {
		return traficText;
	}

	public void setTraficText(String traficText) {
		this.traficText = traficText;
	}

	public String getTrafic() {
		return trafic;
	}

	public void setTrafic(String trafic) {
		this.trafic = trafic;
	}

	public String getStatusText() {
		return statusText;
	}

	public void setStatusText(String statusText) {
		this.statusText = statusText;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	/**
	 * Lists every field for logging; unset fields print as null.
	 */
	@Override
	public String toString() {
		return "CashOutFragmentMoneyTabModel [date=" + date + ", traficText="
				+ traficText + ", trafic=" + trafic + ", statusText="
				+ statusText + ", status=" + status + "]";
	}

}
