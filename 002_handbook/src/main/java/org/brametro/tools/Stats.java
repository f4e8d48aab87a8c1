package org.brametro.tools;

import java.util.Collection;

/**
 * Basic statistics over arrays. An empty array gives NaN, except for {@link #sum(double[])}.
 */
public final class Stats {

	private Stats() {
	}

	public static double sum(double[] values) {
		double sum = 0;
		for (double v : values)
			sum += v;
		return sum;
	}

	/**
	 * Arithmetic mean.
	 */
	public static double mean(double[] values) {
		return sum(values) / values.length;
	}

	/**
	 * Arithmetic mean, summed in double precision.
	 */
	public static float mean(float[] values) {
		double sum = 0;
		for (float v : values)
			sum += v;
		return (float) (sum / values.length);
	}

	/**
	 * Population standard deviation (divides by n), so a single value gives 0.
	 */
	public static double standardDeviation(double[] values) {
		double mean = mean(values);
		double sumSq = 0;
		for (double v : values)
			sumSq += (v - mean) * (v - mean);
		return Math.sqrt(sumSq / values.length);
	}

	/**
	 * n-th root of the product, computed through logarithms (values must be positive).
	 */
	public static double geometricMean(double[] values) {
		double sumLog = 0;
		for (double v : values)
			sumLog += Math.log(v);
		return Math.exp(sumLog / values.length);
	}

	/**
	 * Square root of the mean of the squares.
	 */
	public static double rootMeanSquare(double[] values) {
		double sumSq = 0;
		for (double v : values)
			sumSq += v * v;
		return Math.sqrt(sumSq / values.length);
	}

	public static double[] toArray(Collection<? extends Number> values) {
		double[] result = new double[values.size()];
		int i = 0;
		for (Number n : values)
			result[i++] = n.doubleValue();
		return result;
	}
}
