package com.tortavia.rozonline.safetynet;

/**
 * The body of the attestation check: the signed attestation that SafetyNet returned.
 */
public class JWSRequest {
    private String signedAttestation;

    public String getSignedAttestation() {
        return signedAttestation;
    }

    public void setSignedAttestation(String signedAttestation) {
        this.signedAttestation = signedAttestation;
    }
}
