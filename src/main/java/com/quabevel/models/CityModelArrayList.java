/*
 * There is no setter, so the list is only read, by LoadCitiesAsyncTask after a successful answer.
 */
package com.quabevel.models;

import java.util.ArrayList;

/**
 * Response wrapper that carries the list of cities alongside the CoreModel fields.
 */
public class CityModelArrayList extends CoreModel {

	private ArrayList<CityModel> cityList;

	public ArrayList<CityModel> getCityList() {
		return cityList;
	}

}
