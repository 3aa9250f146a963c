package com.nortetia.roav.auth.facebook;

import java.util.Collection;

/**
 * The app's registration with Facebook Login.
 */
public interface FacebookRegistration {
    /** Read permissions asked for at login. */
    Collection<String> permissions();

    /**
     * Facebook app id. When null or empty, prepare fails and login never starts.
     */
    String appId();
}
