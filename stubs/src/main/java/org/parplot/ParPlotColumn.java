/*
 * Stand-in for the column of a parallel-coordinates chart library that no registry serves,
 * written from its callers (ParPlotFilterModel).
 */
package org.parplot;

/**
 * One axis of a parallel plot: its label, and whether its values are placed by their number
 * (numbers and dates) or by their rank among the sorted distinct values (any other object).
 *
 * @param <T> type of the values
 */
public class ParPlotColumn<T> {

    private final String label;
    private final boolean numeric;

    private ParPlotColumn(String label, boolean numeric) {
        this.label = label;
        this.numeric = numeric;
    }

    public static ParPlotColumn<Integer> createIntegerColumn(String label) {
        return new ParPlotColumn<Integer>(label, true);
    }

    public static ParPlotColumn<Double> createDoubleColumn(String label) {
        return new ParPlotColumn<Double>(label, true);
    }

    public static ParPlotColumn<java.util.Date> createDateColumn(String label) {
        return new ParPlotColumn<java.util.Date>(label, true);
    }

    public static ParPlotColumn<Object> createObjectColumn(String label) {
        return new ParPlotColumn<Object>(label, false);
    }

    String getLabel() {
        return label;
    }

    boolean isNumeric() {
        return numeric;
    }
}
