/*
 * Turns each configured data source entry into a HandbookDBConnection and chooses by URL prefix
 * between an embedded JDBC database and a remote HTTP server. A JDBC database is opened with or
 * without file history. For JDBC it opens an H2 connection pool, and when the database has no
 * table it runs the creation script and copies the shipped sample files. It then wires every cases
 * service to that pool, to one shared schema and to one shared lookups service. For HTTP it builds
 * dynamic proxies that call each service under its own path on the server, plus a files client
 * whose picture ids use encodePictureId, which decodePictureId reverses.
 */
package org.brametro.handbook.connection;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;

import org.apache.log4j.Logger;
import org.brametro.handbook.cases.CasesDatabase;
import org.brametro.handbook.cases.CasesFilesServiceHistory;
import org.brametro.handbook.cases.CasesFilesServiceNoHistory;
import org.brametro.handbook.cases.CasesLookupsService;
import org.brametro.handbook.cases.CasesPictureId;
import org.brametro.handbook.cases.CasesPlotService;
import org.brametro.handbook.cases.CasesPlotUncertaintiesService;
import org.brametro.handbook.cases.CasesSchema;
import org.brametro.handbook.cases.CasesSimilarityAxis;
import org.brametro.handbook.cases.CasesSimilarityService;
import org.brametro.handbook.cases.CasesThemeService;
import org.brametro.handbook.cases.CasesUsersService;
import org.brametro.handbook.domain.connection.DBConnection;
import org.brametro.handbook.domain.connection.DBConnectionException;
import org.brametro.handbook.domain.connection.DBConnectionManager;
import org.brametro.handbook.domain.connection.DBConnectionParameters;
import org.brametro.handbook.domain.connection.http.RemoteFileService;
import org.brametro.handbook.domain.connection.http.RemoteHttpClient;
import org.brametro.handbook.domain.connection.http.RemoteHttpProxy;
import org.brametro.handbook.domain.files.PicFormat;
import org.brametro.handbook.service.HandbookFilesServiceR;
import org.brametro.handbook.service.HandbookLookupsService;
import org.brametro.handbook.service.HandbookPlotService;
import org.brametro.handbook.service.HandbookPlotUncertaintiesService;
import org.brametro.handbook.service.HandbookSimilarityService;
import org.brametro.handbook.service.HandbookSimilarityServicesRegistry;
import org.brametro.handbook.service.ThemeService;
import org.h2.jdbcx.JdbcConnectionPool;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * Opens the data sources listed in the shipped databases bundle, after those of the developer file
 * in the user's home. Each entry gives <code>url</code>, and for a <code>jdbc:</code> or
 * <code>hist:jdbc:</code> URL also <code>user</code>, <code>password</code> and <code>files</code>
 * (the files store folder). A leading <code>~</code> in the URL's database path and in the store
 * folder stands for the user's home.
 */
public class HandbookDBConnectionManager extends DBConnectionManager<HandbookDBConnection>
{
	private static final Logger logger = Logger.getLogger(HandbookDBConnectionManager.class);

	/**
	 * Base name of the resource bundle that the superclass reads the shipped data source entries
	 * from.
	 */
	private static final String DATABASES_BUNDLE = "org.brametro.handbook.connection.databases";
	private static final String DEVEL_PROPERTIES_FILE_NAME = ".brametro-handbook-databases.properties";

	/**
	 * Keys of a data source entry, read only by buildJdbcConnection; the HTTP path does not use
	 * them.
	 */
	private static final String KEY_USER = "user";
	private static final String KEY_PASSWORD = "password";
	private static final String KEY_FILES = "files";

	/** The services' paths under a server's URL, as a remote connection calls them. */
	public static final String SERVICE_THEME = "theme";
	public static final String SERVICE_LOOKUPS = "lookups";
	public static final String SERVICE_PLOT = "plot";
	public static final String SERVICE_PLOT_UNCERTAINTIES = "uncertainties";
	/** Followed by the axis's index in {@link #SIMILARITY_AXES}. */
	public static final String SERVICE_SIMILARITY = "similarity";
	public static final String SERVLET_FILES = "files";
	/**
	 * An axis's position in this list is the number appended to SERVICE_SIMILARITY, so reordering
	 * the list changes the path each axis is called at.
	 */
	public static final List<CasesSimilarityAxis> SIMILARITY_AXES = Arrays.asList(CasesSimilarityAxis.SPECTRUM,
			CasesSimilarityAxis.SENSITIVITY);

