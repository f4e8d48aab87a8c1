/*
 * Runs the program's services against the sample H2 database, as the connection manager builds it
 * under a temporary user home. The static fields are set once in connect(), and every test then
 * takes its service from the manager's current connection. A JdbcTemplate opened on the same
 * database file inserts rows and reads back stored state that the services do not expose. Tests
 * that change shared data undo it in finally blocks: plotPoints deletes its inserted calculations,
 * and pictures switches back to the default connection. shutdown() closes the manager and then
 * restores the real user.home.
 */
package org.brametro.handbook.connection;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.stream.Collectors;

import javax.mail.internet.MimeMessage;

import org.brametro.handbook.cases.CasesNotificationService;
import org.brametro.handbook.cases.CasesPictureId;
import org.brametro.handbook.cases.CasesSchema;
import org.brametro.handbook.cases.CasesPlotAxis;
import org.brametro.handbook.cases.CasesSecRole;
import org.brametro.handbook.cases.CasesSimilarityAxis;
import org.brametro.handbook.cases.CasesSimilarityParam;
import org.brametro.handbook.domain.AuthenticationResult;
import org.brametro.handbook.domain.CodeName;
import org.brametro.handbook.domain.DataLibrary;
import org.brametro.handbook.domain.Evaluator;
import org.brametro.handbook.domain.UncertaintyRegionSet;
import org.brametro.handbook.domain.UncertaintyTypeSet;
import org.brametro.handbook.domain.User;
import org.brametro.handbook.domain.files.HandbookFileNotFoundException;
import org.brametro.handbook.domain.files.HandbookFileStored;
import org.brametro.handbook.domain.files.HandbookFileTemp;
import org.brametro.handbook.domain.files.PicFormat;
import org.brametro.handbook.domain.plots.AverageMethod;
import org.brametro.handbook.domain.plots.PlotMeasCalcPoint;
import org.brametro.handbook.domain.plots.PlotUncertaintyDetailPoint;
import org.brametro.handbook.domain.plots.PlotUncertaintyPoint;
import org.brametro.handbook.domain.plots.SortByValueCriteria;
import org.brametro.handbook.domain.search.Query;
import org.brametro.handbook.domain.search.SimpleColumnAccessor;
import org.brametro.handbook.domain.search.ValueCriteria;
import org.brametro.handbook.domain.similar.Coverage;
import org.brametro.handbook.domain.similar.SimilarityCriteria;
import org.brametro.handbook.domain.similar.SimilarityDetails;
import org.brametro.handbook.domain.similar.SimilarityValueKey;
import org.brametro.handbook.service.HandbookFilesServiceRW;
import org.brametro.handbook.service.HandbookLookupsService;
import org.brametro.handbook.service.HandbookPlotService;
import org.brametro.handbook.service.HandbookSimilarityService;
import org.brametro.handbook.service.HandbookUsersService;
import org.brametro.math.DoubleRange;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.datasource.DriverManagerDataSource;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetupTest;

/**
 * The services of the shipped database, as the program joins them: the manager reads the shipped
 * databases bundle, creates the database under a temporary home, connects, and the services are
 * taken from the connection.
 */
class HandbookDBConnectionTest
{
	/**
	 * Holds the user.home value from before the test run, so that shutdown() can restore it for
	 * anything that runs later in the same JVM.
	 */
	private static String savedHome;
	/**
	 * Temporary directory used as user.home; the database file and the stored picture files are
	 * found under its .brametro-handbook folder.
	 */
	private static Path home;
	/**
	 * Shared by all tests; pictures() changes its current connection and then restores it.
	 */
	private static HandbookDBConnectionManager manager;
	/** Direct access to the same database, to set up and check what the services do not show. */
	private static JdbcTemplate jdbc;

	/**
	 * Runs once, before any test, because every test reads the static fields set here.
	 */
	@BeforeAll
	static void connect() throws Exception
	{
		savedHome = System.getProperty("user.home");
		home = Files.createTempDirectory("handbook-home");
		// Set before the manager is built, so that the database it creates lands in the temporary
		// directory that the JDBC URL below opens.
		System.setProperty("user.home", home.toString());
		manager = new HandbookDBConnectionManager();
		// initialize() returns a description of the database it set up; the test only checks that
		// it begins with "H2 ".
		assertTrue(manager.initialize().startsWith("H2 "));
		assertEquals("Sample cases (embedded H2)", manager.getCurrentConnection().getLabel());
		// Opens the same database file with the same Oracle compatibility mode, but outside the
		// services.
		jdbc = new JdbcTemplate(new DriverManagerDataSource(
				"jdbc:h2:" + home + "/.brametro-handbook/cases;MODE=Oracle", "sa", ""));
	}

