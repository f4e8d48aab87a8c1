/*
 * Turns unit symbols into Unit objects, each with a dimension vector over the six base quantities
 * and an exact numerator/denominator factor to the coherent SI unit. The constructor fills three
 * tables once: unprefixed symbols, prefixable symbols and prefix multipliers. parseUnit trims and
 * caches. parse splits numerator from divisors, splits each part into factors, resolves each
 * factor through atom, and folds its dimension and factor, raised to the signed exponent, into
 * running totals.
 */
package org.brametro.math.units;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Parses unit symbols. A symbol is a product of factors separated by '.', '*', '\u00b7' or spaces,
 * optionally followed by divisors each introduced by '/', e.g. "MeV", "g/cm3", "1/s", "cm-1",
 * "cm^-2", "kg.m2.s-2". A factor is an optionally SI-prefixed unit with an optional integer
 * exponent. Dimensionless symbols: "", "1", "-", "%", "pcm", "ppm". Years are Julian years.
 */
public final class Units {

	private static final Units INSTANCE = new Units();

	/**
	 * Positions in the dimension array, in the order m, kg, s, A, K, mol.
	 */
	private static final int M = 0, KG = 1, S = 2, A = 3, K = 4, MOL = 5;

	/**
	 * Group 1 is the unit text, which holds no digit, '^' or '-'. An optional '^' and a signed
	 * integer exponent follow in group 2, so "cm3", "cm-1" and "cm^-2" all match with "cm" as the
	 * unit.
	 */
	private static final Pattern FACTOR = Pattern.compile("([^\\d^\\-]+)\\^?(-?\\d+)?");

	/** Unit symbols that take no prefix. */
	private final Map<String, Unit> plain = new HashMap<>();
	/** Unit symbols that take an SI prefix. */
	private final Map<String, Unit> prefixable = new HashMap<>();
	private final Map<String, BigDecimal> prefixes = new HashMap<>();
	/**
	 * Keyed by trimmed symbol. A symbol that fails to parse throws before the put, so it is never
	 * cached and fails again on each call.
	 */
	private final Map<String, Unit> cache = new ConcurrentHashMap<>();

	private Units() {
		plain.put("%", Unit.PERCENT);
		plain("pcm", "0.00001");
		plain("ppm", "0.000001");
		plain("min", "60", S, 1);
		plain("h", "3600", S, 1);
		for (String s : new String[] { "d", "day", "days" })
			plain(s, "86400", S, 1);
		for (String s : new String[] { "a", "y", "yr", "year", "years" })
			plain(s, "31557600", S, 1);
		prefixable("m", "1", M, 1);
		prefixable("g", "0.001", KG, 1);
		prefixable("s", "1", S, 1);
		prefixable("A", "1", A, 1);
		prefixable("K", "1", K, 1);
		prefixable("mol", "1", MOL, 1);
		prefixable("b", "1E-28", M, 2);
		prefixable("barn", "1E-28", M, 2);
		prefixable("J", "1", KG, 1, M, 2, S, -2);
		prefixable("eV", "1.602176634E-19", KG, 1, M, 2, S, -2);
		prefixable("W", "1", KG, 1, M, 2, S, -3);
		String[][] p = { { "Y", "1E24" }, { "Z", "1E21" }, { "E", "1E18" }, { "P", "1E15" }, { "T", "1E12" },
				{ "G", "1E9" }, { "M", "1E6" }, { "k", "1E3" }, { "h", "1E2" }, { "da", "1E1" }, { "d", "1E-1" },
				{ "c", "1E-2" }, { "m", "1E-3" }, { "\u00b5", "1E-6" }, { "\u03bc", "1E-6" }, { "u", "1E-6" },
				{ "n", "1E-9" }, { "p", "1E-12" }, { "f", "1E-15" }, { "a", "1E-18" } };
		for (String[] e : p)
			prefixes.put(e[0], new BigDecimal(e[1]));
	}

	public static Units getInstance() {
		return INSTANCE;
	}

	/**
	 * @throws IllegalArgumentException if the symbol cannot be parsed
	 */
	public Unit parseUnit(String symbol) {
		String key = symbol.trim();
		Unit unit = cache.get(key);
		if (unit == null) {
			unit = parse(key);
			cache.put(key, unit);
		}
		return unit;
	}

