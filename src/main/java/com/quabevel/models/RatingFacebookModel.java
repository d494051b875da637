package com.quabevel.models;

/**
 * One row of the Facebook ranking; the tab shows no field of it yet.
 */
public class RatingFacebookModel {

}
