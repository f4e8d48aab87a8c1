/*
 * Specialises the range editor to Date values entered as years, parsed with a non-lenient "yyyy"
 * SimpleDateFormat. The upper bound is moved to 31 December of its year. setCriteria writes back
 * only the year numbers, so the text parses again with the same format.
 */
package org.brametro.handbook.app.gui.search;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import javax.swing.JTextField;

import org.brametro.handbook.domain.search.Criteria;
import org.brametro.handbook.domain.search.PairColumnAccessor;
import org.brametro.handbook.domain.search.RangeCriteria;

public class CriteriaEditorRangeDateYear extends CriteriaEditorRange<Date> {


    public CriteriaEditorRangeDateYear(CriteriaEditorListener listener, String editorKey, String label, PairColumnAccessor columnAccessor) {
        super(listener, editorKey, label, columnAccessor, createDateFormatYYYY());
    }


    /**
     * Non-lenient, so values the year field cannot take are rejected instead of rolled over. A
     * parsed year becomes 1 January, 00:00, in the default time zone.
     */
    private static DateFormat createDateFormatYYYY() {
        DateFormat df = new SimpleDateFormat("yyyy");
        df.setLenient(false);
        return df;
    }



    /**
     * @see org.brametro.handbook.app.gui.search.CriteriaEditorRange#getFieldValue(javax.swing.JTextField, boolean)
     */
    @Override
    protected Date getFieldValue(JTextField tf, boolean toField) {
        Date result = super.getFieldValue(tf, toField);

        // Only the To bound is widened; From stays at 1 January. Entering 2000 in both fields
        // therefore covers 2000-01-01 to 2000-12-31.
        if (toField) {
            // if result is not null transform to the largest date of the year
            // transform 2000 to 2000-12-31
            if (result != null) {
                // The Calendar uses the default time zone, as the parsing SimpleDateFormat does,
                // so the year is not shifted.
                Calendar cal = Calendar.getInstance();
                cal.setTime(result);
                cal.set(Calendar.MONTH,Calendar.DECEMBER);
                cal.set(Calendar.DAY_OF_MONTH,31);
                result = cal.getTime();
            }
        }
        return result;
    }


    /**
     * @see org.brametro.handbook.app.gui.search.CriteriaEditorRange#setCriteria(org.brametro.handbook.domain.search.Criteria)
     */
    @Override
    @SuppressWarnings("unchecked")
    public void setCriteria(Criteria criteria) {
        if (! (criteria instanceof RangeCriteria<?>) ) {
            throw new IllegalArgumentException("Criteria not a RangeCriteria");
        }
        reset();
        if (!criteria.isEmpty()) {
            RangeCriteria<Date> rangeCriteria = (RangeCriteria<Date>)criteria;
            if (rangeCriteria.getMin() != null) {
                // The field gets just the year, for example "2000", which reparses with the "yyyy"
                // format. A max of 2000-12-31 also shows as 2000 and is widened again on the next
                // build.
                getJTextFieldFrom().setText(String.valueOf(extractYear(rangeCriteria.getMin())));
            }
            if (rangeCriteria.getMax() != null) {
                getJTextFieldTo().setText(String.valueOf(extractYear(rangeCriteria.getMax())));
            }
        }
    }


    /**
     * Reads the year in the default time zone.
     */
    private int extractYear(Date date) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        return cal.get(Calendar.YEAR);
    }

}
