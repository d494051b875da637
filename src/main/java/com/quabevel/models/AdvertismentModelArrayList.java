/*
 * Response model extending CoreModel that carries a list of advertisements.
 */
package com.quabevel.models;

import java.util.ArrayList;

public class AdvertismentModelArrayList extends CoreModel {

	private ArrayList<AdvertismentModel> adsList;

	public ArrayList<AdvertismentModel> getAdsList() {
		return adsList;
	}

	public void setAdsList(ArrayList<AdvertismentModel> adsList) {
		this.adsList = adsList;
	}

}
