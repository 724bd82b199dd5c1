/*
 * Gson model of one feature of a category, with a name, a description, whether several of its
 * characters may be selected at once, and its list of characters. The id and categoryId are not
 * mapped from JSON and are set through setters.
 */
package com.priredor.gson;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class Feature implements Serializable {

	private String id;

	@Expose
	@SerializedName("name")
	private String name;

	@Expose
	@SerializedName("description")
	private String description;

	@Expose
	@SerializedName("multiselect")
	private boolean isMultiselect;

	/**
	 * Starts as an empty list, so getCharacters returns an empty list rather than null when the
	 * JSON has no characters.
	 */
	@Expose
	@SerializedName("characters")
	private ArrayList<Characters> characters = new ArrayList<Characters>();

	private String categoryId;

	public String getCategoryId() {
		return categoryId;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getDescription() {
		return description;
	}

	public boolean isMultiselect() {
		return isMultiselect;
	}

	public ArrayList<Characters> getCharacters() {
		return characters;
	}

	public void setId(String id){
		this.id = id;
	}

	public void setName(String name){
		this.name = name;
	}

	public void setDescription(String description){
		this.description = description;
	}

	public void setMultiselect(boolean isMultiselect){
		this.isMultiselect = isMultiselect;
	}

	public void setCharacters(ArrayList<Characters> characters){
		this.characters = characters;
	}

	public void setCategoryId(String categoryId){
		this.categoryId = categoryId;
	}

	/**
	 * Equality uses the id alone, so two features with id "a" but different names are equal; the
	 * other feature's id must be non-null or this throws NullPointerException.
	 */
	@Override
	public boolean equals(Object object) {
		if (object == null || !(object instanceof  Feature))
			return false;

		Feature objFeature = (Feature) object;
		return objFeature.getId().equals(this.id);
	}

	public String toString(){
		return this.id;
	}
}