	/** Sample files of the shipped database, under their store path. */
	private static final String SAMPLE_FILES_RESOURCE = "/org/brametro/handbook/cases/files/";

	/**
	 * Passes the bundle name to the superclass, which reads the connection entries from it.
	 */
	public HandbookDBConnectionManager()
	{
		super(DATABASES_BUNDLE);
	}

	@Override
	protected String getDevelPropertiesFileName()
	{
		return DEVEL_PROPERTIES_FILE_NAME;
	}

	@Override
	protected HandbookDBConnection buildConnection(DBConnectionParameters params) throws DBConnectionException
	{
		String url = params.getUrl();
		// Removing the history prefix length minus the plain prefix length keeps the trailing
		// jdbc: part. With the prefixes hist:jdbc: (10 characters) and jdbc: (5),
		// hist:jdbc:h2:~/db becomes jdbc:h2:~/db.
		if (url.startsWith(DBConnection.URL_JDBC_HISTORY))
		{
			return buildJdbcConnection(params, url.substring(DBConnection.URL_JDBC_HISTORY.length() - DBConnection.URL_JDBC.length()), true);
		}
		if (url.startsWith(DBConnection.URL_JDBC))
		{
			return buildJdbcConnection(params, url, false);
		}
		// Both http and https URLs go to the remote builder; any other prefix is rejected with a
		// DBConnectionException.
		if (url.startsWith(DBConnection.URL_HTTP) || url.startsWith(DBConnection.URL_HTTPS))
		{
			return buildHttpConnection(params, url);
		}
		throw new DBConnectionException("Unsupported URL [" + url + "]");
	}

	/**
	 * Builds the same services as a local connection, each called on the server through
	 * {@link RemoteHttpClient} at <code>&lt;url&gt;/&lt;service&gt;/connection</code>, hello() at
	 * <code>&lt;url&gt;/connection</code> and the files at <code>&lt;url&gt;/files</code>.
	 */
	private static HandbookDBConnection buildHttpConnection(DBConnectionParameters params, String url)
			throws DBConnectionException
	{
		URL rootUrl;
		try
		{
			rootUrl = new URL(url);
		}
		catch (MalformedURLException e)
		{
			throw new DBConnectionException("Bad URL [" + url + "]", e);
		}
		// Drops one trailing slash so that appending "/" plus a service name gives a single
		// separator. For example, the path /handbook/ becomes /handbook, and the theme client then
		// gets /handbook/theme.
		String contextPath = rootUrl.getPath().replaceFirst("/$", "");
		// The hello client uses the bare context path, with no service name after it.
		RemoteHttpClient helloClient = new RemoteHttpClient(rootUrl, contextPath);

		HandbookSimilarityServicesRegistry<String> similarityRegistry = new HandbookSimilarityServicesRegistry<>();
		// Registers one remote similarity proxy per axis, at the paths similarity0, similarity1
		// and so on, in the order of SIMILARITY_AXES.
		for (int i = 0; i < SIMILARITY_AXES.size(); i++)
		{
			similarityRegistry.register(SIMILARITY_AXES.get(i),
					remote(HandbookSimilarityService.class, rootUrl, contextPath, SERVICE_SIMILARITY + i));
		}
		// The files client reaches the files servlet under the same context path and encodes
		// picture ids with the same scheme that decodePictureId reads.
		RemoteFileService<CasesPictureId> filesService = new RemoteFileService<CasesPictureId>(true, rootUrl, contextPath,
				SERVLET_FILES)
		{
			@Override
			protected String encodeFileId(CasesPictureId id) throws UnsupportedEncodingException
			{
				return encodePictureId(id);
			}
		};
		// Passes null for the users service and the data source; the anonymous subclass overrides
		// hello and close, so neither method uses the missing data source.
		return new HandbookDBConnection(params,
				remote(ThemeService.class, rootUrl, contextPath, SERVICE_THEME),
				remote(HandbookLookupsService.class, rootUrl, contextPath, SERVICE_LOOKUPS),
				remote(HandbookPlotService.class, rootUrl, contextPath, SERVICE_PLOT),
				remote(HandbookPlotUncertaintiesService.class, rootUrl, contextPath, SERVICE_PLOT_UNCERTAINTIES),
				similarityRegistry, filesService, null, null)
		{
			@Override
			public String hello() throws DBConnectionException
			{
				// Asks the server for hello instead of reading JDBC metadata.
				return helloClient.sendHello();
			}

			// Does nothing, because a remote connection holds no pool to dispose.
			@Override
			public void close()
			{
			}
		};
	}

