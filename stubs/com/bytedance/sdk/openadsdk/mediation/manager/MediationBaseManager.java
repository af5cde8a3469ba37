// Stand-in for the Pangle (CSJ) mediation manager of a loaded ad: the stand-in's own network won
// the show, at no eCPM; destroy releases the ad.
package com.bytedance.sdk.openadsdk.mediation.manager;

public class MediationBaseManager {
    private final MediationAdEcpmInfo showEcpm = new MediationAdEcpmInfo("pangle", "0");
    private boolean destroyed;

    public MediationAdEcpmInfo getShowEcpm() {
        return destroyed ? null : showEcpm;
    }

    public void destroy() {
        destroyed = true;
    }

    public boolean isDestroyed() {
        return destroyed;
    }
}
