/*
 * Holds the fixed addresses of the user agreement and privacy policy pages. The class cannot be
 * instantiated.
 */
package cn.dorlavex.app.config;

public final class AppLegalConfig {
    public static final String USER_AGREEMENT_URL = "https://app-index.example/agreement.html";
    public static final String PRIVACY_POLICY_URL = "https://app-index.example/policy.html";

    private AppLegalConfig() {
    }
}