	@AfterAll
	static void shutdown()
	{
		// The manager is shut down before user.home is restored.
		manager.shutdown();
		System.setProperty("user.home", savedHome);
	}

	/**
	 * Read on every call rather than cached, because pictures() switches the manager to another
	 * connection for part of the run.
	 */
	private static HandbookDBConnection conn()
	{
		return manager.getCurrentConnection();
	}

	@Test
	void lookups()
	{
		HandbookLookupsService svc = conn().getLookupsService();
		// The class of the returned entry depends on the id. Here 110 gives a CodeName, 210 a
		// DataLibrary, 301 an Evaluator and 401 an UncertaintyTypeSet, and 901 gives the shared
		// TOTAL instance itself.
		assertEquals(CodeName.class, svc.loadDicEntry(110).getClass());
		assertEquals("MCK 2.7", svc.loadDicEntry(110).getDescr());
		assertEquals(DataLibrary.class, svc.loadDicEntry(210).getClass());
		assertEquals(Evaluator.class, svc.loadDicEntry(301).getClass());
		assertEquals(UncertaintyTypeSet.class, svc.loadDicEntry(401).getClass());
		assertEquals(UncertaintyRegionSet.TOTAL, svc.loadDicEntry(901));
		assertTrue(svc.existsDicEntry(502));
		assertFalse(svc.existsDicEntry(999));
		// The label and the three numbers resolve to the same isotope. With the last number set to
		// 0, no isotope is found.
		assertEquals(svc.getIsotope("Am242m"), svc.getIsotope(95, 242, 1));
		assertFalse(svc.existsIsotope(95, 242, 0));
		// The isotope set is ordered, and its first label is H1.
		assertEquals("H1", svc.getIsotopes().first().getLabel());
	}

	/**
	 * Returns the first point for the given case code, code id and library id. If no point
	 * matches, get() throws NoSuchElementException, which fails the calling test.
	 */
	private static PlotMeasCalcPoint<String> point(List<PlotMeasCalcPoint<String>> points, String caseCode, int codeId, int libId)
	{
		return points.stream().filter(p -> p.getCaseId().equals(caseCode) && p.getCodeName().getId() == codeId
				&& p.getDataLibrary().getId() == libId).findFirst().get();
	}

