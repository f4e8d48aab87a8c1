/*
 * An immutable pair of a type name and the class name of its LookupFactory; Schema builds one per
 * /schema/type element and then instantiates the named class.
 */
package org.brametro.handbook.schema;

import java.io.Serializable;

import org.brametro.handbook.HandbookSerialVersionUID;

public class Type implements Serializable {
	public static final long serialVersionUID = HandbookSerialVersionUID.SERIAL_VERSION_UID;
	private final String id;
	private final String factoryClassName;

	public Type(String id, String factoryClassName) {
		this.id = id;
		this.factoryClassName = factoryClassName;
	}

	public String getId() {
		return id;
	}

	public String getFactoryClassName() {
		return factoryClassName;
	}
}
