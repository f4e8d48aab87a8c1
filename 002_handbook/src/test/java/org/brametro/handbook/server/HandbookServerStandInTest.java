/*
 * Starts a HandbookServerStandIn server over an in-memory H2 database, then checks that the http:
 * connection HandbookDBConnectionManager builds to it gives the same answers as a jdbc: connection
 * to the same database. The compared answers are search rows, counts, plot points, uncertainty
 * details, similarity coverage and values, and file bytes. The manager finds the server through a
 * databases properties file in a temporary directory that user.home is pointed at. Credentials
 * come from a default Authenticator that reads the static password field. The test also checks
 * that server-side exceptions reach the client as the cause of a DBConnectionUnckeckedException,
 * whether thrown by a plain call or while rows stream.
 */
package org.brametro.handbook.server;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.InputStream;
import java.net.Authenticator;
import java.net.PasswordAuthentication;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.brametro.handbook.cases.CasesPictureId;
import org.brametro.handbook.cases.CasesSchema;
import org.brametro.handbook.cases.CasesSimilarityAxis;
import org.brametro.handbook.cases.CasesSimilarityParam;
import org.brametro.handbook.connection.HandbookDBConnection;
import org.brametro.handbook.connection.HandbookDBConnectionManager;
import org.brametro.handbook.domain.connection.DBConnectionParameters;
import org.brametro.handbook.domain.connection.DBConnectionUnckeckedException;
import org.brametro.handbook.domain.files.PicFormat;
import org.brametro.handbook.domain.plots.AverageMethod;
import org.brametro.handbook.domain.search.Query;
import org.brametro.handbook.domain.search.QueryColumns;
import org.brametro.handbook.domain.search.QueryResultRow;
import org.brametro.handbook.domain.search.StreamingQueryResult;
import org.brametro.handbook.schema.Column;
import org.brametro.handbook.service.HandbookSimilarityService;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;

/**
 * The http: connection against the server stand-in on localhost, compared with a jdbc: connection
 * to the same database.
 */
class HandbookServerStandInTest
{
	/**
	 * Read by the Authenticator installed in the test and set before each manager is initialized;
	 * a null here makes the authenticator return null, which ends the JDK's authentication
	 * retries.
	 */
	private static String password;

	@AfterAll
	static void restore()
	{
		// Clears the process-wide default authenticator so later tests in the same JVM are not
		// sent the demo credentials.
		Authenticator.setDefault(null);
	}