	@SuppressWarnings("unchecked")
	private static <T> T remote(Class<?> serviceInterface, URL rootUrl, String contextPath, String serviceName)
			throws DBConnectionException
	{
		// Gives each service its own client at the context path plus "/" plus the service name.
		// The unchecked cast lets the caller's target type decide T, so the interface passed has
		// to match the parameter the proxy fills.
		return (T) RemoteHttpProxy.create(serviceInterface, new RemoteHttpClient(rootUrl, contextPath + "/" + serviceName));
	}

	/**
	 * @return the query string that names a picture on the server's files endpoint
	 */
	public static String encodePictureId(CasesPictureId id) throws UnsupportedEncodingException
	{
		// The case name is URL-encoded, so any & inside it becomes %26, and the single raw &
		// separates it from the format's enum name. For example, case A&B with a format named F
		// gives A%26B&F.
		return URLEncoder.encode(id.getCaseName(), "UTF-8") + "&" + id.getFileType().name();
	}

	public static CasesPictureId decodePictureId(String query) throws UnsupportedEncodingException
	{
		// The last & is the separator, since the encoded name contains no raw &. A query without &
		// makes amp -1, and substring then throws; an unknown format name makes valueOf throw
		// IllegalArgumentException.
		int amp = query.lastIndexOf('&');
		return new CasesPictureId(URLDecoder.decode(query.substring(0, amp), "UTF-8"),
				PicFormat.valueOf(query.substring(amp + 1)));
	}

