package se.synenia.media.reader.config;

/** Client credentials, device id, token and base addresses of the API calls. */
public interface ApiConfigurationProvider {
    String getDeviceUuidString();

    String getAuthorizationToken();

    /**
     * There are two base addresses: one for JSON-RPC calls and one for REST calls.
     */
    String getBaseJsonRpcUrl();

    String getBaseRestUrl();

    String getClientId();

    String getClientSecret();

    String getVersionName();
}
