/*
 * A Gson holder whose single map takes the JSON "characters" object, with each key bound to its
 * list of string values.
 */
package com.priredor.gson;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

public class Tree_character_matrix implements Serializable{

	/**
	 * Stays null when the JSON has no "characters" key.
	 */
	@SerializedName("characters")
	@Expose
	private HashMap<String, List<String>> characterMatrix;

	public HashMap<String, List<String>> getCharacters() {
		return characterMatrix;
	}

	public void setCharacters(HashMap<String, List<String>> characterMatrix) {
		this.characterMatrix = characterMatrix;
	}
}
