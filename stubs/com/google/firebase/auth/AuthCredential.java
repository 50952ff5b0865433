// Stand-in for Firebase Auth (no served version): a sign-in credential, the provider's token.
package com.google.firebase.auth;

public abstract class AuthCredential {
    final String token;

    AuthCredential(String token) {
        this.token = token;
    }
}
