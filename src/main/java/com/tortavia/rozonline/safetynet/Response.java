package com.tortavia.rozonline.safetynet;

/**
 * The reply of the attestation check: whether the attestation's signature is valid.
 */
public class Response {
    private boolean isValidSignature;

    public boolean isValidSignature() {
        return isValidSignature;
    }
}
