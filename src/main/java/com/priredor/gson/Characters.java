/*
 * Gson model of one selectable character within a feature, with its name, description, colour,
 * whether it shows a photo rather than an illustration, and the id of its feature.
 */
package com.priredor.gson;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Characters implements Serializable {

	@Expose
	@SerializedName("identifier")
	private String identifier;

	@Expose
	@SerializedName("name")
	private String name;

	@Expose
	@SerializedName("description")
	private String description;

	@Expose
	@SerializedName("hexColour")
	private String hexColour;

	/**
	 * A primitive boolean, so it reads false when the JSON leaves it out.
	 */
	@Expose
	@SerializedName("hasPhotoInsteadOfIllustration")
	private boolean hasPhotoInsteadOfIllustration;

	/**
	 * featureId links the character back to a Feature's id; setFeatureId can set it after parsing.
	 */
	@Expose
	@SerializedName("featureId")
	private String featureId;

	public String getIdentifier() {
		return identifier;
	}

	public String getName() {
		return name;
	}

	public String getDescription() {
		return description;
	}

	public String getHexColour() {
		return hexColour;
	}

	public boolean isHasPhotoInsteadOfIllustration() {
		return hasPhotoInsteadOfIllustration;
	}

	public void setFeatureId(String featureId) {
		this.featureId = featureId;
	}

	public void setIdentifier(String identifier){
		this.identifier = identifier;
	}

	public void setName(String name){
		this.name = name;
	}

	public void setDescription(String description){
		this.description = description;
	}

	public void setHexColour(String hexColour){
		this.hexColour = hexColour;
	}

	public void setHasPhotoInsteadOfIllustration(boolean hasPhotoInsteadOfIllustration){
		this.hasPhotoInsteadOfIllustration = hasPhotoInsteadOfIllustration;
	}

	public String getFeatureId() {
		return featureId;
	}

	/**
	 * Returns only the identifier, so two characters with the same identifier print alike, and
	 * null prints as "null" when it is unset.
	 */
	public String toString(){
		return this.identifier;
	}
}
