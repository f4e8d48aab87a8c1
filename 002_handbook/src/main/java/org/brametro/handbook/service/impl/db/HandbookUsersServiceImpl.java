/*
 * Stores handbook user accounts in one database table and authenticates them. It also manages
 * reset-password tokens and keeps password hashes up to date. authenticate validates the input,
 * finds the one account whose login or email matches, verifies the hash and may re-encode it. It
 * then rereads the full User through getUser. Login and email are written lowercase, so lookups
 * lowercase their argument. A reset token is created by createResetPasswordToken, read back by
 * findResetPasswordToken and cleared by setPassword.
 */
package org.brametro.handbook.service.impl.db;

import java.security.SecureRandom;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Function;

import javax.sql.DataSource;

import org.apache.log4j.Logger;
import org.brametro.handbook.domain.AuthenticationResult;
import org.brametro.handbook.domain.HandbookSecRole;
import org.brametro.handbook.domain.User;
import org.brametro.handbook.domain.UserPasswordResetToken;
import org.brametro.handbook.service.HandbookUsersService;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.dao.DataIntegrityViolationException;
import org.springframework.dao.IncorrectResultSizeDataAccessException;
import org.springframework.jdbc.JdbcUpdateAffectedIncorrectNumberOfRowsException;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.RowCallbackHandler;
import org.springframework.jdbc.core.RowMapper;
import org.springframework.jdbc.support.incrementer.OracleSequenceMaxValueIncrementer;
import org.springframework.security.crypto.bcrypt.BCryptPasswordEncoder;
import org.springframework.security.crypto.password.DelegatingPasswordEncoder;
import org.springframework.security.crypto.password.NoOpPasswordEncoder;
import org.springframework.security.crypto.password.PasswordEncoder;
import org.springframework.security.crypto.password.Pbkdf2PasswordEncoder;
import org.springframework.transaction.annotation.Transactional;

public abstract class HandbookUsersServiceImpl implements HandbookUsersService {

	private static final Logger logger = Logger.getLogger(HandbookUsersServiceImpl.class);

	// Reset password tokens are valid for one hour
	private static final long RESET_PASSWORD_TOKENS_EXPIRATION_MS = 1000 * 60 * 60;

	// Cap on the length of the submitted username and password
	private static final int MAX_LENGTH = 1000;

	/**
	 * Inserted as-is into every SQL string, together with the column names used below.
	 */
	private final String tableName;
	private final String sequenceName;
	/**
	 * Turns the role column's integer into a role; addUser and updateUser write getDbValue back,
	 * so the two must round-trip.
	 */
	private final Function<Integer, HandbookSecRole> secRoleFromDbValue;

	private final PasswordEncoder passwordEncoder;

	private final SecureRandom secureRandom;

	/**
	 * datasource feeds the sequence incrementer in addUser and jdbcTemplate runs every query; both
	 * are set only by setDatasource.
	 */
	protected DataSource datasource;
	protected JdbcTemplate jdbcTemplate;

	/**
	 * Holds only what authenticate needs, so the stored hash is kept out of User.
	 */
	private static class Account {

		private final int userId;
		private final boolean active;
		private final String encodedPassword;

		public Account(int userId, boolean active, String encodedPassword) {
			this.userId = userId;
			this.active = active;
			this.encodedPassword = encodedPassword;
		}

		public int getUserId() {
			return userId;
		}

		public boolean isActive() {
			return active;
		}

		public String getEncodedPassword() {
			return encodedPassword;
		}

	}

	/**
	 * @param tableName Fully qualified table name (schema + table) if necessary
	 * @param sequenceName Fully qualified sequence name if necessary
	 */
	protected HandbookUsersServiceImpl(String tableName, String sequenceName,
			Function<Integer, HandbookSecRole> secRoleFromDbValue) {
		this.tableName = tableName;
		this.sequenceName = sequenceName;
		this.secRoleFromDbValue = secRoleFromDbValue;
		// bcrypt is the default, it also accepts passwords encoded with pbkdf2 or noop
		passwordEncoder = new DelegatingPasswordEncoder("bcrypt", supportedEncoders());
		secureRandom = new SecureRandom();
	}

	/**
	 * The keys are the ids that DelegatingPasswordEncoder reads from a stored hash's "{id}" prefix
	 * to choose the encoder; a hash whose prefix is none of these three cannot be matched.
	 */
	private static Map<String, PasswordEncoder> supportedEncoders() {
		Map<String, PasswordEncoder> encoders = new HashMap<>();
		// Strength 11 means 2^11 bcrypt key-expansion rounds per encode or match.
		encoders.put("bcrypt",
				new BCryptPasswordEncoder(11));
		encoders.put("pbkdf2", new Pbkdf2PasswordEncoder());
		// Passwords stored in cleartext
		encoders.put("noop", NoOpPasswordEncoder.getInstance());
		return encoders;
	}

