// Stand-in for Firebase Auth (no served version): a credential from a Google ID token.
package com.google.firebase.auth;

public class GoogleAuthProvider {
    public static AuthCredential getCredential(String idToken, String accessToken) {
        return new AuthCredential(idToken != null ? idToken : accessToken) {
        };
    }
}
