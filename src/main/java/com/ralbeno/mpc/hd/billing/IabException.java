/*
 * Checked exception that carries an IabResult; its message is that result's message, and the
 * code-and-text constructors build the result first.
 */
package com.ralbeno.mpc.hd.billing;

public class IabException extends Exception {
    /**
     * Kept so a catcher can read the response code through getResult.
     */
    IabResult result;

    public IabException(int response, String message) {
        this(new IabResult(response, message), (Exception) null);
    }

    public IabException(int response, String message, Exception cause) {
        this(new IabResult(response, message), cause);
    }

    public IabException(IabResult r) {
        this(r, (Exception) null);
    }

    public IabException(IabResult r, Exception cause) {
        super(r.getMessage(), cause);
        this.result = r;
    }

    public IabResult getResult() {
        return this.result;
    }
}
