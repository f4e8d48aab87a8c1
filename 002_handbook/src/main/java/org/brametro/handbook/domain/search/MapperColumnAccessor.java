/*
 * Describes one database column by its path and turns domain values into the values written in
 * SQL. A value can be passed through unchanged, replaced by a Renderable's SQL id, or looked up in
 * two parallel arrays. The Mapping is chosen at construction and stored with the accessor. equals
 * and hashCode cover both the path and the mapping, so equal accessors convert values alike. The
 * accessor hands itself to a ColumnAccessorVisitor to build the SQL.
 */
package org.brametro.handbook.domain.search;

import java.io.Serializable;
import java.util.Arrays;

import org.brametro.handbook.HandbookSerialVersionUID;
import org.brametro.handbook.domain.Renderable;
import org.brametro.handbook.service.impl.db.SearchHelper;

public class MapperColumnAccessor implements ColumnAccessor {
	
	/**
	 * A stateless mapping shared as one instance; every instance is equal to every other and
	 * hashes to 7, so a deserialized copy still compares equal.
	 */
	public static class RenderableMapping implements Mapping {
		
		public static final long serialVersionUID = HandbookSerialVersionUID.SERIAL_VERSION_UID;

		public static final RenderableMapping INSTANCE = new RenderableMapping();
		
		private RenderableMapping() {
		}
		
		@Override
		public boolean equals(Object o) {
			if (o == this) {
				return true;
			}
			if (! (o instanceof RenderableMapping)) {
				return false;
			}
			return true;
		}
		
		@Override
		public int hashCode() {
			return 7;
		}
		
		/**
		 * Keeps the singleton instance on deserialization.
		 */
		private Object readResolve() {
			return INSTANCE;
		}

		@Override
		public Object getSqlValue(Object domainValue) {
			// A value that is not a Renderable throws ClassCastException.
			return ((Renderable) domainValue).getSQLId();
		}
	}
	
	public static class ArrayMapping implements Mapping {
		
		public static final long serialVersionUID = HandbookSerialVersionUID.SERIAL_VERSION_UID;
	
		public Object[] domainValues;
		public Object[] sqlValues;
		
		/**
		 * Index i of domainValues maps to index i of sqlValues, so both arrays must have the same
		 * length; they are stored without copying.
		 */
		public ArrayMapping(Object[] domainValues, Object[] sqlValues) {
			if (domainValues.length != sqlValues.length) {
				throw new IllegalArgumentException("Arrays mismatch");
			}
			this.domainValues = domainValues;
			this.sqlValues = sqlValues;
		}
		
		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			result = prime * result + Arrays.hashCode(domainValues);
			result = prime * result + Arrays.hashCode(sqlValues);
			return result;
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj)
				return true;
			if (obj == null)
				return false;
			if (!(obj instanceof ArrayMapping))
				return false;
			ArrayMapping other = (ArrayMapping) obj;
			if (!Arrays.equals(domainValues, other.domainValues))
				return false;
			if (!Arrays.equals(sqlValues, other.sqlValues))
				return false;
			return true;
		}

		/**
		 * A linear search that returns the first equal entry; a value not in the array throws
		 * IllegalArgumentException instead of yielding null.
		 */
		private int getIndexOfDomainValue(Object domainValue) {
			for (int i=0 ; i<domainValues.length ; i++ ) {
				if (domainValues[i].equals(domainValue)) return i;
			}
			throw new IllegalArgumentException("Unexpected domain value [" + domainValue + "]");
		}

		@Override
		public Object getSqlValue(Object domainValue) {
			// Example: domainValues {"yes","no"} with sqlValues {1,0} finds "no" at index 1 and so
			// returns 0.
			int selectedIndex = getIndexOfDomainValue(domainValue);
			return sqlValues[selectedIndex];
		}
		
	}
	
	public static final long serialVersionUID = HandbookSerialVersionUID.SERIAL_VERSION_UID;


	public interface Mapping extends Serializable {
		public Object getSqlValue(Object domainValue);
	}


	private final String columnPath;
	private final Mapping mapping;

	public MapperColumnAccessor(String columnPath) {
		this(columnPath, (Mapping) null);
	}
	
	public MapperColumnAccessor(String columnPath, Object[] domainValues, Object[] sqlValues) {
		this(columnPath, new ArrayMapping(domainValues, sqlValues));
	}
	
	public MapperColumnAccessor(String columnPath, Mapping mapping) {
		this.columnPath = columnPath;
		this.mapping = mapping;
	}
	
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((columnPath == null) ? 0 : columnPath.hashCode());
		result = prime * result + ((mapping == null) ? 0 : mapping.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (!(obj instanceof MapperColumnAccessor))
			return false;
		MapperColumnAccessor other = (MapperColumnAccessor) obj;
		if (columnPath == null) {
			if (other.columnPath != null)
				return false;
		} else if (!columnPath.equals(other.columnPath))
			return false;
		if (mapping == null) {
			if (other.mapping != null)
				return false;
		} else if (!mapping.equals(other.mapping))
			return false;
		return true;
	}

	public String getColumnPath() {
		return columnPath;
	}

	@Override
	public void accept(ColumnAccessorVisitor visitor, SearchHelper.SQLQuery sqlQuery) {
		visitor.visitMapper(this, sqlQuery);
	}

	/**
	 * With no mapping, the domain value is returned unchanged.
	 */
	public Object getSqlValue(Object domainValue) {
		if (mapping == null) {
			return domainValue;
		}
		return mapping.getSqlValue(domainValue);
	}
}
