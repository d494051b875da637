/*
 * Wraps a list of AdvertismentModel entries, kept by reference, with a getter and setter and no
 * other logic.
 */
package com.quabevel.models;

import java.util.ArrayList;

public class TestModel {
	
	private ArrayList<AdvertismentModel> model;

	public ArrayList<AdvertismentModel> getModel() {
		return model;
	}

	public void setModel(ArrayList<AdvertismentModel> model) {
		this.model = model;
	}

}
