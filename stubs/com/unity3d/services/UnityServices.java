// Stand-in for Unity Ads 3 (no served version): the services' error type.
package com.unity3d.services;

public final class UnityServices {
    public enum UnityServicesError { INIT_SANITY_CHECK_FAIL, INVALID_ARGUMENT }

    private UnityServices() {
    }
}
