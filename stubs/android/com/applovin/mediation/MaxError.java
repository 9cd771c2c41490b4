/* Stand-in for the AppLovin MAX ad SDK's load or display error (the SDK is not here). */
package com.applovin.mediation;

public class MaxError {

    private final String message;

    public MaxError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
