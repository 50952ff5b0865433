/*
 * Carries one logo row, with its image file name, its display name and its level, between
 * DatabaseHandler's addLogoEN and getLogo; only the name has no setter.
 */
package com.tortavia.rozonline.d.guessword;

public class Logo {

	private String logo_filename;
	private String logo_name;
	private int level;

	public Logo(String logo_filename, String logo_name, int level) {
		this.logo_filename = logo_filename;
		this.logo_name = logo_name;
		this.level = level;
	}

	public String getlogo_filename() {
		return this.logo_filename;
	}

	public void setlogo_filename(String logo_filename) {
		this.logo_filename = logo_filename;
	}

	public String getlogo_name() {
		return this.logo_name;
	}

	public int getlevel() {
		return this.level;
	}

	public void setlevel(int level) {
		this.level = level;
	}
}
