package com.google.android.gms.plus.model.people;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Google+'s Person: a person as the local account knows it, an id, a display name,
 * and for the account's own person its name and email. Profile fields nobody filled in (nickname,
 * birthday, gender, language, location, image) are null.
 */
public class Person {

	private final String _id;
	private final String _displayName;
	private final Name _name;
	private final List<Emails> _emails = new ArrayList<Emails>();

	public Person(String id, String displayName, Name name, String email) {
		_id = id;
		_displayName = displayName;
		_name = name;
		if (email != null)
			_emails.add(new Emails(email));
	}

	public String getId() {
		return _id;
	}

	public String getDisplayName() {
		return _displayName;
	}

	public Name getName() {
		return _name;
	}

	public List<Emails> getEmails() {
		return _emails;
	}

	public String getNickname() {
		return null;
	}

	public String getBirthday() {
		return null;
	}

	public String getGender() {
		return null;
	}

	public String getLanguage() {
		return null;
	}

	public String getCurrentLocation() {
		return null;
	}

	public Image getImage() {
		return null;
	}

	@Override
	public String toString() {
		return "Person{" + _id + ", " + _displayName + "}";
	}

	/** A person's given and family name. */
	public static class Name {

		private final String _givenName;
		private final String _familyName;

		public Name(String givenName, String familyName) {
			_givenName = givenName;
			_familyName = familyName;
		}

		public String getGivenName() {
			return _givenName;
		}

		public String getFamilyName() {
			return _familyName;
		}

		public String getFormatted() {
			return _givenName + " " + _familyName;
		}
	}

	/** One of a person's email entries. */
	public static class Emails {

		private final String _value;

		public Emails(String value) {
			_value = value;
		}

		public String getValue() {
			return _value;
		}
	}

	/** A person's profile picture. */
	public static class Image {

		private final String _url;

		public Image(String url) {
			_url = url;
		}

		public String getUrl() {
			return _url;
		}
	}
}