	private Unit parse(String symbol) {
		Unit known = plain.get(symbol);
		if (known != null)
			return known;
		BigDecimal num = BigDecimal.ONE;
		BigDecimal den = BigDecimal.ONE;
		int[] dim = new int[Unit.NB_BASE_DIMENSIONS];
		// Limit -1 keeps trailing empty parts, so "s/" yields an empty second part and is rejected
		// instead of reading as "s".
		String[] parts = symbol.split("/", -1);
		for (int iPart = 0; iPart < parts.length; iPart++) {
			int sign = iPart == 0 ? 1 : -1;
			String part = parts[iPart].trim();
			// An empty part, "1" or "-" is allowed only as the sole numerator: "", "1" and "1/s"
			// pass, while "/s", "s/1" and "s/" throw.
			if (part.isEmpty() || part.equals("1") || part.equals("-")) {
				if (iPart > 0 || parts.length > 1 && part.isEmpty())
					throw new IllegalArgumentException("Bad unit [" + symbol + "]");
				continue;
			}
			for (String factor : part.split("[.*\u00b7 ]+")) {
				Matcher m = FACTOR.matcher(factor);
				if (!m.matches())
					throw new IllegalArgumentException("Bad unit [" + symbol + "]");
				// For "g/cm3", "g" gives exponent 1 and factor 0.001. "cm3" in the divisor gives
				// exponent -3, with "cm" at factor 0.01. So num stays 0.001 and den becomes
				// 0.000001, a factor of 1000 to kg/m3, and the metre exponent ends at -3.
				int exp = sign * (m.group(2) == null ? 1 : Integer.parseInt(m.group(2)));
				Unit u = atom(m.group(1));
				if (u == null)
					throw new IllegalArgumentException("Unknown unit [" + m.group(1) + "] in [" + symbol + "]");
				for (int i = 0; i < dim.length; i++)
					dim[i] += exp * u.getDimension()[i];
				// A negative exponent swaps numerator and denominator, so pow always gets the
				// non-negative argument BigDecimal.pow requires.
				if (exp > 0) {
					num = num.multiply(u.getNumerator().pow(exp));
					den = den.multiply(u.getDenominator().pow(exp));
				} else {
					num = num.multiply(u.getDenominator().pow(-exp));
					den = den.multiply(u.getNumerator().pow(-exp));
				}
			}
		}
		return new Unit(symbol, num, den, dim);
	}

	/**
	 * A unit symbol, possibly SI-prefixed; an exact symbol wins over a prefixed reading.
	 */
	private Unit atom(String s) {
		Unit u = plain.get(s);
		if (u == null)
			u = prefixable.get(s);
		if (u != null)
			return u;
		for (Map.Entry<String, BigDecimal> en : prefixes.entrySet()) {
			String prefix = en.getKey();
			// The remainder must be non-empty, so a bare prefix letter is never read as a prefixed
			// nothing. The first prefix in map order whose remainder is a prefixable symbol wins.
			if (s.length() > prefix.length() && s.startsWith(prefix)) {
				Unit base = prefixable.get(s.substring(prefix.length()));
				if (base != null)
					return new Unit(s, base.getNumerator().multiply(en.getValue()), base.getDenominator(),
							base.getDimension());
			}
		}
		return null;
	}

	private void plain(String symbol, String factor, int... dims) {
		plain.put(symbol, unit(symbol, factor, dims));
	}

	private void prefixable(String symbol, String factor, int... dims) {
		prefixable.put(symbol, unit(symbol, factor, dims));
	}

	/**
	 * dims holds (index, exponent) pairs: "J" passes KG 1, M 2, S -2, giving [2, 1, -2, 0, 0, 0].
	 * No pairs gives a dimensionless unit.
	 */
	private static Unit unit(String symbol, String factor, int... dims) {
		int[] dim = new int[Unit.NB_BASE_DIMENSIONS];
		for (int i = 0; i < dims.length; i += 2)
			dim[dims[i]] = dims[i + 1];
		return new Unit(symbol, new BigDecimal(factor), BigDecimal.ONE, dim);
	}
}