	@Autowired
	public void setDatasource(DataSource datasource) {
		this.datasource = datasource;
		jdbcTemplate = new JdbcTemplate(datasource);
	}

	/**
	 * Expects nine columns in exactly this order, which is the SELECT list shared by getUsers,
	 * getUser and getUserFromEmail.
	 */
	protected RowMapper<User> getUserRowMapper() {
		return new RowMapper<>() {
			@Override
			public User mapRow(ResultSet rs, int rowNum) throws SQLException {
				int c = 1; // columns start at 1
				int id = rs.getInt(c++);
				boolean active = rs.getBoolean(c++);
				String login = rs.getString(c++);
				// Read from NVL2(password,1,0), so it is true when a hash is stored, and the hash
				// itself never reaches User.
				boolean passwordDefined = rs.getBoolean(c++);
				HandbookSecRole role = secRoleFromDbValue.apply(rs.getInt(c++));
				String firstName = rs.getString(c++);
				String lastName = rs.getString(c++);
				String email = rs.getString(c++);
				// The column holds a language tag written by toLanguageTag in addUser and
				// updateUser, e.g. "fr-FR".
				Locale locale = Locale.forLanguageTag(rs.getString(c++));
				return new User(
						id, active,
						login, passwordDefined,
						role,
						firstName, lastName, email,
						locale);
			}
		};
	}

	/////////////////////////////////////////////////////////////////////////////////////
	// HandbookUsersService
	/////////////////////////////////////////////////////////////////////////////////////

	@Override
	@Transactional
	public AuthenticationResult authenticate(String username, String password) {

		// Nulls are handled before trim, which would otherwise throw; the combined case comes
		// first so the message names both.
		if (username == null && password == null) {
			return AuthenticationResult.fail("No username and no password submitted");
		}
		if (username == null) {
			return AuthenticationResult.fail("No username submitted");
		}
		if (password == null) {
			return AuthenticationResult.fail("No password submitted");
		}

		// After trimming, "  secret " and "secret" authenticate the same; setPassword stores the
		// trimmed value to match.
		username = username.trim();
		password = password.trim();

		if (username.isEmpty() && password.isEmpty()) {
			return AuthenticationResult.fail("Empty username and password");
		}
		if (username.isEmpty()) {
			return AuthenticationResult.fail("Empty username");
		}
		if (password.isEmpty()) {
			return AuthenticationResult.fail("Empty password");
		}
		// Length is checked after trimming, so a 1001-character password fails here, before any
		// query or hashing.
		if (username.length() > MAX_LENGTH && password.length() > MAX_LENGTH) {
			return AuthenticationResult.fail("Submitted username and password are too long, username : " + username.length() + " chars, password : " + password.length() + " chars");
		}
		if (username.length() > MAX_LENGTH) {
			return AuthenticationResult.fail("Submitted username is too long : " + username.length() + " chars");
		}
		if (password.length() > MAX_LENGTH) {
			return AuthenticationResult.fail("Submitted password is too long : " + password.length() + " chars");
		}

		// Allow to connect with username (login) or email address
		List<Account> accounts = jdbcTemplate.query(
				"SELECT id, active, password"
						+ " FROM "
						+ tableName
						+ " WHERE login=? OR email=?",
				new RowMapper<>() {
					@Override
					public Account mapRow(ResultSet rs, int rowNum) throws SQLException {
						int c = 1; // columns start at 1
						int userId = rs.getInt(c++);
						boolean active = rs.getBoolean(c++);
						String encodedPassword = rs.getString(c++);
						return new Account(userId, active, encodedPassword);
					}
				},
				username.toLowerCase(Locale.ROOT),
				username.toLowerCase(Locale.ROOT));

		// Login and email are stored lowercase, so the lowercased username can hit either column;
		// two rows arise when one account's login equals another's email, and that is refused
		// rather than choosing one.
		if (accounts.size() > 1) {
			return AuthenticationResult.fail("Several entries for "
					+ "username=[" + username + "]");
		}
		if (accounts.isEmpty()) {
			return AuthenticationResult.fail("Authentication failed for "
					+ "username=[" + username + "] : account not found");
		}
		Account account = accounts.get(0);
		if (!account.isActive()) {
			return AuthenticationResult.failDisabledAccount("Authentication failed for "
					+ "username=[" + username + "] : account not found");
		}
		// A null hash means no password was ever set, or closeUser or reopenUser cleared it.
		if (account.getEncodedPassword() == null) {
			return AuthenticationResult.failPasswordUndefined("Authentication failed for "
					+ "username=[" + username + "] : password undefined");
		}

		// matches picks the encoder from the stored hash's prefix and compares the trimmed
		// submitted password against it.
		if (!passwordEncoder.matches(password, account.getEncodedPassword())) {
			return AuthenticationResult.fail("Authentication failed for "
					+ "username=[" + username + "] : bad password");
		}

		// True for example for a "{noop}" or "{pbkdf2}" hash. The just-verified cleartext is
		// re-encoded with bcrypt inside the same transaction, and a row count other than 1 throws,
		// which rolls the transaction back.
		if (passwordEncoder.upgradeEncoding(account.getEncodedPassword())) {
			String newEncodedPassword = passwordEncoder.encode(password);
			String sql = "UPDATE " + tableName
					+ " SET password=? WHERE id=?";
			int nbRowsUpdated = jdbcTemplate.update(sql, newEncodedPassword, account.getUserId());
			if (nbRowsUpdated != 1) {
				throw new JdbcUpdateAffectedIncorrectNumberOfRowsException(sql, 1, nbRowsUpdated);
			}
			logger.info("Password encoding upgraded for "
					+ "username=[" + username + "]");
		}

		// Returns account details, using an additional SQL query
		User user = getUser(account.getUserId());
		return AuthenticationResult.success(user);
	}