	@Test
	void remoteConnectionGivesWhatTheLocalOneGives() throws Exception
	{
		Path home = Files.createTempDirectory("handbook-server");
		DBConnectionParameters params = new DBConnectionParameters("server");
		// DB_CLOSE_DELAY=-1 keeps the in-memory database alive between connections, so the server,
		// the local connection and the later DriverManager connection all see the same data.
		params.setValue("url", "jdbc:h2:mem:server;MODE=Oracle;DB_CLOSE_DELAY=-1");
		params.setValue("user", "sa");
		params.setValue("password", "");
		params.setValue("files", home.resolve("files").toString());
		// Port 0 lets the system pick a free port, which getPort then reads back for the
		// properties file.
		RemoteHttpServer server = HandbookServerStandIn.start(params, 0, "/handbook");
		String savedHome = System.getProperty("user.home");
		try
		{
			HandbookDBConnection local = HandbookDBConnectionManager.buildJdbcConnection(params, params.getUrl(), false);
			// Lists a single database whose url is the server's endpoint, so the manager has only
			// it to try before falling back.
			Files.writeString(home.resolve(".brametro-handbook-databases.properties"),
					"db0.label=Server\ndb0.url=http://localhost:" + server.getPort() + "/handbook\n");
			// Must happen before any manager is created, since the manager is expected to find the
			// properties file under this directory.
			System.setProperty("user.home", home.toString());
			Authenticator.setDefault(new Authenticator()
			{
				@Override
				protected PasswordAuthentication getPasswordAuthentication()
				{
					// a refused password is given once, not again on each retry
					String given = password;
					// With "wrong", the first request gets it and the field becomes null, so the
					// retry gets null and the connection fails; with "demo", the field keeps its
					// value and every request is answered.
					password = given.equals("wrong") ? null : given;
					return (given == null) ? null : new PasswordAuthentication("demo", given.toCharArray());
				}
			});

			// a wrong password is refused, so the manager falls back on the shipped database
			password = "wrong";
			HandbookDBConnectionManager refused = new HandbookDBConnectionManager();
			refused.initialize();
			// The refusal is reported by url rather than thrown, and the current connection is
			// then a non-http one.
			assertTrue(refused.getHtmlMessages().contains("Cannot connect to http://localhost:"));
			assertFalse(refused.getCurrentConnection().getUrl().startsWith("http:"));
			refused.shutdown();

			password = "demo";
			HandbookDBConnectionManager manager = new HandbookDBConnectionManager();
			// initialize returns the connection's hello, so equality with the local hello shows
			// the remote side reaches the same database.
			assertEquals(local.hello(), manager.initialize());
			HandbookDBConnection remote = manager.getCurrentConnection();
			assertEquals("Server", remote.getLabel());

			// The same columns object is reused below and later gets the fissile isotope column
			// added to it.
			QueryColumns columns = new QueryColumns();
			columns.addAll(remote.getPlotService().getExpandedColumns());
			// Rows are flattened to text by rows(), so the two lists compare by value and in the
			// order the server streams them.
			assertEquals(rows(local.getThemeService().search(Query.WHOLE_DB, columns)),
					rows(remote.getThemeService().search(Query.WHOLE_DB, columns)));
			assertEquals(local.getThemeService().count(Query.WHOLE_DB).toString(),
					remote.getThemeService().count(Query.WHOLE_DB).toString());

			List<String> localPoints = new ArrayList<>();
			// Each point is reduced to its case id, mean and RMS uncertainty, so the lists compare
			// by value; the emptiness check keeps the comparison from passing on two empty lists.
			local.getPlotService().getPoints(local.getPlotService().getCollapsedColumns(), Query.WHOLE_DB,
					Collections.emptyList(), AverageMethod.ARITHMETIC, null)
					.forEach(p -> localPoints.add(p.getCaseId() + " " + p.getCOverEMean() + " " + p.getCOverEUncertaintiesRMS()));
			List<String> remotePoints = new ArrayList<>();
			remote.getPlotService().getPoints(remote.getPlotService().getCollapsedColumns(), Query.WHOLE_DB,
					Collections.emptyList(), AverageMethod.ARITHMETIC, null)
					.forEach(p -> remotePoints.add(p.getCaseId() + " " + p.getCOverEMean() + " " + p.getCOverEUncertaintiesRMS()));
			assertFalse(localPoints.isEmpty());
			assertEquals(localPoints, remotePoints);

			assertEquals(local.getPlotUncertaintiesService().getUncertaintiesDetails(Query.WHOLE_DB).size(),
					remote.getPlotUncertaintiesService().getUncertaintiesDetails(Query.WHOLE_DB).size());
			CasesSimilarityParam reference = new CasesSimilarityParam("LEU-LAT-001");
			assertEquals(
					local.getSimilarityServicesRegistry().getService(CasesSimilarityAxis.SPECTRUM).computeCoverage().toStringGUI(),
					remote.getSimilarityServicesRegistry().getService(CasesSimilarityAxis.SPECTRUM).computeCoverage().toStringGUI());
			assertEquals(similarities(local, reference), similarities(remote, reference));

			CasesPictureId picture = new CasesPictureId("LEU-LAT-001", PicFormat.PNG);
			assertTrue(remote.getFilesService().isFilePresent(picture));
			// The present and absent cases show that the HEAD-style presence check distinguishes
			// the two, not just answers true.
			assertFalse(remote.getFilesService().isFilePresent(new CasesPictureId("LEU-LAT-002", PicFormat.PNG)));
			try (InputStream l = local.getFilesService().download(picture);
					InputStream r = remote.getFilesService().download(picture))
			{
				// Both streams are read in full and compared byte for byte.
				assertArrayEquals(l.readAllBytes(), r.readAllBytes());
			}

			// an exception thrown on the server reaches the client as the cause
			DBConnectionUnckeckedException e = assertThrows(DBConnectionUnckeckedException.class,
					() -> remote.getThemeService().search(null, columns));
			// A null query fails on the server and its NullPointerException is carried back as the
			// cause.
			assertInstanceOf(NullPointerException.class, e.getCause());
			assertNotNull(assertThrows(DBConnectionUnckeckedException.class,
					() -> remote.getLookupsService().getIsotope("Xx0")).getCause());
			// and so does one thrown while the rows stream: a case's isotope the lookups don't know
			try (Connection c = DriverManager.getConnection(params.getUrl(), "sa", "");
					Statement statement = c.createStatement())
			{
				// Disabling H2's referential integrity lets the update store an isotope code that
				// the lookups have no row for.
				statement.execute("SET REFERENTIAL_INTEGRITY FALSE");
				statement.executeUpdate("UPDATE cases SET fissile_isotope='Xx0' WHERE case_code='PU-SOL-001'");
			}
			// Resolving the isotope column for each row makes the bad value fail partway through
			// the row stream, after the response has started.
			columns.add(new CasesSchema().getColumn("cases.fissile_isotope"));
			e = assertThrows(DBConnectionUnckeckedException.class, () -> rows(remote.getThemeService().search(Query.WHOLE_DB, columns)));
			assertTrue(e.getMessage().contains("Incorrect result size"), e.getMessage());
			// Closed inside the try, so a failed assertion skips these while the finally still
			// restores user.home and stops the server.
			manager.shutdown();
			local.close();
		}
		finally
		{
			System.setProperty("user.home", savedHome);
			server.stop();
		}
	}

	/**
	 * The registry entry is cast to the raw HandbookSimilarityService to call computeSimilarities.
	 * Its entries become "key=value" strings, sorted so that map iteration order does not affect
	 * the comparison.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	private static List<String> similarities(HandbookDBConnection conn, CasesSimilarityParam reference)
	{
		Map<Object, Float> values = ((HandbookSimilarityService) conn.getSimilarityServicesRegistry()
				.getService(CasesSimilarityAxis.SPECTRUM)).computeSimilarities(reference, true);
		assertFalse(values.isEmpty());
		return values.entrySet().stream().map(String::valueOf).sorted().collect(Collectors.toList());
	}

	/**
	 * Builds one string per row, with each column's value followed by '|'. The result is closed
	 * once iteration ends, and an empty result fails the assertion so that comparisons are not
	 * vacuous.
	 */
	private static List<String> rows(StreamingQueryResult result)
	{
		List<String> rows = new ArrayList<>();
		for (QueryResultRow row : result)
		{
			StringBuilder sb = new StringBuilder();
			for (Column column : result.getColumns())
			{
				sb.append(row.get(column)).append('|');
			}
			rows.add(sb.toString());
		}
		result.close();
		assertFalse(rows.isEmpty());
		return rows;
	}
}
