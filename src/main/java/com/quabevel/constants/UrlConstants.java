/*
 * Gathers string constants named after server endpoints, plus two parameter names, as static
 * finals with no methods. Each URL value is an unreadable string rather than a readable address,
 * and nothing in this class converts it. Because every field is a compile-time constant, its text
 * is copied into the classes that reference it, so a changed value takes effect there only after
 * they are recompiled.
 */
package com.quabevel.constants;

public class UrlConstants
{
	/**
	 * Server Url's
	 */
	public static final String URL_LOGIN = "jL5Gw+XyRJ802bdO6aPIUkpHhhbH+QDQLvPIrH1a1o7goKdUV6m7rOotmHnRLSSQ";
	/**
	 * The values are hard to read by eye, and many share the same leading characters, so a pasted
	 * value that differs only near its end is easy to miss when editing.
	 */
	public static final String URL_ACTIVATION = "jL5Gw+XyRJ802bdO6aPIUkpHhhbH+QDQLvPIrH1a1o5xWxuABL/wDLeeV9qK3gvkrJbTiIOr02m5gNVrYBCC4w==";
	public static final String URL_ACTIVE_ADS = "jL5Gw+XyRJ802bdO6aPIUkpHhhbH+QDQLvPIrH1a1o5o5w9oHlME6MaGil9GtAD4fY4IzBJOz+Z0ICIRD0EeJQ==";
	public static final String URL_REGISTER = "jL5Gw+XyRJ802bdO6aPIUkpHhhbH+QDQLvPIrH1a1o4GoOYnO3BVtk9KBRhM8EUF";
	public static final String URL_RESEND_SMS = "jL5Gw+XyRJ802bdO6aPIUkpHhhbH+QDQLvPIrH1a1o6Ro7ooljO71JEW0zz9L3nz";
	public static final String URL_RESEND_ACTIVATION = "jL5Gw+XyRJ802bdO6aPIUkpHhhbH+QDQLvPIrH1a1o6D7/unR/8Jr1ra6Q9LEN68uurfJjlw/XzJmqumixfuVw==";
	public static final String URL_FORGOT_PASSWORD = "jL5Gv+GyQV690bkH0wQZHayVakfB+UGTOoSTlI9t3y0+bGMHH0KwaVhivXdn9JU+iWBUQStPYjQYuoHKqVlHny==";
	
	
	
