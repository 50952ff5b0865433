package com.tortavia.rozonline.safetynet;

/**
 * The payload of a SafetyNet attestation: the device's integrity verdicts.
 */
public class JWS {
    private boolean basicIntegrity;
    private boolean ctsProfileMatch;

    public boolean isBasicIntegrity() {
        return basicIntegrity;
    }

    public boolean isCtsProfileMatch() {
        return ctsProfileMatch;
    }
}
