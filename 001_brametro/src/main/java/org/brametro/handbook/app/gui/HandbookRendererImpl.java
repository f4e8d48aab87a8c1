package org.brametro.handbook.app.gui;

import java.util.function.Function;

/**
 * Table cells renderer implementation that accepts lambdas.
 * The type of element is inferred from the 2 lambda parameters.
 * 
 * @param <T> Type element in the table row.
 */
public class HandbookRendererImpl<T> extends HandbookRenderer {
    
    private final Function<T, String> getValueTextMethod;
    
    private final Function<T, String> getValueTooltipMethod;

    public HandbookRendererImpl(Function<T, String> getValueTextMethod, Function<T, String> getValueTooltipMethod) {
        this(getValueTextMethod, getValueTooltipMethod, false);
    }

    public HandbookRendererImpl(Function<T, String> getValueTextMethod, Function<T, String> getValueTooltipMethod, boolean centered) {
        super(centered);
        this.getValueTextMethod = getValueTextMethod;
        this.getValueTooltipMethod = getValueTooltipMethod;
    }
    
    @Override
    @SuppressWarnings("unchecked")
    public String getValueText(Object value) {
        return getValueTextMethod.apply((T) value);
    }

    @Override
    @SuppressWarnings("unchecked")
    public String getValueTooltip(Object value) {
        return getValueTooltipMethod.apply((T) value);
    }

    
}
