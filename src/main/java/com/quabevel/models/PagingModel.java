/*
 * Example: with 20 rows already shown, pageNumber 20 asks for the rows that come after them.
 */
package com.quabevel.models;

/**
 * Request for the next page of a list; pageNumber is the count of rows already held.
 */
public class PagingModel extends CoreModel {

	private Integer pageNumber;

	public Integer getPageNumber() {
		return pageNumber;
	}

	public void setPageNumber(Integer pageNumber) {
		this.pageNumber = pageNumber;
	}

}
