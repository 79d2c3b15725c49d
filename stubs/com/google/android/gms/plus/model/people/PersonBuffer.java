package com.google.android.gms.plus.model.people;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Google+'s PersonBuffer: one page of loaded people, to be closed once read. After
 * close it holds nobody.
 */
public class PersonBuffer {

	private List<Person> _people;

	public PersonBuffer(List<Person> people) {
		_people = new ArrayList<Person>(people);
	}

	public int getCount() {
		return _people.size();
	}

	public Person get(int position) {
		return _people.get(position);
	}

	public void close() {
		_people = new ArrayList<Person>();
	}
}
