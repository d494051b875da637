package com.quabevel.models;

/**
 * One hour range of an ad's active date. The app reads none of it; it is only carried in the
 * ad's list of active dates.
 */
public class AdvertismentHours {

}