	@Test
	void plotPoints() throws Exception
	{
		HandbookPlotService<String> svc = conn().getPlotService();
		// LEU-LAT-001 (0.99829 +- 0.00110) has two calculations by Serpa 2 with JXL-5.1: 1.00738 +- 0.00030 and 0.99900 +- 0.00060
		double e = 0.99829, eu = 0.00110, r1 = 1.00738 / e, r2 = 0.99900 / e;
		// The weight is the inverse of the summed experiment and calculation variances. The factor
		// 2 cancels out of the weighted mean. w1 = 2/1.30e-6 is larger than w2 = 2/1.57e-6, so the
		// mean leans toward r1 ≈ 1.00911 rather than r2 ≈ 1.00071.
		double w1 = 2 / (eu * eu + 0.0003 * 0.0003), w2 = 2 / (eu * eu + 0.0006 * 0.0006);
		// For value weighting, each calculation is weighted by the mean of the experimental and
		// calculated values.
		double v1 = (e + 1.00738) / 2, v2 = (e + 0.99900) / 2;
		// The expected C/E for each method. The arithmetic mean of r1 and r2 is about 1.00491.
		Map<AverageMethod, Double> expected = Map.of(AverageMethod.ARITHMETIC, (r1 + r2) / 2,
				AverageMethod.GEOMETRIC, Math.sqrt(r1 * r2),
				AverageMethod.WEIGHTED_BY_VALUE, (r1 * v1 + r2 * v2) / (v1 + v2),
				AverageMethod.WEIGHTED_BY_UNCER, (r1 * w1 + r2 * w2) / (w1 + w2));
		for (AverageMethod m : AverageMethod.values())
		{
			List<PlotMeasCalcPoint<String>> points = svc.getPoints(svc.getCollapsedColumns(), Query.WHOLE_DB,
					Collections.emptyList(), m, null);
			// Collapsed points are one per case, code and library. The SQL encodes each triple as
			// one number, which stays distinct only while code and library ids are below 1000.
			assertEquals(jdbc.queryForObject("SELECT COUNT(DISTINCT case_id * 1000000 + code_id * 1000 + lib_id) FROM calculations",
					Integer.class), points.size(), m.name());
			// The two JXL-5.1 calculations of LEU-LAT-001 merge into one point.
			assertEquals(2, point(points, "LEU-LAT-001", 112, 213).getNbCollapsedPoints());
			assertEquals(expected.get(m), point(points, "LEU-LAT-001", 112, 213).getCOverEMean(), 1e-12, m.name());
		}
		// Expanded columns give one point per row of the calculations table.
		assertEquals(jdbc.queryForObject("SELECT COUNT(*) FROM calculations", Integer.class), svc.getPoints(
				svc.getExpandedColumns(), Query.WHOLE_DB, Collections.emptyList(), AverageMethod.ARITHMETIC, null).size());

		// weighted by uncertainty, calculations without uncertainty (PU-SOL-002 is measured without) weigh
		// nothing beside one with, and alone give their own C/E
		jdbc.update("INSERT INTO calculations VALUES (12, 8, 110, 211, 0.9, NULL, NULL, NULL), (12, 9, 120, 210, 1.003, NULL, NULL, NULL)");
		// The rows inserted above are deleted in finally, so that the other tests see the original
		// table even if an assertion fails.
		try
		{
			List<PlotMeasCalcPoint<String>> points = svc.getPoints(svc.getCollapsedColumns(), Query.WHOLE_DB,
					Collections.emptyList(), AverageMethod.WEIGHTED_BY_UNCER, null);
			// The inserted 0.9 calculation has no uncertainty, so it weighs nothing beside the one
			// that has, and the mean stays 1.00045/1.00165.
			assertEquals(1.00045 / 1.00165, point(points, "PU-SOL-002", 110, 211).getCOverEMean(), 1e-12);
			// The only calculation in this group is the inserted one, so its own C/E,
			// 1.003/1.00165, is the result.
			assertEquals(1.003 / 1.00165, point(points, "PU-SOL-002", 120, 210).getCOverEMean(), 1e-12);
		}
		finally
		{
			jdbc.update("DELETE FROM calculations WHERE case_id=12 AND calc_id IN (8, 9)");
		}

		// C/E uncertainty propagated from the relative uncertainties; sorting value of the case, null without value
		SortByValueCriteria sortBy = new SortByValueCriteria("Exp. uncertainty",
				new CasesSchema().getColumn("cases.exp_uncertainty"));
		// Sorting by the exp_uncertainty column fills each point's sorting value.
		List<PlotMeasCalcPoint<String>> points = svc.getPoints(svc.getCollapsedColumns(), Query.WHOLE_DB,
				Collections.emptyList(), AverageMethod.ARITHMETIC, sortBy);
		double r = 1.00482 / 0.99829;
		PlotMeasCalcPoint<String> p = point(points, "LEU-LAT-001", 121, 212);
		// The relative uncertainties are 0.00110/0.99829 ≈ 0.001102 and 0.00197/1.00482 ≈
		// 0.001961. Their root sum of squares is ≈ 0.002249, and multiplied by r ≈ 1.006541 this
		// gives ≈ 0.002264.
		assertEquals(r * Math.hypot(0.00110 / 0.99829, 0.00197 / 1.00482), p.getCOverEUncertaintiesRMS(), 1e-12);
		assertEquals(0.0011, p.getSortingValue().doubleValue(), 1e-12);
		assertNull(point(points, "PU-SOL-002", 110, 211).getSortingValue());
		// Axes are fetched by position in the returned list, so reordering the axes changes these
		// assertions.
		assertEquals("Spectrum", svc.getAvailableAxes().get(5).toString());
		assertEquals("THER", svc.getAvailableAxes().get(5).getPointValue(p));
		assertEquals("LEU-LAT", svc.getAvailableAxes().get(1).getPointValue(p));
		assertEquals("-", svc.getAvailableAxes().get(7).getPointValue(point(points, "HEU-MET-005", 110, 211))); // no evaluator

		// with a similarity filter, only the cases in its range remain, with their similarity
		SimilarityCriteria spectrum = new SimilarityCriteria(CasesSimilarityAxis.SPECTRUM,
				new CasesSimilarityParam("LEU-LAT-001"), new DoubleRange(0.8, 1));
		Map<String, Float> similarities = conn().getSimilarityServicesRegistry().getService(CasesSimilarityAxis.SPECTRUM)
				.computeSimilarities(spectrum);
		points = svc.getPoints(svc.getCollapsedColumns(), Query.WHOLE_DB, List.of(spectrum), AverageMethod.ARITHMETIC, null);
		for (PlotMeasCalcPoint<String> pt : points)
		{
			assertEquals(similarities.get(pt.getCaseId()), pt.getSimilarityValue());
		}
		// The filtered points cover exactly the cases in the similarity map, so that map itself
		// holds only the cases within the range.
		assertEquals(similarities.keySet(), points.stream().map(PlotMeasCalcPoint::getCaseId).collect(Collectors.toSet()));
		assertTrue(similarities.containsKey("LEU-LAT-002"));
		assertFalse(similarities.containsKey("HEU-MET-001"));
	}

