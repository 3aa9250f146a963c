package com.nortetia.roav.auth.google;

/**
 * The app's registration with Google sign-in.
 */
public interface GoogleRegistration {
    /** OAuth client id used for the id token and the server auth code. */
    String clientId();
}