	@Override
	@Transactional(readOnly = true)
	public List<User> getUsers() {
		// No WHERE clause, so inactive accounts are listed too.
		return jdbcTemplate.query(
				"SELECT id, active, login, NVL2(password,1,0), role, first_name, last_name, email, locale"
						+ " FROM " + tableName + "",
				getUserRowMapper());
	}

	@Override
	@Transactional(readOnly = true)
	public User getUser(int id) {
		List<User> list = jdbcTemplate.query(
				"SELECT id, active, login, NVL2(password,1,0), role, first_name, last_name, email, locale"
						+ " FROM " + tableName + ""
						+ " WHERE id=?",
				getUserRowMapper(),
				id);
		// The user should exist with this ID
		if (list.size() != 1) {
			// Zero rows, an unknown id, throws here as well as duplicates, so callers never get
			// null.
			throw new IncorrectResultSizeDataAccessException(1, list.size());
		}
		return list.get(0);
	}

	@Override
	@Transactional(readOnly = true)
	public User getUserFromEmail(String email) {
		// Compares LOWER(email) with the lowercased argument, so rows written with other casing
		// still match; a null email throws at toLowerCase.
		List<User> list = jdbcTemplate.query(
				"SELECT id, active, login, NVL2(password,1,0), role, first_name, last_name, email, locale"
						+ " FROM " + tableName + ""
						+ " WHERE LOWER(email)=?",
				getUserRowMapper(),
				email.toLowerCase(Locale.ROOT));
		// Unknown email returns null rather than throwing, unlike getUser.
		switch (list.size()) {
		case 0:
			return null;
		case 1:
			return list.get(0);
		default:
			throw new DataIntegrityViolationException(
					list.size() + " accounts found for email=[" + email + "]");
		}
	}

	@Override
	@Transactional
	public User addUser(User user) {
		// The next sequence value becomes the primary key. It is reread through getUser at the
		// end, so the returned User shows the stored values: lowercased login and email, active,
		// and no password defined.
		int pk = new OracleSequenceMaxValueIncrementer(datasource, sequenceName).nextIntValue();
		// New accounts start active with a null password, so they cannot authenticate until
		// setPassword runs.
		int nbRows = jdbcTemplate.update(
				"INSERT INTO " + tableName
						+ " (id, active, login, password,"
						+ " role, first_name, last_name, email, locale)"
						+ " VALUES (?,?,?,?,?,?,?,?,?)",
				pk, true, user.getLogin().toLowerCase(Locale.ROOT), null,
				user.getRole().getDbValue(), user.getFirstName(), user.getLastName(),
				user.getEmail().toLowerCase(Locale.ROOT), user.getLocale().toLanguageTag());
		if (nbRows != 1) {
			throw new IncorrectResultSizeDataAccessException("Unexpected nb rows updated", 1);
		}
		return getUser(pk);
	}

	@Override
	@Transactional
	public void updateUser(User user) {
		// The password is not updated here, see setPassword
		int nbRows = jdbcTemplate.update(
				"UPDATE " + tableName
						+ " SET login=?,"
						+ " role=?, first_name=?, last_name=?,"
						+ " email=?, locale=?"
						+ " WHERE id=?",
				user.getLogin().toLowerCase(Locale.ROOT),
				user.getRole().getDbValue(), user.getFirstName(), user.getLastName(),
				user.getEmail().toLowerCase(Locale.ROOT), user.getLocale().toLanguageTag(),
				user.getId());
		if (nbRows != 1) {
			throw new IncorrectResultSizeDataAccessException("Unexpected nb rows updated", 1);
		}
	}

