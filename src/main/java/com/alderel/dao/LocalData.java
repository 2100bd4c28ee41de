package com.alderel.dao;

/**
 * One row of the localData table: raw text the page stores.
 */
public class LocalData {

	private int id;
	private String raw;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getRaw() {
		return raw;
	}

	public void setRaw(String raw) {
		this.raw = raw;
	}
}
