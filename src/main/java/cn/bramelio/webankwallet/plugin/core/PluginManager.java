package cn.bramelio.webankwallet.plugin.core;

import cn.bramelio.webankwallet.plugin.api.ReceiveResult;

/**
 * Process-wide state: the listener of the latest call, which the reporters hand results to, and
 * the server environment, which PluginConfig reads.
 */
public class PluginManager {
    private static final PluginManager instance = new PluginManager();

    private ReceiveResult resultListener;
    private int environment = PluginConfig.ENV_PRODUCTION;

    public static PluginManager getInstance() {
        return instance;
    }

    private PluginManager() {
    }

    public ReceiveResult getResultListener() {
        return resultListener;
    }

    public void setResultListener(ReceiveResult resultListener) {
        this.resultListener = resultListener;
    }

    public int getEnvironment() {
        return environment;
    }

    public void setEnvironment(int environment) {
        this.environment = environment;
    }
}
