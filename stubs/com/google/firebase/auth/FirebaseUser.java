// Stand-in for Firebase Auth (no served version): the signed-in user, from the claims of the
// provider's token (a JWT such as a Google ID token carries email, name and picture).
package com.google.firebase.auth;

import android.net.Uri;
import android.util.Base64;

import org.json.JSONObject;

public abstract class FirebaseUser {
    private final JSONObject claims;

    FirebaseUser(String token) {
        JSONObject c = new JSONObject();
        String[] parts = token.split("\\.");
        if (parts.length == 3) {
            try {
                c = new JSONObject(new String(Base64.decode(parts[1], Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING), "UTF-8"));
            } catch (Exception ignored) {
            }
        }
        claims = c;
    }

    public Uri getPhotoUrl() {
        String picture = claims.optString("picture", null);
        return picture == null ? null : Uri.parse(picture);
    }

    public String getDisplayName() {
        return claims.optString("name", null);
    }

    public String getEmail() {
        return claims.optString("email", null);
    }
}
