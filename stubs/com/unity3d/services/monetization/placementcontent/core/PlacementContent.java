// Stand-in for Unity Ads 3 Monetization (no served version): a placement's content.
package com.unity3d.services.monetization.placementcontent.core;

public class PlacementContent {
    private final String type;

    public PlacementContent(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
