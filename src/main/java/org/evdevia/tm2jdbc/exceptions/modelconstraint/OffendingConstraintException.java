/*
 * Signals that a write operation broke a model constraint, and optionally records the id of the
 * offending object so callers can read it back with getOffendingId.
 */
package org.evdevia.tm2jdbc.exceptions.modelconstraint;

/**
 * Exception class to signal that a modelconstraint was violated as a result of
 * a write-operation.
 * 
 */
public class OffendingConstraintException extends IllegalArgumentException {

    private static final long serialVersionUID = 4875583896534620101L;
    
    /**
     * Stays null when the no-argument constructor is used, so getOffendingId then returns null.
     */
    private String offenderId;

    public OffendingConstraintException() {
        super();
    }

    public OffendingConstraintException(String theOffenderId, String theMessage) {
        super(theMessage);
        offenderId = theOffenderId;
    }

    public String getOffendingId() {
        return offenderId;
    }

}
