package cn.dorlavex.app.activity;

class MediationSplashActivity$1 implements Runnable {

    final MediationSplashActivity activity;

    MediationSplashActivity$1(final MediationSplashActivity activity) {
        this.activity = activity;
    }

    public void run() {
        // Passes the activity itself as the Activity the ad is loaded for.
        MediationSplashActivity._$$Nest$mloadSplashAd(activity, activity);
    }

}