	/**
	 * These two are plain words, unlike every URL value, and their PARAM_ prefix sets them apart
	 * from the endpoint constants.
	 */
	public static final String PARAM_FILE = "file";
	public static final String PARAM_CORE_MODEL = "core";
	public static final String URL_FRIENDS = "jL5Gw+XyRJ802bdO6aPIUkpHhhbH+QDQLvPIrH1a1o7xDgCK7yVg+V4ms5UXzTgb";
	/**
	 * Each _PAGING or _PAGINATION constant holds its own value and is not built from its unpaged
	 * twin, so editing one leaves the other unchanged.
	 */
	public static final String URL_FRIENDS_PAGING = "jL5Gw+XyRJ802bdO6aPIUkpHhhbH+QDQLvPIrH1a1o7+cKLaQOK9PikfeP1QzNNxhot6iU1pff6mJ8Aoc0WOdA==";
	public static final String URL_UPLOAD_PHOTO = "jL5Gw+XyRJ802bdO6aPIUkpHhhbH+QDQLvPIrH1a1o4XJ1S7pjnWomfjlOa7Zxv/5Cmy449Xc6I2EDo6+K3axw==";
	public static final String URL_UPLOAD_ACTION_INFO = "jL5Gw+XyRJ802bdO6aPIUkpHhhbH+QDQLvPIrH1a1o5IfJ3qAP7gRe+6mZO1co77aQBGehQs98vm0fTtS0ZctQ==";
	public static final String URL_UPLOAD_COVER_PHOTO = "jL5Gw+XyRJ802bdO6aPIUkpHhhbH+QDQLvPIrH1a1o7vhyi4FpQo6PVuzLDAt+v146NQULm82YmRjR8iaLigcQ==";
	public static final String URL_UPLOAD_TWITTER_DATA = "jL5Gw+XyRJ802bdO6aPIUkpHhhbH+QDQLvPIrH1a1o7EovigmPkEWRDN0IHCALsJfnQw/QTgYk5Nch3Q/beJaA==";
	/**
	 * The activity endpoints for the user's own profile and for a friend's profile each pair a
	 * paginated constant with an unpaged one. URL_ACTIVITY_FRIEND_USER_PROFILE stands apart from
	 * that pair.
	 */
	public static final String URL_ACTIVITY_USER_PROFILE_PAGINATION = "jL5Gw+XyRJ802bdO6aPIUkpHhhbH+QDQLvPIrH1a1o6/2vY1LuXIiumn52i9l3+kfRTmrSZN2rzF4vAp4fS2HQ==";
	public static final String URL_ACTIVITY_USER_PROFILE = "jL5Gw+XyRJ802bdO6aPIUkpHhhbH+QDQLvPIrH1a1o7UJ50P4sp1xqYUyOtEVWJQ";
	public static final String URL_ACTIVITY_FRIEND_USER_PROFILE_ACTIVITY_PAGINATION = "jL5Gw+XyRJ802bdO6aPIUkpHhhbH+QDQLvPIrH1a1o5Crrg4nFx0sIwKIqg3H5XBMUU7e0eXoEZNy9TcF7t47g==";
	public static final String URL_ACTIVITY_FRIEND_USER_PROFILE_ACTIVITY = "jL5Gw+XyRJ802bdO6aPIUkpHhhbH+QDQLvPIrH1a1o7M4bK4UqUPZH24LiOFlAkefRTmrSZN2rzF4vAp4fS2HQ==";
	public static final String URL_ACTIVITY_FRIEND_USER_PROFILE = "jL5Gw+XyRJ802bdO6aPIUkpHhhbH+QDQLvPIrH1a1o59EgO+YoKjaqvvxCKo4oVPOynUwLDU1pHJVzdY/neNoA==";
	public static final String URL_CHECK_APP_VERSION = "jL5Gw+XyRJ802bdO6aPIUkpHhhbH+QDQLvPIrH1a1o5ysQ0pbLzdclsdZf/bnBUy";
	
	
	
	
	
	
	/**
	 * Cash-out has separate money and point variants for both the info and the submit endpoints,
	 * four constants in all, and choosing among them is left to the code that reads them.
	 */
	public static final String URL_CASH_OUT_MONEY_INFO = "jL5Gw+XyRJ802bdO6aPIUkpHhhbH+QDQLvPIrH1a1o6G17VjtHwpRmfazK7aETe1Dx9e9cNZpEYgmtwv2zoviQ==";
	public static final String URL_CASH_OUT_POINT_INFO = "jL5Gw+XyRJ802bdO6aPIUkpHhhbH+QDQLvPIrH1a1o7w1dEbJFMZyE8Us07CE6gztgaJYqRgPuQAKhPjs82z5w==";
	public static final String URL_CASH_OUT_SUBMIT_MONEY = "jL5Gw+XyRJ802bdO6aPIUkpHhhbH+QDQLvPIrH1a1o4NsP1k8VdwviD1XTvMZu9rWaL6+071kOcGTt7SEK3BwQ==";
	public static final String URL_CASH_OUT_SUBMIT_POINT = "jL5Gw+XyRJ802bdO6aPIUkpHhhbH+QDQLvPIrH1a1o4NsP1k8VdwviD1XTvMZu9ryog4ZOTGvs0DEA8rWe8Grw==";
	
    
	
	
	public static final String URL_CHANGE_PASSWORD = "jL5Gq+OyRI682sfD9uIWZmyEuzvC+AYZBcFVpA6m3x4Ck1W/fknEKYS2hRSxXfppvp4hRWERRfg/uz4mpGD3nY==";
	public static final String URL_CHANGE_SHOW_PHONENUMBER = "jL5Gw+XyRJ802bdO6aPIUkpHhhbH+QDQLvPIrH1a1o66GeYErOoTIfHwKQbhI9ZFUgOcdN8+ijW0mCeqeiLnqg==";
	public static final String URL_CHANGE_USERNAME = "jL5Gw+XyRJ802bdO6aPIUkpHhhbH+QDQLvPIrH1a1o7q5fsdia1R7dq5oM03jAH4ssiPmiJBxbvugAmUfk77Bw==";
	public static final String URL_CHANGE_PHONENUMBER = "jL5Gw+XyRJ802bdO6aPIUkpHhhbH+QDQLvPIrH1a1o7B72gDAKE8Z1W46wvG7nD23Ki5tQc02dfbbMVx/FUudA==";
	public static final String URL_CHANGE_CALL_ADS_SWITCH = "jL5Gw+XyRJ802bdO6aPIUkpHhhbH+QDQLvPIrH1a1o6IpEPi6lOS5/hyquUyL/XwLCYAd5xULtvc2MHQJTj62w==";
	/**
	 * Top rating and top inviter each have a plain constant and a paging constant, four in all.
	 */
	public static final String URL_TOP_RATING = "jL5Gw+XyRJ802bdO6aPIUkpHhhbH+QDQLvPIrH1a1o7d8wXjxKiGCqHCm/S9//3ah4hIm2ONbVL6sEEFJVESkQ==";
	public static final String URL_TOP_RATING_PAGING = "jL5Gw+XyRJ802bdO6aPIUkpHhhbH+QDQLvPIrH1a1o65p6TaG8fOunaa7CupD7jEehQ88rZOw7n2/KOQc8YKWg==";
	public static final String URL_TOP_INVITER = "jL5Gw+XyRJ802bdO6aPIUkpHhhbH+QDQLvPIrH1a1o7d8wXjxKiGCqHCm/S9//3aFLD8L9Q7DsYL2xh0SNHTKg==";
	public static final String URL_TOP_INVITER_PAGING = "jL5Gw+XyRJ802bdO6aPIUkpHhhbH+QDQLvPIrH1a1o65p6TaG8fOunaa7CupD7jEUEU+NyB02Y5N2Rvw6nciHQ==";
	
