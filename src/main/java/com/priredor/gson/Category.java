package com.priredor.gson;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.LinkedHashMap;

public class Category implements Serializable {

	/**
	 * Not read from JSON: the id is the category's key in the data file, set through setId.
	 */
	private String id;

	@Expose
	@SerializedName("name")
	private String name;

	@Expose
	@SerializedName("description")
	private String description;

	/**
	 * Keyed by feature id, in the order of the data file.
	 */
	@Expose
	@SerializedName("features")
	private LinkedHashMap<String, Feature> features = new LinkedHashMap<String, Feature>();

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getDescription() {
		return description;
	}

	public LinkedHashMap<String, Feature> getFeatures() {
		return features;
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

	public void setFeatures(LinkedHashMap<String, Feature> features){
		this.features = features;
	}
}
