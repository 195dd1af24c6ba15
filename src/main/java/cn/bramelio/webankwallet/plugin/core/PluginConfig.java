package cn.bramelio.webankwallet.plugin.core;

/**
 * Server addresses of the environment that BramelioWalletApi.setEnv chose, and the key that
 * encrypts requests and checks the answers' signatures.
 */
public class PluginConfig {

    /**
     * A system property that, when set, replaces the base URL of every environment, for example
     * "http://127.0.0.1:8080" for a wallet server on this machine.
     */
    public static final String BASE_URL_PROPERTY = "bramelio.wallet.baseUrl";

    public static final int ENV_PRODUCTION = 0;
    public static final int ENV_TEST = 1;

    private static final String PRODUCTION_BASE_URL = "https://wallet.bramelio.example";
    private static final String TEST_BASE_URL = "https://wallet-test.bramelio.example";

    public static class ServerUrls {

        public static String getPayUrl() {
            return getBaseUrl() + "/pay";
        }

        public static String getWalletUrl() {
            return getBaseUrl() + "/wallet";
        }

        private static String getBaseUrl() {
            String baseUrl = System.getProperty(BASE_URL_PROPERTY);
            if (baseUrl != null) {
                return baseUrl;
            }
            return PluginManager.getInstance().getEnvironment() == ENV_TEST ? TEST_BASE_URL : PRODUCTION_BASE_URL;
        }
    }

    public static class Keys {
        // RSA 2048, X.509, Base64
        private static final String PUBLIC_KEY = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAsXuhpdY2Rwpa0QasvO/QL0JCO8dznHKLG4xQfjky+ByYAejDqVwoRSfReWZ6q1hAy6vLO07B1sacT3jjVYWbxsHxfhFXsQjhz0Dc1nl3LqP0C7BbJNBM77Fg9IS7YxW1MznoiKdpvFpNsDJ89VcvrS69HsoZ4mLjq7HBViyO77iW7KMwqPrKDi0da8Ofj0uTpuBLEUN0e1EFd75889qIwQP/a51nnDMXJgUk1RHxxDtuYRuSJoNNaoSssxmsh65kUDcBqnXVtQW6ySFqJsSv0fmivsMWUoKNqpaaaQmwF5IAj2HUhTaB/SQPuA4A5k4DdTd8dbslEF9AiksFWATH7wIDAQAB";

        public static String getPublicKey() {
            return PUBLIC_KEY;
        }
    }
}