	public static final String URL_LOAD_CITIES = "jL5Gw+XyRJ802bdO6aPIUkpHhhbH+QDQLvPIrH1a1o41HLEt7sZhh3N4hsPGa6u9";
	
	public static final String URL_SAVE_PROFILE_DATA = "jL5Gw+XyRJ802bdO6aPIUkpHhhbH+QDQLvPIrH1a1o6A6N/TZ7pzvV9rJ9EAnPQ/XkjihRndKM7IGU4FYxNOvg==";
	public static final String URL_PROFILE_BY_TOKEN = "jL5Gw+XyRJ802bdO6aPIUkpHhhbH+QDQLvPIrH1a1o59EgO+YoKjaqvvxCKo4oVP7g6l2wOyQ/azDRMyiU4bjw==";
	
	
	/**
	 * The news feed likewise has a plain constant and a paging constant.
	 */
	public static final String URL_NEWS_FEED = "jL5Gw+XyRJ802bdO6aPIUkpHhhbH+QDQLvPIrH1a1o7ZY72A3/Qf5Cc5IJ/5EIBHtGwSCipyp+ecplv5bPHXdA=="; 
	public static final String URL_NEWS_FEED_PAGING = "jL5Gw+XyRJ802bdO6aPIUkpHhhbH+QDQLvPIrH1a1o6nxhtAFGUusNf5ebdR4TiNGHwfAsIkKwNQzsrO4TodtA==";
	
	public static final String URL_QUABEVEL_CARD = "jL5Gw+XyRJ802bdO6aPIUkpHhhbH+QDQLvPIrH1a1o7IrVBRE5EL+GOwjLP0jKzni8dRkSuWxcEUrg13lkb0Jw==";
	

}
