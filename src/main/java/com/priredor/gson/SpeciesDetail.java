/*
 * A Gson data holder for the text sections that describe one species: each of its 18 String fields
 * is filled from the JSON key of the same name. @Expose marks every field for inclusion when Gson
 * is built to honour only exposed fields. Serializable lets a whole record be written and read
 * with Java serialization. Apart from plain getters and setters, the only logic is toString, which
 * joins every field into one line.
 */
package com.priredor.gson;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Holds no derived state, so setting a field through a setter changes exactly one value, and Gson
 * fills the same fields directly.
 */
public class SpeciesDetail implements Serializable {

	@SerializedName("common_name")
	@Expose
	private String common_name;

	@SerializedName("scientific_name")
	@Expose
	private String scientific_name;

	@SerializedName("family")
	@Expose
	private String family;

	@SerializedName("intro")
	@Expose
	private String intro;

	@SerializedName("uk_provenance")
	@Expose
	private String uk_provenance;

	@SerializedName("interesting_fact")
	@Expose
	private String interesting_fact;

	@SerializedName("overview")
	@Expose
	private String overview;

	@SerializedName("leaves")
	@Expose
	private String leaves;

	@SerializedName("flowers")
	@Expose
	private String flowers;

	@SerializedName("fruits")
	@Expose
	private String fruits;

	@SerializedName("look_out_for")
	@Expose
	private String look_out_for;

	@SerializedName("could_be_confused_with")
	@Expose
	private String could_be_confused_with;

	@SerializedName("identified_in_winter_by")
	@Expose
	private String identified_in_winter_by;

	@SerializedName("where_to_find")
	@Expose
	private String where_to_find;

	@SerializedName("value_to_wildlife")
	@Expose
	private String value_to_wildlife;

	@SerializedName("mythology_and_symbolism")
	@Expose
	private String mythology_and_symbolism;

	@SerializedName("how_we_use")
	@Expose
	private String how_we_use;

	@SerializedName("threats")
	@Expose
	private String threats;

	/**
	 * Each getter returns the raw parsed value, which is null when its key was absent from the
	 * JSON, so callers must handle null before showing or comparing it.
	 */
	public String getCommon_name() {
		return common_name;
	}

	public String getScientific_name() {
		return scientific_name;
	}

	public String getFamily() {
		return family;
	}

	public String getIntro() {
		return intro;
	}

	public String getUk_provenance() {
		return uk_provenance;
	}

	public String getInteresting_fact() {
		return interesting_fact;
	}

	public String getOverview() {
		return overview;
	}

	public String getLeaves() {
		return leaves;
	}

	public String getFlowers() {
		return flowers;
	}

	public String getFruits() {
		return fruits;
	}

	public String getLook_out_for() {
		return look_out_for;
	}

	public String getCould_be_confused_with() {
		return could_be_confused_with;
	}

	public String getIdentified_in_winter_by() {
		return identified_in_winter_by;
	}

	public String getWhere_to_find() {
		return where_to_find;
	}

	public String getValue_to_wildlife() {
		return value_to_wildlife;
	}

	public String getMythology_and_symbolism() {
		return mythology_and_symbolism;
	}

	public String getHow_we_use() {
		return how_we_use;
	}

	public String getThreats() {
		return threats;
	}

	/**
	 * Setters store the value as given, with no trimming or null check, so null and empty strings
	 * are both kept.
	 */
	public void setCommon_name(String common_name) {
		this.common_name = common_name;
	}

	public void setScientific_name(String scientific_name) {
		this.scientific_name = scientific_name;
	}

	public void setFamily(String family) {
		this.family = family;
	}

	public void setIntro(String intro) {
		this.intro = intro;
	}

	public void setUk_provenance(String uk_provenance) {
		this.uk_provenance = uk_provenance;
	}

	public void setInteresting_fact(String interesting_fact) {
		this.interesting_fact = interesting_fact;
	}

	public void setOverview(String overview) {
		this.overview = overview;
	}

	public void setLeaves(String leaves) {
		this.leaves = leaves;
	}

	public void setFlowers(String flowers) {
		this.flowers = flowers;
	}

	public void setFruits(String fruits) {
		this.fruits = fruits;
	}

	public void setLook_out_for(String look_out_for) {
		this.look_out_for = look_out_for;
	}

	public void setCould_be_confused_with(String could_be_confused_with) {
		this.could_be_confused_with = could_be_confused_with;
	}

	public void setIdentified_in_winter_by(String identified_in_winter_by) {
		this.identified_in_winter_by = identified_in_winter_by;
	}

	public void setWhere_to_find(String where_to_find) {
		this.where_to_find = where_to_find;
	}

	public void setValue_to_wildlife(String value_to_wildlife) {
		this.value_to_wildlife = value_to_wildlife;
	}

	public void setMythology_and_symbolism(String mythology_and_symbolism) {
		this.mythology_and_symbolism = mythology_and_symbolism;
	}

	public void setHow_we_use(String how_we_use) {
		this.how_we_use = how_we_use;
	}

	public void setThreats(String threats) {
		this.threats = threats;
	}

	@Override
	public String toString() {
		// Fields are joined in declaration order with ", " after the "SD: " prefix, and a null
		// field prints as the word null, so a record with only common_name set gives "SD: Oak,
		// null, null, …" with 17 nulls after the name.
		return "SD: " + common_name + ", " +
				scientific_name + ", " +
				family + ", " +
				intro + ", " +
				uk_provenance + ", " +
				interesting_fact + ", " +
				overview + ", " +
				leaves + ", " +
				flowers + ", " +
				fruits + ", " +
				look_out_for + ", " +
				could_be_confused_with + ", " +
				identified_in_winter_by + ", " +
				where_to_find + ", " +
				value_to_wildlife + ", " +
				mythology_and_symbolism + ", " +
				how_we_use + ", " +
				threats;
	}
}
