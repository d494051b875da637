/*
 * Generic wrapper around a single list, so one class can carry any element type.
 */
package com.quabevel.models;

import java.util.List;

/**
 * A list of T sent by the server.
 */
public class TransportableList<T> {

	private List<T> list;

	public List<T> getList() {
		return list;
	}

	public void setList(List<T> list) {
		this.list = list;
	}

}
