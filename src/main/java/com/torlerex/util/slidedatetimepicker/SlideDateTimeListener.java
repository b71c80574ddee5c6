package com.torlerex.util.slidedatetimepicker;

import java.sql.Date;

/**
 * Listener notified when a date and time is set or the picker is cancelled.
 */
public abstract class SlideDateTimeListener {

    /**
     * When the user presses "set", <code>date</code> will return the date
     * that the user has set.
     *
     * @param date The date the user set
     */
    public abstract void onDateTimeSet(java.util.Date date);
    /**
     * Both overloads are abstract, so every subclass has to implement this java.sql.Date variant
     * as well as the java.util.Date one.
     */
    public abstract void onDateTimeSet(Date date);

    /**
     * Called when the user presses "cancel". Does nothing by default;
     * subclasses may override this as needed.
     */
    public void onDateTimeCancel() {
        // Do nothing by default
    }
}
