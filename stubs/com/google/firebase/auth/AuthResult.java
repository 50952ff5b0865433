// Stand-in for Firebase Auth (no served version): the result of a sign-in.
package com.google.firebase.auth;

public interface AuthResult {
}
