/*
 * Serializable contact record for afinal's SQLite mapping: id is the @Id key, and the fields
 * marked @Transient are left out of that mapping. setName also derives the sortLetter index from
 * the name, so the two fields change together.
 */
package com.bd.entity;

import com.bd.util.CharacterParser;

import java.io.Serializable;
import java.util.Locale;

import net.tsz.afinal.annotation.sqlite.Id;
import net.tsz.afinal.annotation.sqlite.Transient;

public class Contact implements Serializable {
	public enum ShowIndex {
		NAME, PHONE
	};

	@Id
	private long id;
	private String name;
	private String sortLetter;
	private String phone;
	private String admin;

	@Transient
	private boolean isStrange = false;

	@Transient
	private ShowIndex showIndex;

	public String getAdmin() {
		return admin;
	}

	public long getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getPhone() {
		return phone;
	}

	public ShowIndex getShowIndex() {
		return showIndex;
	}

	public String getSortLetter() {
		return sortLetter;
	}

	public boolean isStrange() {
		return isStrange;
	}

	public void setAdmin(String admin) {
		this.admin = admin;
	}

	public void setId(long id) {
		this.id = id;
	}

	/**
	 * Sets sortLetter as a side effect: the first character of getSelling(name), upper-cased with
	 * Locale.ENGLISH, is kept if it is A to Z and replaced by "#" otherwise. For example, a result
	 * starting with "z" gives "Z", and one starting with "3" gives "#".
	 */
	public void setName(String name) {
		this.name = name;
		// An empty name has no first letter: "#" stands in and sorts it under "#".
		String letter = (CharacterParser.getInstance().getSelling(name) + "#")
				.substring(0, 1).toUpperCase(Locale.ENGLISH);
		if (letter.matches("[A-Z]"))
			this.sortLetter = letter;
		else
			this.sortLetter = "#";
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public void setShowIndex(ShowIndex showIndex) {
		this.showIndex = showIndex;
	}

	/**
	 * Overrides the derived letter, but a later setName recomputes it, so call this after setName.
	 */
	public void setSortLetter(String sortLetter) {
		this.sortLetter = sortLetter;
	}

	public void setStrange(boolean isStrange) {
		this.isStrange = isStrange;
	}

}
