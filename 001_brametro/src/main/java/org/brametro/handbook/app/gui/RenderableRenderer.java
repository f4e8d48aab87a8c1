/*
 * Supplies a renderer's text: a Renderable shows its description, optionally prefixed with its SQL
 * id, any other value shows String.valueOf, and there is never a tooltip.
 */
package org.brametro.handbook.app.gui;

import org.brametro.handbook.domain.Renderable;

public class RenderableRenderer extends HandbookRenderer {

	private boolean showCode = false;
	
	public RenderableRenderer(boolean centered) {
		this(centered, false);
	}
	
	public RenderableRenderer(boolean centered, boolean showCode) {
		super(centered);
		this.showCode = showCode;
	}
	
	public String getValueText(Object value) {
		if (value == null) 
			return "";
		
		if (value instanceof Renderable) {
			Renderable renderable = (Renderable)value;
			// For example, SQL id 7 with description "Foo" gives "(7) - Foo" when showCode is set,
			// and "Foo" when it is not.
			if(showCode)
				return "("+renderable.getSQLId()+") - "+renderable.getDescr();
			else
				return renderable.getDescr();
		}
		
		return String.valueOf(value);
	}

	public String getValueTooltip(Object value) {
		return null;
	}

}
