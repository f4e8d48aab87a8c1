/*
 * Stand-in for the handbook web server, which can't be had here: serves the local services of a
 * jdbc: connection (the same ones a jdbc: client builds) to http: clients on this machine, through
 * RemoteHttpServer. Settings (system properties): handbook.server.port (default 8180),
 * handbook.server.context (default /handbook), handbook.server.db (default the shipped sample
 * database), handbook.server.files (default its files store). Credentials are checked against the
 * database's users table.
 */
package org.brametro.handbook.server;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.log4j.BasicConfigurator;
import org.apache.log4j.Logger;
import org.brametro.handbook.connection.HandbookDBConnection;
import org.brametro.handbook.connection.HandbookDBConnectionManager;
import org.brametro.handbook.domain.AuthenticationResult;
import org.brametro.handbook.domain.connection.DBConnection;
import org.brametro.handbook.domain.connection.DBConnectionException;
import org.brametro.handbook.domain.connection.DBConnectionParameters;
import org.brametro.handbook.domain.connection.http.RemoteHttpService;
import org.brametro.handbook.service.HandbookLookupsService;
import org.brametro.handbook.service.HandbookPlotService;
import org.brametro.handbook.service.HandbookPlotUncertaintiesService;
import org.brametro.handbook.service.HandbookSimilarityService;
import org.brametro.handbook.service.ThemeService;

public class HandbookServerStandIn
{
	private static final Logger logger = Logger.getLogger(HandbookServerStandIn.class);

	public static void main(String[] args) throws Exception
	{
		BasicConfigurator.configure();
		DBConnectionParameters params = new DBConnectionParameters("server");
		params.setValue("url", System.getProperty("handbook.server.db", "jdbc:h2:~/.brametro-handbook/cases;MODE=Oracle"));
		params.setValue("user", "sa");
		params.setValue("password", "");
		params.setValue("files", System.getProperty("handbook.server.files", "~/.brametro-handbook/files"));
		String contextPath = System.getProperty("handbook.server.context", "/handbook");
		RemoteHttpServer server = start(params, Integer.getInteger("handbook.server.port", 8180), contextPath);
		logger.info("Serving " + params.getUrl() + " at http://localhost:" + server.getPort() + contextPath);
	}

	/**
	 * Starts a server over the local services of the given jdbc: parameters (port 0 takes a free port).
	 */
	public static RemoteHttpServer start(DBConnectionParameters params, int port, String contextPath)
			throws DBConnectionException, IOException
	{
		HandbookDBConnection local = HandbookDBConnectionManager.buildJdbcConnection(params, params.getUrl(), false);
		Map<String, RemoteHttpService> services = new LinkedHashMap<>();
		services.put("", new RemoteHttpService("connection", local, DBConnection.class));
		services.put(HandbookDBConnectionManager.SERVICE_THEME, new RemoteHttpService(
				HandbookDBConnectionManager.SERVICE_THEME, local.getThemeService(), ThemeService.class));
		services.put(HandbookDBConnectionManager.SERVICE_LOOKUPS, new RemoteHttpService(
				HandbookDBConnectionManager.SERVICE_LOOKUPS, local.getLookupsService(), HandbookLookupsService.class));
		services.put(HandbookDBConnectionManager.SERVICE_PLOT, new RemoteHttpService(
				HandbookDBConnectionManager.SERVICE_PLOT, local.getPlotService(), HandbookPlotService.class));
		services.put(HandbookDBConnectionManager.SERVICE_PLOT_UNCERTAINTIES, new RemoteHttpService(
				HandbookDBConnectionManager.SERVICE_PLOT_UNCERTAINTIES, local.getPlotUncertaintiesService(),
				HandbookPlotUncertaintiesService.class));
		for (int i = 0; i < HandbookDBConnectionManager.SIMILARITY_AXES.size(); i++)
		{
			String name = HandbookDBConnectionManager.SERVICE_SIMILARITY + i;
			services.put(name, new RemoteHttpService(name, local.getSimilarityServicesRegistry()
					.getService(HandbookDBConnectionManager.SIMILARITY_AXES.get(i)), HandbookSimilarityService.class));
		}
		RemoteHttpServer server = new RemoteHttpServer(port, contextPath, services,
				HandbookDBConnectionManager.SERVLET_FILES, local.getFilesService(), query -> {
					try
					{
						return HandbookDBConnectionManager.decodePictureId(query);
					}
					catch (IOException e)
					{
						throw new UncheckedIOException(e);
					}
				}, (user, password) -> local.getUsersService().authenticate(user, password)
						.getType() == AuthenticationResult.Type.SUCCESS);
		server.start();
		return server;
	}
}
