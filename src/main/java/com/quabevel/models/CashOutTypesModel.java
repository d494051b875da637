/*
 * A plain holder. typeName is the text shown, and typeId is the boxed id of that type, null until
 * it is set.
 */
package com.quabevel.models;

/**
 * A way to cash out, as offered in the spinner.
 */
public class CashOutTypesModel {

	private String typeName;
	private Integer typeId;

	public String getTypeName() {
		return typeName;
	}

	public void setTypeName(String typeName) {
		this.typeName = typeName;
	}

	public Integer getTypeId() {
		return typeId;
	}

	public void setTypeId(Integer typeId) {
		this.typeId = typeId;
	}

}