	/**
	 * Builds the local services over an embedded database, created from the shipped scripts (and
	 * its files store from the shipped sample files) when the database holds no table yet.
	 *
	 * @param jdbcUrl the JDBC URL
	 * @param filesHistory true to read files through the history store, false through the plain one
	 */
	public static HandbookDBConnection buildJdbcConnection(DBConnectionParameters params, String jdbcUrl, boolean filesHistory)
			throws DBConnectionException
	{
		// A leading ~ in the files store root and in the JDBC URL both stand for the user's home;
		// the FINAL_FOLDER subfolder of this root holds the final file versions.
		File storeFolder = new File(expandHome(params.getValue(KEY_FILES)));
		JdbcConnectionPool dataSource = JdbcConnectionPool.create(expandHome(jdbcUrl),
				params.getValue(KEY_USER), params.getValue(KEY_PASSWORD));
		try
		{
			// A database with no table in the connection's current schema counts as new. Tables
			// are created and sample files copied only then, so a database that already has tables
			// is not seeded again.
			if (isEmpty(dataSource))
			{
				logger.info("Create database " + jdbcUrl);
				CasesDatabase.create(dataSource);
				copySampleFiles(dataSource, storeFolder);
			}
		}
		catch (Exception e)
		{
			// Disposes the pool before rethrowing, so a failed open or creation does not leave a
			// pool behind.
			dataSource.dispose();
			throw new DBConnectionException("Cannot open " + jdbcUrl, e);
		}

		// Every service below shares this schema, the lookups service and the same pool.
		CasesSchema schema = new CasesSchema();

		CasesLookupsService lookupsService = new CasesLookupsService();
		lookupsService.setDatasource(dataSource);

		CasesThemeService themeService = new CasesThemeService(schema, lookupsService);
		themeService.setDatasource(dataSource);

		HandbookSimilarityServicesRegistry<String> similarityRegistry = new HandbookSimilarityServicesRegistry<>();
		// Registers each similarity service under its own axis; the plot service below receives
		// this same registry instance.
		for (CasesSimilarityService similarityService : CasesSimilarityService.createAll(lookupsService))
		{
			similarityService.setDatasource(dataSource);
			similarityRegistry.register(similarityService.getAxis(), similarityService);
		}

		CasesPlotService plotService = new CasesPlotService(schema, lookupsService);
		plotService.setDatasource(dataSource);
		plotService.setSimilaritySvcsRegistry(similarityRegistry);

		CasesPlotUncertaintiesService plotUncertaintiesService = new CasesPlotUncertaintiesService(schema, lookupsService);
		plotUncertaintiesService.setDatasource(dataSource);

		HandbookFilesServiceR<CasesPictureId> filesService;
		// The history store is rooted at the whole store folder, while the plain store reads only
		// the final subfolder, which is the folder that copySampleFiles fills.
		if (filesHistory)
		{
			CasesFilesServiceHistory history = new CasesFilesServiceHistory();
			history.setDatasource(dataSource);
			history.setStoreRootFolder(storeFolder);
			filesService = history;
		}
		else
		{
			CasesFilesServiceNoHistory noHistory = new CasesFilesServiceNoHistory();
			noHistory.setDatasource(dataSource);
			// the plain store reads the files where the history store keeps its final versions
			noHistory.setStoreRootFolder(new File(storeFolder, CasesFilesServiceHistory.FINAL_FOLDER));
			filesService = noHistory;
		}

		CasesUsersService usersService = new CasesUsersService();
		usersService.setDatasource(dataSource);

		return new HandbookDBConnection(params, themeService, lookupsService, plotService, plotUncertaintiesService,
				similarityRegistry, filesService, usersService, dataSource);
	}

	private static String expandHome(String path)
	{
		// Replaces a leading ~ or jdbc:h2:~ with the user's home and keeps the jdbc:h2: prefix
		// through group 1; quoteReplacement keeps any $ or backslash in the home path literal.
		// Example: jdbc:h2:~/hb with home /home/u becomes jdbc:h2:/home/u/hb. A URL with another
		// driver prefix is left unchanged.
		return path.replaceFirst("^(jdbc:h2:)?~", "$1" + Matcher.quoteReplacement(System.getProperty("user.home")));
	}

	private static boolean isEmpty(JdbcConnectionPool dataSource) throws SQLException
	{
		// Lists the tables of any name and type in the connection's current schema;
		// try-with-resources closes both the result set and the connection.
		try (Connection conn = dataSource.getConnection();
				ResultSet rs = conn.getMetaData().getTables(null, conn.getSchema(), null, null))
		{
			return !rs.next();
		}
	}

	/**
	 * Copies the sample files that the final files table lists into the store's final folder.
	 */
	private static void copySampleFiles(JdbcConnectionPool dataSource, File storeFolder) throws IOException
	{
		File finalFolder = new File(storeFolder, CasesFilesServiceHistory.FINAL_FOLDER);
		// The paths come from the final files table that CasesDatabase.create has just filled, so
		// only the listed samples are copied.
		List<String> paths = new JdbcTemplate(dataSource).queryForList(
				"SELECT file_path FROM " + CasesFilesServiceHistory.TABLE_FINAL, String.class);
		for (String path : paths)
		{
			File f = new File(finalFolder, path);
			// Creates whatever subfolders each path needs under the final folder.
			f.getParentFile().mkdirs();
			// Reads each sample from the classpath at the same relative path it has in the store.
			// getResourceAsStream returns null for a missing resource, and Files.copy then throws
			// NullPointerException.
			try (InputStream is = HandbookDBConnectionManager.class.getResourceAsStream(SAMPLE_FILES_RESOURCE + path))
			{
				// REPLACE_EXISTING overwrites any file already at that path in the store.
				Files.copy(is, f.toPath(), StandardCopyOption.REPLACE_EXISTING);
			}
		}
	}
}
