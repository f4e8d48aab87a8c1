package org.brametro.handbook.domain;

/**
 * Item of a tree.
 * 
 * <p>
 * This concept is endorsed by the {@link HandbookNode} class hierarchy.
 * </p>
 * 
 */
public interface HandbookTreeItem<ID> {

	/**
	 * The id of the item, used to link an item/node to its parents/children
	 * relations, see {@link HandbookNode}.
	 */
	ID getId();

	/**
	 * The description of the node ; ex: 15-Pr-141 or Fe.
	 */
	String getDescr();

	/**
	 * Debugging information.
	 */
	String toDebugString();

}