	@Test
	void uncertainties() throws Exception
	{
		// LEU-LAT-001: type set 401 / region set 501 components 97.5/132.7, 45.0/53.2, 139.6/148.2 pcm
		Query query = new Query(new ValueCriteria(new SimpleColumnAccessor("cases.case_code"), "code", "Code", "LEU-LAT-001"));
		// The case yields two points; the first one carries type set 401 and region set 501.
		List<PlotUncertaintyPoint<String>> points = conn().getPlotUncertaintiesService().getUncertaintiesPoints(query, null);
		assertEquals(2, points.size());
		PlotUncertaintyPoint<String> p = points.get(0);
		assertEquals("LEU-LAT-001", p.getKey());
		assertEquals(401, p.getTypeSet().getId());
		assertEquals(501, p.getRegionSet().getId());
		// Components combine as a root sum of squares: sqrt(9506.25 + 2025 + 19488.16) ≈ 176.1
		// pcm, and ≈ 205.9 pcm on the positive side.
		assertEquals(Math.sqrt(97.5 * 97.5 + 45.0 * 45.0 + 139.6 * 139.6), p.getPcmNeg(), 1e-9);
		assertEquals(Math.sqrt(132.7 * 132.7 + 53.2 * 53.2 + 148.2 * 148.2), p.getPcmPos(), 1e-9);
		List<PlotUncertaintyDetailPoint<String>> details = conn().getPlotUncertaintiesService().getUncertaintiesDetails(query);
		// The details list five components in this order, which is more than the three that make
		// up the first point.
		assertEquals(List.of("Fuel enrichment", "Fuel density", "Lattice pitch", "Cladding dimensions", "Reflector water height"),
				details.stream().map(PlotUncertaintyDetailPoint::getDescription).collect(Collectors.toList()));
		assertEquals(98, details.get(0).getPcmNeg());

		// a case whose only component is of the whole case; sorting values of the sort column
		Query ieu = new Query(new ValueCriteria(new SimpleColumnAccessor("cases.spectrum"), "spectrum", "Spectrum", "INTE"));
		// Four cases match the INTE spectrum filter. The first is IEU-MET-001, whose sorting value
		// is read back from the table for comparison.
		points = conn().getPlotUncertaintiesService().getUncertaintiesPoints(ieu,
				new SortByValueCriteria("Exp. uncertainty", new CasesSchema().getColumn("cases.exp_uncertainty")));
		assertEquals(4, points.size());
		assertEquals(UncertaintyRegionSet.TOTAL, points.get(0).getRegionSet());
		assertEquals(jdbc.queryForObject("SELECT exp_uncertainty FROM cases WHERE case_code='IEU-MET-001'", Double.class),
				points.get(0).getSortingValue().doubleValue());
		assertEquals("IEU-MET", CasesPlotAxis.FAMILY.getUncertValue(points.get(0)));

		// a case with several components has none in the Total region set, which the total would leave out
		Query pu = new Query(new ValueCriteria(new SimpleColumnAccessor("cases.case_code"), "code", "Code", "PU-SOL-001"));
		// PU-SOL-001 has several components, so none of its points falls in the Total region set.
		assertTrue(conn().getPlotUncertaintiesService().getUncertaintiesPoints(pu, null).stream()
				.noneMatch(u -> UncertaintyRegionSet.TOTAL.equals(u.getRegionSet())));
	}

