/*
 * Holds one row of invite data as four strings, a hash id, a name, an email and a rating, with
 * plain getters, setters and a toString for logging.
 */
package com.quabevel.models;

public class RatingsFragmentInvitesTabModel {

	private String invitesHashId;
	private String name;
	private String email;
	/**
	 * The rating is a String, so ordering by it is lexical: 10 sorts before 9 unless the value is
	 * parsed to a number first.
	 */
	private String invitesRating;

	public String getInvitesHashId() {
		return invitesHashId;
	}

	public void setInvitesHashId(String invitesHashId) {
		this.invitesHashId = invitesHashId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getInvitesRating() {
		return invitesRating;
	}

	public void setInvitesRating(String invitesRating) {
		this.invitesRating = invitesRating;
	}

	@Override
	public String toString() {
		return "RatingsFragmentInvitesTabModel [invitesHashId=" + invitesHashId
				+ ", name=" + name + ", email=" + email + ", invitesRating="
				+ invitesRating + "]";
	}

}
