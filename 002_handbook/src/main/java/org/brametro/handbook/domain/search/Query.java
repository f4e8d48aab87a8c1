/*
 * A list of non-empty criteria that must all hold, as the " AND " join in toString shows. WHOLE_DB
 * has no criteria at all.
 */
package org.brametro.handbook.domain.search;

import java.io.Serializable;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.brametro.handbook.HandbookSerialVersionUID;

public class Query implements Serializable {
	
	public static final long serialVersionUID = HandbookSerialVersionUID.SERIAL_VERSION_UID;

	public static final Query WHOLE_DB = new Query(Collections.<Criteria>emptyList());
	
	private final List<Criteria> criteriaList;
	
	public Query(Criteria c) {
		this(Collections.singletonList(c));
	}
	
	/**
	 * The list is kept as passed; any criterion whose isEmpty returns true throws
	 * IllegalArgumentException.
	 */
	public Query(List<Criteria> criteriaList) {
		this.criteriaList = criteriaList;
		for (Criteria criteria : criteriaList) {
			if (criteria.isEmpty()) {
				throw new IllegalArgumentException("Empty criteria : " + criteria);
			}
		}
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == this) return true;
		if (!(obj instanceof Query)) return false;
		Query other = (Query) obj;
		// Compares the criteria as sets, so order and duplicates are ignored: [a, b] equals [b, a,
		// a]. hashCode uses the same set to stay consistent with this.
		Set<Criteria> thisCriteriaSet = new HashSet<Criteria>(this.criteriaList);
		Set<Criteria> otherCriteriaSet = new HashSet<Criteria>(other.criteriaList);
		return thisCriteriaSet.equals(otherCriteriaSet);
	}


	@Override
	public int hashCode() {
		Set<Criteria> criteriaSet = new HashSet<Criteria>(this.criteriaList);
		return criteriaSet.hashCode();
	}


	public List<Criteria> getCriteriaList() {
		return Collections.unmodifiableList(criteriaList);
	}


	public String toString() {
		StringBuilder sb = new StringBuilder();
		
		boolean first = true;
		for (Criteria criteria : criteriaList) {
			// Criteria are joined with " AND "; an empty list gives "".
			if (!criteria.isEmpty()) {
				if (first) {
					first = false;
				}
				else {
					sb.append(" AND ");
				}
				sb.append(criteria);
			}
		}
		
		return sb.toString();
	}


}
