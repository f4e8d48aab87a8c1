package org.brametro.handbook.cases;

import org.brametro.handbook.VersionsImpl;

/**
 * Versions of the cases handbook, read from <code>cases-version.properties</code>.
 */
public class CasesVersions extends VersionsImpl
{
	public CasesVersions()
	{
		super(CasesVersions.class, "cases-version.properties");
	}

	@Override
	public String getAppName()
	{
		// A resource bundle's getString throws MissingResourceException for an absent key, so
		// every key read here must be present in the properties file.
		return propertyResourceBundle.getString("app.name");
	}

	@Override
	public String getAppDescription()
	{
		return propertyResourceBundle.getString("app.description");
	}

	@Override
	public String getEditionName()
	{
		return propertyResourceBundle.getString("edition.name");
	}

	@Override
	public String getCopyright()
	{
		return propertyResourceBundle.getString("copyright");
	}

	@Override
	public String getVersionSource()
	{
		return propertyResourceBundle.getString("version.source");
	}

	@Override
	public String getVersionSettings()
	{
		return propertyResourceBundle.getString("version.settings");
	}

	@Override
	public String getVersionServlet()
	{
		return propertyResourceBundle.getString("version.servlet");
	}

	@Override
	public String getIconResourcePath()
	{
		return propertyResourceBundle.getString("icon.resource");
	}
}
