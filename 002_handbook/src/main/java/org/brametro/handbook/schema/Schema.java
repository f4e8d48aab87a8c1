/*
 * Reads a schema from an XML resource when constructed, then answers lookups over its types,
 * dicts, tables and columns. The constructor calls load and loadXML, which parse every
 * /schema/type element, then every /schema/dict, then every /schema/table, in that order. Types
 * and dicts also register a LookupFactory, created by reflection from a class name, under their
 * type name. Three maps hold all shared state: dicts by id, tables by id (nested joined tables
 * included), and factories by type name. Because element names are checked with isKnownType, a
 * type must be registered before any dict or table that uses it is parsed.
 */
package org.brametro.handbook.schema;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.math.BigDecimal;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.apache.log4j.Logger;
import org.brametro.handbook.domain.DataValue;
import org.brametro.math.units.BigDecimalValue;
import org.brametro.math.units.Unit;
import org.brametro.math.units.Units;
import org.brametro.tools.ResourceToolbox;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class Schema {
	private static final Logger logger = Logger.getLogger(Schema.class);

	/**
	 * Keyed by the dict id exactly as written in the XML, which hasDict and getDict rebuild from a
	 * column path and a value.
	 */
	private final Map<String, Dict> dictsMap = new HashMap<String, Dict>();
	private final Map<String, Table> tablesMap = new HashMap<String, Table>();
	/**
	 * Filled by both addType and addDict; a second registration under the same type name replaces
	 * the first, since this is a plain HashMap put.
	 */
	private final Map<String, LookupFactory> factoriesMap = new HashMap<String, LookupFactory>();

	/**
	 * getClass() is the runtime class, so a subclass's class is what ResourceToolbox receives to
	 * locate the resource; any read or parse failure surfaces as IllegalStateException.
	 */
	protected Schema(String resource) {
		load(getClass(), resource);
	}

	private void addType(Type type) {
		registerFactory(type.getId(), type.getFactoryClassName());
	}

	private void addDict(Dict dict) {
		dictsMap.put(dict.getId(), dict);
		registerFactory(dict.getType(), dict.getFactoryClassName());
	}

	/**
	 * The class needs a public no-argument constructor. Reflective failures are only logged, which
	 * leaves the type unregistered, so elements of that name are later rejected by isKnownType
	 * (unless built in). A class that is not a LookupFactory instead throws ClassCastException,
	 * which neither this method nor load catches, so construction fails.
	 */
	private void registerFactory(final String type, String factoryClassname) {
		try {
			Class<?> factoryClass = Class.forName(factoryClassname);
			Constructor<?> constructor = factoryClass.getConstructor();
			Object instance = constructor.newInstance();
			if (!(instance instanceof LookupFactory))
				throw new ClassCastException(
						"factory must be a " + LookupFactory.class.getName() + " instance");
			factoriesMap.put(type, (LookupFactory)instance);
		} catch (SecurityException e) {
			logger.error("Cannot register factory [" + factoryClassname + "]", e);
		} catch (IllegalArgumentException e) {
			logger.error("Cannot register factory [" + factoryClassname + "]", e);
		} catch (ClassNotFoundException e) {
			logger.error("Cannot register factory [" + factoryClassname + "]", e);
		} catch (NoSuchMethodException e) {
			logger.error("Cannot register factory [" + factoryClassname + "]", e);
		} catch (InstantiationException e) {
			logger.error("Cannot register factory [" + factoryClassname + "]", e);
		} catch (IllegalAccessException e) {
			logger.error("Cannot register factory [" + factoryClassname + "]", e);
		} catch (InvocationTargetException e) {
			logger.error("Cannot register factory [" + factoryClassname + "]", e);
		}
	}

	private void addTable(Table table) {
		tablesMap.put(table.getId(), table);
	}

	public boolean isKnownType(String typeName) {
		if (factoriesMap.containsKey(typeName))
			return true;
		// These seven built-in names match the fallback classes in getColumnClass.
		return "int".equals(typeName) || "string".equals(typeName) || "bigdecimal".equals(typeName)
				|| "bigdecimalvalue".equals(typeName) || "datavalue".equals(typeName)
				|| "boolean".equals(typeName) || "date".equals(typeName);
	}

	/**
	 * Built-in names such as "int" have no factory, so this throws for them unless a factory was
	 * registered under that same name.
	 */
	public LookupFactory getFactory(String type) {
		if (!factoriesMap.containsKey(type))
			throw new IllegalArgumentException("No factory registered for [" + type + "]");
		return factoriesMap.get(type);
	}

	public Class<?> getColumnClass(String typeName) {
		LookupFactory lf = factoriesMap.get(typeName);
		// A registered factory takes precedence, so a type registered as "string" uses the
		// factory's column class instead of String.
		if (lf != null)
			return lf.getColumnClass();
		if ("int".equals(typeName))
			return Integer.class;
		if ("string".equals(typeName))
			return String.class;
		if ("bigdecimal".equals(typeName))
			return BigDecimal.class;
		if ("bigdecimalvalue".equals(typeName))
			return BigDecimalValue.class;
		if ("datavalue".equals(typeName))
			return DataValue.class;
		if ("boolean".equals(typeName))
			return Boolean.class;
		if ("date".equals(typeName))
			return Date.class;
		throw new IllegalStateException("No factory registered for [" + typeName + "]");
	}

	public Table getTable(String tableId) {
		if (!tablesMap.containsKey(tableId))
			throw new IllegalArgumentException("Unknown table [" + tableId + "]");
		return tablesMap.get(tableId);
	}

	/**
	 * Builds the candidate id for each dict: path "t.c" with "x" gives "t.c='x'", with Integer 3
	 * gives "t.c=3". A Double 3.0 gives "t.c=3.0" and so never matches. With no dicts at all, the
	 * loop never runs and false is returned even for an unsupported value type.
	 */
	public boolean hasDict(String constraintColumnPath, Object constraintValue) {
		for (Dict dict : dictsMap.values()) {
			StringBuilder dictId = new StringBuilder();
			dictId.append(constraintColumnPath).append('=');
			if (constraintValue instanceof String)
				dictId.append('\'').append(constraintValue).append('\'');
			else if (constraintValue instanceof Number)
				dictId.append(constraintValue);
			else
				throw new IllegalArgumentException("unknown constraint value type");
			if (dictId.toString().equals(dict.getId()))
				return true;
		}
		return false;
	}

	/**
	 * Builds the same candidate id as hasDict, but returns the matching dict and throws
	 * IllegalArgumentException when none matches.
	 */
	public Dict getDict(String constraintColumnPath, Object constraintValue) {
		for (Dict dict : dictsMap.values()) {
			StringBuilder dictId = new StringBuilder();
			dictId.append(constraintColumnPath).append('=');
			if (constraintValue instanceof String)
				dictId.append('\'').append(constraintValue).append('\'');
			else if (constraintValue instanceof Number)
				dictId.append(constraintValue);
			else
				throw new IllegalArgumentException("unknown constraint value type");
			if (dictId.toString().equals(dict.getId()))
				return dict;
		}
		throw new IllegalArgumentException(
				"Dict not found constraintColumnPath=" + constraintColumnPath + ", constraintValue="
						+ constraintValue);
	}

	/**
	 * Scans every entry in tablesMap, which includes nested joined tables, so a column in a joined
	 * table also puts that joined table in the result; an empty set means no column uses the type.
	 */
	public Set<Table> getTablesUsingType(String typeName) {
		if (!isKnownType(typeName))
			throw new IllegalArgumentException("Unknown type [" + typeName + "]");
		Set<Table> result = new HashSet<Table>();
		for (Table table : tablesMap.values())
			for (Column column : table.getColumns())
				if (column.getType().equals(typeName))
					result.add(table);
		return result;
	}

	public Set<Column> getColumnsUsingType(String typeName) {
		if (!isKnownType(typeName))
			throw new IllegalArgumentException("Unknown type [" + typeName + "]");
		Set<Column> result = new HashSet<Column>();
		for (Table table : tablesMap.values())
			for (Column column : table.getColumns())
				if (column.getType().equals(typeName))
					result.add(column);
		return result;
	}

	public Column getColumn(String columnPath) {
		// The path must contain exactly one dot: "t.c" selects column c of table t, while "t",
		// "t." and "a.b.c" all throw; an unknown table throws from getTable.
		String[] tokens = columnPath.split("\\.");
		if (tokens.length != 2)
			throw new IllegalArgumentException("Bad columnPath [" + columnPath + "]");
		Table table = getTable(tokens[0]);
		return table.getColumn(tokens[1]);
	}

	private void load(Class<?> clazz, String resource) {
		try (InputStream xmlStream = ResourceToolbox.getRequiredAsStream(clazz, resource)) {
			loadXML(xmlStream);
		} catch (IOException | SAXException | XPathExpressionException
				| ParserConfigurationException e) {
			throw new IllegalStateException(e);
		}
	}

	private void loadXML(InputStream xmlStream) throws IOException, SAXException,
			XPathExpressionException, ParserConfigurationException {
		DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
		// external entities are never resolved
		docBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		docBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		docBuilderFactory.setExpandEntityReferences(false);
		DocumentBuilder docBuilder = docBuilderFactory.newDocumentBuilder();
		Document doc = docBuilder.parse(xmlStream);
		XPathFactory factory = XPathFactory.newInstance();
		XPath xpath = factory.newXPath();
		{
			// Types are parsed first so that their names pass isKnownType when dict and table
			// children are read.
			NodeList nlTypes = (NodeList) xpath.evaluate("/schema/type", doc,
					XPathConstants.NODESET);
			for (int i = 0; i < nlTypes.getLength(); i++)
				parseType(nlTypes.item(i));
		}
		{
			// Dicts come before tables, and each dict also registers its own factory here.
			NodeList nlDicts = (NodeList) xpath.evaluate("/schema/dict", doc, XPathConstants.NODESET);
			for (int i = 0; i < nlDicts.getLength(); i++)
				parseDict(nlDicts.item(i));
		}
		{
			// Only top-level tables are selected here; parseTable recurses into nested table
			// elements itself.
			NodeList nlTables = (NodeList) xpath.evaluate("/schema/table", doc,
					XPathConstants.NODESET);
			for (int i = 0; i < nlTables.getLength(); i++)
				parseTable(nlTables.item(i));
		}
	}

	/**
	 * Both attributes are required; getNamedItem returns null for a missing one, and the resulting
	 * NullPointerException aborts loading.
	 */
	private Type parseType(Node typeNode) {
		NamedNodeMap attrs = typeNode.getAttributes();
		String id = attrs.getNamedItem("id").getNodeValue();
		String factoryClass = attrs.getNamedItem("factory").getNodeValue();
		Type result = new Type(id, factoryClass);
		addType(result);
		return result;
	}

	/**
	 * Only the part after the last '.' before '=' is kept as the column. For example,
	 * "t.c='x'" adds constraint c = "x", and "t.c=3" adds c = 3. An id without '=' (or starting
	 * with it) adds no constraint. Values that are neither quoted nor an int throw.
	 */
	private void parseDictConstraint(Dict dict, String id) {
		// a dict id of the form table.column=3 or table.column='text' constrains that column
		int equalsPos = id.indexOf('=');
		if (equalsPos > 0) {
			// When there is no '.' before '=', lastIndexOf returns -1, so the start becomes 0:
			// "c=3" gives column "c".
			String constraintColumnPath = id.substring(id.lastIndexOf('.', equalsPos) + 1, equalsPos);
			String constraintValueStr = id.substring(equalsPos + 1, id.length());
			// An empty value, as in "t.c=", makes charAt(0) throw StringIndexOutOfBoundsException.
			if ((constraintValueStr.charAt(0) == '\'')
					&& (constraintValueStr.charAt(constraintValueStr.length() - 1) == '\''))
				dict.addConstraint(constraintColumnPath,
						constraintValueStr.substring(1, constraintValueStr.length() - 1));
			else
				try {
					// "3.5" or "x" fails here and is rethrown as IllegalArgumentException, which
					// load does not catch.
					int constraintValue = Integer.parseInt(constraintValueStr);
					dict.addConstraint(constraintColumnPath, constraintValue);
				} catch (NumberFormatException e) {
					throw new IllegalArgumentException(
							"invalid numeric constraint [" + constraintValueStr + "]", e);
				}
		}
	}

	private Dict parseDict(Node dictNode) {
		NamedNodeMap attrs = dictNode.getAttributes();
		String id = attrs.getNamedItem("id").getNodeValue();
		String type = attrs.getNamedItem("type").getNodeValue();
		String factoryClass = attrs.getNamedItem("factory").getNodeValue();
		Dict result = new Dict(id, type, factoryClass);
		// The constraint is parsed before addDict, so a malformed id throws before the dict or its
		// factory is registered.
		parseDictConstraint(result, id);
		addDict(result);
		if (attrs.getNamedItem("alias") != null)
			result.setPreferredAlias(attrs.getNamedItem("alias").getNodeValue());
		Node node = dictNode.getFirstChild();
		while (node != null) {
			// Comments are skipped, and whitespace text nodes fall through silently; any other
			// unexpected element is logged and ignored rather than failing the load.
			if (node.getNodeType() == Node.COMMENT_NODE) {
				node = node.getNextSibling();
				continue;
			}
			String nodeName = node.getNodeName();
			if ("pk".equals(nodeName)) {
				parsePk(result, node);
			} else if (isKnownType(nodeName)) {
				result.addColumn(parseColumn(node));
			} else if (node.getNodeType() != Node.TEXT_NODE) {
				logger.error("Unknown node [" + nodeName + "]");
			}
			node = node.getNextSibling();
		}
		return result;
	}

	private Table parseTable(Node tableNode) {
		NamedNodeMap attrs = tableNode.getAttributes();
		String id = attrs.getNamedItem("id").getNodeValue();
		Table result = new Table(id);
		// Every table, nested or not, goes into tablesMap under its id, so a nested table sharing
		// an id with another table replaces it there.
		addTable(result);
		if (attrs.getNamedItem("alias") != null)
			result.setPreferredAlias(attrs.getNamedItem("alias").getNodeValue());
		if (attrs.getNamedItem("join") != null)
			result.setJoinType(
					AbstractTable.JoinType.valueOf(attrs.getNamedItem("join").getNodeValue()));
		Node node = tableNode.getFirstChild();
		while (node != null) {
			if (node.getNodeType() == Node.COMMENT_NODE) {
				node = node.getNextSibling();
				continue;
			}
			String nodeName = node.getNodeName();
			if ("pk".equals(nodeName)) {
				parsePk(result, node);
			} else if (isKnownType(nodeName)) {
				result.addColumn(parseColumn(node));
			} else if ("table".equals(nodeName)) {
				// The nested table is registered in tablesMap by the recursive call and linked to
				// this table as its parent by addJoinedTable.
				result.addJoinedTable(parseTable(node));
			} else if (node.getNodeType() != Node.TEXT_NODE) {
				logger.error("Unknown node [" + nodeName + "]");
			}
			node = node.getNextSibling();
		}
		return result;
	}

	private boolean parsePk(AbstractTable abstractTable, Node pkNode) {
		boolean inheritParentPkColumns = false;
		NamedNodeMap attrs = pkNode.getAttributes();
		// Only "true", in any letter case, enables inheriting; any other value disables it.
		if (attrs.getNamedItem("inherit") != null)
			abstractTable.setInheritParentPkColumns("true"
					.equalsIgnoreCase(attrs.getNamedItem("inherit").getNodeValue()));
		Node node = pkNode.getFirstChild();
		while (node != null) {
			if (node.getNodeType() == Node.COMMENT_NODE) {
				node = node.getNextSibling();
				continue;
			}
			String nodeName = node.getNodeName();
			// Only elements named after a known type become key columns; nested pk or table
			// elements are logged as unknown.
			if (isKnownType(nodeName)) {
				abstractTable.addPkColumn(parseColumn(node));
			} else if (node.getNodeType() != Node.TEXT_NODE) {
				logger.error("Unknown node [" + nodeName + "]");
			}
			node = node.getNextSibling();
		}
		return inheritParentPkColumns;
	}

	private Column parseColumn(Node columnNode) {
		NamedNodeMap attrs = columnNode.getAttributes();
		String type = columnNode.getNodeName();
		// The column id is the element's full text content, so any surrounding whitespace becomes
		// part of the id.
		String id = columnNode.getTextContent();
		Class<?> columnClass = getColumnClass(type);
		String scaleColumnId = null;
		String unitColumnId = null;
		Unit unit = null;
		Integer scale = null;
		boolean percentage = false;
		// scale and unit name other columns holding those values per row, while fixed_unit and
		// fixed_scale give constants; a non-integer fixed_scale throws NumberFormatException.
		if (attrs.getNamedItem("scale") != null)
			scaleColumnId = attrs.getNamedItem("scale").getNodeValue();
		if (attrs.getNamedItem("unit") != null)
			unitColumnId = attrs.getNamedItem("unit").getNodeValue();
		if (attrs.getNamedItem("fixed_unit") != null)
			unit = Units.getInstance().parseUnit(attrs.getNamedItem("fixed_unit").getNodeValue());
		if (attrs.getNamedItem("fixed_scale") != null)
			scale = Integer.valueOf(attrs.getNamedItem("fixed_scale").getNodeValue());
		if (attrs.getNamedItem("percentage") != null)
			percentage = Boolean.parseBoolean(attrs.getNamedItem("percentage").getNodeValue());

		ErrorDefinition errorDefinition = buildErrorDefinition(attrs, type);

		return new Column(id, type, columnClass, null, scaleColumnId, unitColumnId, unit,
				errorDefinition, scale, percentage);
	}

	/**
	 * Only datavalue columns can carry an error definition, and only when the error attribute is
	 * present. For example, error="e" with confidence="k" yields ErrorDefinition("e", null, null,
	 * "k"), while confidence alone yields null.
	 */
	private ErrorDefinition buildErrorDefinition(NamedNodeMap attrs, String type) {
		if (!"datavalue".equals(type))
			return null;
		final String ERR_ATTR = "error";
		final String ERR_UNIT_ATTR = "error_unit";
		final String FIXED_ERR_UNIT_ATTR = "fixed_error_unit";
		final String CONFIDENCE_ATTR = "confidence";
		String errorColumnId = null;
		String errorUnitColumnId = null;
		Unit errorUnit = null;
		String confidenceErrorColumnId = null;
		if (attrs.getNamedItem(ERR_ATTR) != null)
			errorColumnId = attrs.getNamedItem(ERR_ATTR).getNodeValue();
		if (attrs.getNamedItem(ERR_UNIT_ATTR) != null)
			errorUnitColumnId = attrs.getNamedItem(ERR_UNIT_ATTR).getNodeValue();
		if (attrs.getNamedItem(FIXED_ERR_UNIT_ATTR) != null)
			errorUnit = Units.getInstance().parseUnit(
					attrs.getNamedItem(FIXED_ERR_UNIT_ATTR).getNodeValue());
		if (attrs.getNamedItem(CONFIDENCE_ATTR) != null)
			confidenceErrorColumnId = attrs.getNamedItem(CONFIDENCE_ATTR).getNodeValue();
		if (errorColumnId == null)
			return null;
		return new ErrorDefinition(errorColumnId, errorUnitColumnId, errorUnit,
				confidenceErrorColumnId);
	}
}