	@Test
	@SuppressWarnings("unchecked")
	void similarities()
	{
		CasesSimilarityParam reference = new CasesSimilarityParam("LEU-LAT-001");
		HandbookSimilarityService<CasesSimilarityParam, String, CasesSimilarityAxis> spectrum =
				(HandbookSimilarityService<CasesSimilarityParam, String, CasesSimilarityAxis>) conn()
						.getSimilarityServicesRegistry().getService(CasesSimilarityAxis.SPECTRUM);
		// With true, every case gets an entry, with a null value when it has no spectrum; with
		// false, only cases that have spectrum rows are returned.
		Map<? extends SimilarityValueKey<String, CasesSimilarityAxis>, Float> values = spectrum.computeSimilarities(reference, true);
		Map<String, Float> byCase = new HashMap<>();
		values.forEach((k, v) -> byCase.put(k.getCaseId(), v));
		assertEquals(jdbc.queryForObject("SELECT COUNT(*) FROM cases", Integer.class), byCase.size());
		// The reference case is fully similar to itself.
		assertEquals(1f, byCase.get("LEU-LAT-001"), 1e-6);
		assertNull(byCase.get("PU-SOL-005")); // no spectrum
		assertTrue(byCase.get("HEU-MET-001") < 0.3);
		int withSpectrum = jdbc.queryForObject("SELECT COUNT(DISTINCT case_id) FROM case_spectra", Integer.class);
		assertEquals(withSpectrum, spectrum.computeSimilarities(reference, false).size());
		// Coverage counts the cases that have data against all cases.
		assertEquals(withSpectrum, spectrum.computeCoverage().getWithData());
		assertEquals(byCase.size(), spectrum.computeCoverage().getTotal());
		// With no cases at all, the coverage text shows 0% instead of failing on the division.
		assertEquals("Coverage: 0% (0 / 0)", new Coverage(0, 0).toStringGUI()); // no case at all

		// details: the smaller fraction of each group, adding up to the similarity
		SimilarityDetails<String, CasesSimilarityAxis> details = spectrum.computeSimilarityDetails(reference, "LEU-LAT-002", null);
		// Each detail row holds the fraction of one group for the reference case, the fraction for
		// the other case, and the smaller of the two. The smaller values add up to the similarity.
		assertEquals(3, details.getRows().length);
		double sum = 0;
		for (Object[] row : details.getValues())
		{
			assertEquals(Math.min((Double) row[0], (Double) row[1]), (Double) row[2]);
			sum += (Double) row[2];
		}
		assertEquals(byCase.get("LEU-LAT-002"), sum, 1e-6);
		// a case without spectrum has no details, as the ranking leaves it out
		assertEquals(0, spectrum.computeSimilarityDetails(reference, "PU-SOL-005", null).getRows().length);

		// per calculation: compared with the reference case's calculation by the same code and library
		HandbookSimilarityService<CasesSimilarityParam, String, CasesSimilarityAxis> sensitivity =
				(HandbookSimilarityService<CasesSimilarityParam, String, CasesSimilarityAxis>) conn()
						.getSimilarityServicesRegistry().getService(CasesSimilarityAxis.SENSITIVITY);
		// Every key here carries a calculation, compared with the reference case's calculation by
		// the same code and library.
		Map<? extends SimilarityValueKey<String, CasesSimilarityAxis>, Float> sens = sensitivity.computeSimilarities(reference, false);
		assertFalse(sens.isEmpty());
		for (Map.Entry<? extends SimilarityValueKey<String, CasesSimilarityAxis>, Float> en : sens.entrySet())
		{
			assertEquals("Serpa 2 - JXL-5.1", en.getKey().getCalculationId().getUIString());
			double cos = 0;
			for (Object[] row : sensitivity.computeSimilarityDetails(reference, en.getKey().getCaseId(),
					en.getKey().getCalculationId()).getValues())
			{
				// For each calculation, the third column of its detail rows adds up to the
				// similarity value.
				cos += (Double) row[2];
			}
			assertEquals(en.getValue(), cos, 1e-6);
		}
		// The key reuses the calculation id of the first entry. This works because the loop above
		// checked that every entry has the same code and library.
		assertEquals(1f, sens.get(new SimilarityValueKey<>("LEU-LAT-001", sens.keySet().iterator().next().getCalculationId(),
				CasesSimilarityAxis.SENSITIVITY)), 1e-6);
	}