	@Override
	@Transactional
	public void closeUser(int id) {
		// Clearing the password means a later reopenUser still leaves the account without a
		// password; the token columns are left as they are.
		int nbRows = jdbcTemplate.update(
				"UPDATE " + tableName + " SET active=0, password=NULL WHERE id=?",
				id);
		if (nbRows != 1) {
			throw new IncorrectResultSizeDataAccessException("Unexpected nb rows updated", 1);
		}
	}

	@Override
	@Transactional
	public void reopenUser(int id) {
		// Reactivation also nulls the password, so authenticate returns failPasswordUndefined
		// until setPassword is called.
		int nbRows = jdbcTemplate.update(
				"UPDATE " + tableName + " SET active=1, password=NULL WHERE id=?",
				id);
		if (nbRows != 1) {
			throw new IncorrectResultSizeDataAccessException("Unexpected nb rows updated", 1);
		}
	}

	@Override
	@Transactional
	public String createResetPasswordToken(int userId) {
		User user = getUser(userId);
		// getUser has already thrown for an unknown id; this refuses accounts that exist but are
		// inactive.
		if (!user.isActive()) {
			throw new IllegalStateException("createResetPasswordToken called for a disabled account");
		}

		// 24 random bytes give a 32-character URL-safe Base64 token with no padding, since 24 is a
		// multiple of 3.
		byte[] randomBytes = new byte[24];
		secureRandom.nextBytes(randomBytes);
		Base64.Encoder base64Encoder = Base64.getUrlEncoder();
		String token = base64Encoder.encodeToString(randomBytes);
		// Expiry is now plus 3,600,000 ms; the update overwrites any earlier token, so only the
		// latest one per account is found.
		long expirationTimestamp = System.currentTimeMillis()
				+ RESET_PASSWORD_TOKENS_EXPIRATION_MS;

		String sql = "UPDATE " + tableName + " SET token=?, token_exp=? WHERE id=?";
		int nbRowsUpdated = jdbcTemplate.update(
				sql,
				token, new Timestamp(expirationTimestamp), userId);
		if (nbRowsUpdated != 1) {
			throw new JdbcUpdateAffectedIncorrectNumberOfRowsException(sql, 1, nbRowsUpdated);
		}

		return token;
	}

	@Override
	@Transactional(readOnly = true)
	public UserPasswordResetToken findResetPasswordToken(String resetToken) {
		// Expiry is not checked here; the timestamp is returned so the caller can compare it with
		// the current time.
		String sql = "SELECT id, token_exp FROM " + tableName + " WHERE token=?";
		// Ensure uniqueness
		Map<Integer, Long> map = new HashMap<>();
		jdbcTemplate.query(
				sql,
				new RowCallbackHandler() {
					@Override
					public void processRow(ResultSet rs) throws SQLException {
						// Consider that the DB column is NOT NULL (NPE if null)
						int id = rs.getInt(1);
						long expirationTimestamp = rs.getTimestamp(2).getTime();
						// Keyed by account id, so the same id twice throws here, while distinct
						// ids are counted in the switch below.
						Long old = map.put(id, expirationTimestamp);
						// Same id returned twice
						if (old != null) {
							throw new DataIntegrityViolationException(
									"Two expiration timestamps found for token [" + resetToken + "] "
											+ "and id=" + id + " : " + old + " and " + expirationTimestamp);
						}
					}
				},
				resetToken);
		// Process results (usually only 1 or 0)
		switch (map.size()) {
		case 0:
			return null;
		case 1:
			Map.Entry<Integer, Long> en = map.entrySet().iterator().next();
			int id = en.getKey();
			long expirationTimestamp = en.getValue();
			return new UserPasswordResetToken(
					getUser(id),
					expirationTimestamp);
		// One token on two or more accounts is treated as corrupt data rather than picking one.
		default:
			throw new DataIntegrityViolationException(
					"Token [" + resetToken + "] found for " + map.size() + " accounts");
		}
	}

	@Override
	@Transactional
	public void setPassword(int id, String password) {
		// Clearing token and token_exp together with the new password makes a reset token
		// single-use. The password is stored trimmed, as authenticate trims the submitted one.
		String encodedPassword = passwordEncoder.encode(password.trim());
		int nbRows = jdbcTemplate.update(
				"UPDATE " + tableName + " SET password=?, token=NULL, token_exp=NULL WHERE id=?",
				encodedPassword,
				id);
		if (nbRows != 1) {
			throw new IncorrectResultSizeDataAccessException("Unexpected nb rows updated", 1);
		}
	}

}
