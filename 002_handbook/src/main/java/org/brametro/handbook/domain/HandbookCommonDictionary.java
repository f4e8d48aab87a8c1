/*
 * Fixed set of built-in dictionaries, each pairing an internal dictionary name with a display
 * label.
 */
package org.brametro.handbook.domain;

/**
 * List of classical Handbook dictionaries.
 */
public enum HandbookCommonDictionary implements HandbookDictionary {

	EVALUATOR("evaluator", "Evaluators"),

	CODENAME("codename", "Codenames"),

	LIBRARY("library", "Data Libraries"),

	REGION_SET("region_set", "Uncertainties Regions Sets"),

	TYPE_SET("type_set", "Uncertainties Types Sets");

	/**
	 * The name of the dictionary.
	 */
	private final String dicName;

	/**
	 * Display label.
	 */
	private final String label;

	/**
	 * The entry subclasses pass these dicName values to DicEntry, whose equality compares them, so
	 * entries from different dictionaries stay apart only while the names stay distinct.
	 */
	HandbookCommonDictionary(String dicName, String label) {
		this.dicName = dicName;
		this.label = label;
	}

	@Override
	public String getDicName() {
		return dicName;
	}

	@Override
	public String getLabel() {
		return label;
	}

}