	@Test
	void users()
	{
		HandbookUsersService svc = conn().getUsersService();
		// The demo account authenticates with the reader role; a wrong password gives FAIL.
		AuthenticationResult demo = svc.authenticate("demo", "demo");
		assertEquals(AuthenticationResult.Type.SUCCESS, demo.getType());
		assertEquals(CasesSecRole.READER, demo.getUser().getRole());
		assertEquals(AuthenticationResult.Type.FAIL, svc.authenticate("demo", "wrong").getType());
		// an old pbkdf2 password is accepted and stored again with bcrypt
		assertEquals(AuthenticationResult.Type.SUCCESS, svc.authenticate("legacy@handbook.example", "legacy").getType());
		// Checked after the successful login, because the stored value is rewritten only then. The
		// email and the login name both identify the account.
		assertTrue(jdbc.queryForObject("SELECT password FROM hb_users WHERE login='legacy'", String.class).startsWith("{bcrypt}"));
		assertEquals(AuthenticationResult.Type.SUCCESS, svc.authenticate("legacy", "legacy").getType());

		// An id of 0 asks addUser for a new id, here at least 100. The login comes back
		// lower-cased.
		User added = svc.addUser(new User(0, true, "New", false, CasesSecRole.EDITOR, "Nora", "New", "Nora@Handbook.example", Locale.FRANCE));
		assertTrue(added.getId() >= 100);
		assertEquals("new", added.getLogin());
		// A new user has no password yet, so authentication reports FAIL_PASSWORD_UNDEFINED rather
		// than FAIL.
		assertEquals(AuthenticationResult.Type.FAIL_PASSWORD_UNDEFINED, svc.authenticate("new", "x").getType());
		svc.updateUser(new User(added.getId(), true, "nora", false, CasesSecRole.ADMIN, "Nora", "Newman", "nora@handbook.example", Locale.FRANCE));
		// The email lookup ignores case.
		User updated = svc.getUserFromEmail("NORA@handbook.example");
		assertEquals("Newman", updated.getLastName());
		assertEquals(CasesSecRole.ADMIN, updated.getRole());
		assertEquals(Locale.FRANCE, updated.getLocale());

		String token = svc.createResetPasswordToken(added.getId());
		assertEquals(added, svc.findResetPasswordToken(token).getUser());
		// Setting a password invalidates the earlier reset token.
		svc.setPassword(added.getId(), "s3cret");
		assertNull(svc.findResetPasswordToken(token));
		assertEquals(AuthenticationResult.Type.SUCCESS, svc.authenticate("nora", "s3cret").getType());
		// Spaces inside and around a password are kept.
		svc.setPassword(added.getId(), " s3 cret ");
		assertEquals(AuthenticationResult.Type.SUCCESS, svc.authenticate("nora", " s3 cret ").getType());

		svc.closeUser(added.getId());
		assertEquals(AuthenticationResult.Type.FAIL_DISABLED_ACCOUNT, svc.authenticate("nora", "s3cret").getType());
		// A closed account cannot get a reset token.
		assertThrows(IllegalStateException.class, () -> svc.createResetPasswordToken(added.getId()));
		svc.reopenUser(added.getId());
		assertTrue(svc.getUser(added.getId()).isActive());
		// Reopening reactivates the account but leaves it without a password.
		assertFalse(svc.getUser(added.getId()).isPasswordDefined());
	}

