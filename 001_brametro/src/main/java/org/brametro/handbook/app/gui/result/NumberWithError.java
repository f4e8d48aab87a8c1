/*
 * A number that may carry an error, readable as BigDecimal or double.
 */
package org.brametro.handbook.app.gui.result;

import java.math.BigDecimal;

public interface NumberWithError {

    public boolean hasError();
    
    public BigDecimal bigDecimalError();

    public double doubleError(); 

  
}