	@Test
	void notificationMails() throws Exception
	{
		// The local SMTP server is stopped in finally, so that a failure does not leave its port
		// taken.
		GreenMail greenMail = new GreenMail(ServerSetupTest.SMTP);
		greenMail.start();
		try
		{
			Properties settings = new Properties();
			settings.setProperty("mail.smtp.host", "localhost");
			settings.setProperty("mail.smtp.port", Integer.toString(ServerSetupTest.SMTP.getPort()));
			// The settings send mail to the local test server instead of a real one.
			CasesNotificationService svc = new CasesNotificationService(settings);
			User demo = conn().getUsersService().getUser(1);
			svc.sendPasswordResetToken(demo, "https://handbook.example/reset?token=abc");
			svc.sendPasswordResetAccountDisabled(conn().getUsersService().getUser(4));
			// Messages are indexed in the order in which they were sent.
			MimeMessage[] mails = greenMail.getReceivedMessages();
			assertEquals(2, mails.length);
			assertEquals("demo@handbook.example", mails[0].getAllRecipients()[0].toString());
			assertEquals("Cases Handbook: reset your password", mails[0].getSubject());
			String text = GreenMailUtil.getBody(mails[0]);
			assertTrue(text.contains("Dear Dana DEMO,"), text);
			assertTrue(text.contains("https://handbook.example/reset?token=abc"), text);
			assertEquals("former@handbook.example", mails[1].getAllRecipients()[0].toString());
			assertTrue(GreenMailUtil.getBody(mails[1]).contains("Dear Fay FORMER,"));
		}
		finally
		{
			greenMail.stop();
		}
	}

	private static byte[] read(InputStream is) throws Exception
	{
		// try-with-resources closes the given stream once it has been fully read.
		try (InputStream in = is)
		{
			return in.readAllBytes();
		}
	}

	private static byte[] resource(String name) throws Exception
	{
		// Loads a sample picture from the test classpath to compare with what the files service
		// returns.
		return read(HandbookDBConnectionTest.class.getResourceAsStream("/org/brametro/handbook/cases/files/pictures/" + name));
	}

	@Test
	@SuppressWarnings("unchecked")
	void pictures() throws Exception
	{
		CasesPictureId leu = new CasesPictureId("LEU-LAT-001", PicFormat.PNG);
		CasesPictureId none = new CasesPictureId("LEU-LAT-002", PicFormat.PNG);
		// LEU-LAT-001 has a picture, while LEU-LAT-002 has none and fails to download.
		assertArrayEquals(resource("LEU-LAT-001.png"), read(conn().getFilesService().download(leu)));
		assertFalse(conn().getFilesService().isFilePresent(none));
		assertThrows(HandbookFileNotFoundException.class, () -> conn().getFilesService().download(none));

		// with history: the active version, then an upload confirmed and one cancelled
		manager.connect("Sample cases, files with history (embedded H2)");
		// The finally block reconnects to the default database, so that the other tests keep their
		// usual connection.
		try
		{
			// This connection's files service supports uploads.
			HandbookFilesServiceRW<CasesPictureId> files = (HandbookFilesServiceRW<CasesPictureId>) conn().getFilesService();
			assertArrayEquals(resource("LEU-LAT-001.png"), read(files.download(leu)));
			assertFalse(files.isFilePresent(none));

			byte[] picture = resource("HEU-MET-004.png");
			// The upload is readable as a temporary file before it is confirmed.
			HandbookFileTemp<CasesPictureId> temp = files.upload(leu, new ByteArrayInputStream(picture));
			assertArrayEquals(picture, read(files.download(temp)));
			List<HandbookFileStored<CasesPictureId>> stored = files.confirmUpload(temp);
			assertArrayEquals(picture, read(files.download(stored.get(0))));
			// Confirming moves the entry to the final table under its .dat path and empties the
			// temporary table.
			assertEquals(1, jdbc.queryForObject("SELECT COUNT(*) FROM hb_files_final WHERE file_key=? AND file_path='pictures/LEU-LAT-001.png.dat'",
					Integer.class, stored.get(0).getFileKey()));
			assertEquals(0, jdbc.queryForObject("SELECT COUNT(*) FROM hb_files_temp", Integer.class));
			// the active version is still the earlier one
			assertArrayEquals(resource("LEU-LAT-001.png"), read(files.download(leu)));

			// The second upload writes a temporary file, and cancelling it deletes both the file
			// and its table row.
			HandbookFileTemp<CasesPictureId> cancelled = files.upload(leu, new ByteArrayInputStream(picture));
			File tempFile = new File(home.toFile(), ".brametro-handbook/files/temp/pictures/LEU-LAT-001.png.dat");
			assertTrue(tempFile.exists());
			files.cancelUpload(cancelled);
			assertFalse(tempFile.exists());
			assertEquals(0, jdbc.queryForObject("SELECT COUNT(*) FROM hb_files_temp", Integer.class));
		}
		finally
		{
			manager.connect("Sample cases (embedded H2)");
		}
	}
}
