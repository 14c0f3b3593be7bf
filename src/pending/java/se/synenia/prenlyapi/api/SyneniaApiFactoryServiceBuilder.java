/*
 * Assembles PrenlyRestApiImpl instances from two HTTP API clients. Each factory first calls
 * createPrenlyApi, which builds an endpoint client authenticated through TokenSource and
 * ClientHeaderCreator from the configuration. It then builds a second client for
 * ContextTokenAwarePrenlyRestApi. createCachedApi points that second client at the context token's
 * API URL and shares one ContextTokenFetcher between its interceptor, its authenticator and the
 * result. createNonCachedRestApi uses the configuration's base URL with client-credential headers
 * and passes no fetcher.
 */
package se.synenia.prenlyapi.api;

import se.synenia.media.reader.base.ssl.PrenlySSLConfigurationProvider;
import se.synenia.prenlyapi.api.model.ContextTokenStorageProvider;

import unnamed.Cache;
import unnamed.TokenSource;
import unnamed.ConverterFactory;
import unnamed.JsonMapperFactory;
import unnamed.JsonConverters;
import unnamed.CallFactoryAdapter;
import unnamed.ResponseCallAdapterFactory;
import unnamed.RetrofitBuilder;
import unnamed.TokenAuthInterceptor;
import unnamed.HeaderInterceptor;
import unnamed.ContextTokenAuthenticator;
import unnamed.ClientConfig;
import unnamed.HttpClientBuilder;

@SuppressWarnings("ConstantConditions")
public class SyneniaApiFactoryServiceBuilder {

    public static PrenlyRestApiImpl createCachedApi(PrenlyApiConfiguration apiConfiguration,
                                             ContextTokenInfo contextTokenInfo,
                                             ContextTokenStorageProvider contextTokenStorageProvider,
                                             PrenlySSLConfigurationProvider sslConfigurationProvider,
                                             String userAgent) {
        PrenlyRestApi endpointApi =
                createPrenlyApi(apiConfiguration, sslConfigurationProvider, userAgent);
        // The suffix is appended directly. For example, if getApiUrl ends with a slash, the result
        // contains "//api/native-reader/v1/".
        String baseUrl = contextTokenInfo.getApiUrl() + "/api/native-reader/v1/";
        ClientConfig clientConfig = new ClientConfig(baseUrl, sslConfigurationProvider);

        // Built on endpointApi, so the context-token client depends on the endpoint client created
        // just above. This single instance is passed to the interceptor, the authenticator and the
        // returned object.
        ContextTokenFetcher contextTokenFetcher = new ContextTokenFetcher(endpointApi,
                contextTokenStorageProvider);
        Cache cache = new Cache(24);
        // Interceptors are registered in call order: TokenAuthInterceptor first, then
        // HeaderInterceptor.
        HttpClientBuilder okHttpClientBuilder = new HttpClientBuilder()
                .addInterceptor(new TokenAuthInterceptor(contextTokenFetcher, cache, 2))
                .addInterceptor(new HeaderInterceptor())
                .setAuthenticator(new ContextTokenAuthenticator(contextTokenFetcher));
        // Runs after the interceptors and authenticator are added, applying the base URL and SSL
        // provider to the same builder.
        clientConfig.configure(okHttpClientBuilder);
        // The call factory wraps the fully configured client builder, so every request from the
        // generated interface goes through the interceptors above.
        RetrofitBuilder retrofitBuilder = new RetrofitBuilder()
                .baseUrl(baseUrl)
                .callFactory(new CallFactoryAdapter(okHttpClientBuilder))
                .addConverterFactory(JsonConverters.create(JsonMapperFactory.create()))
                .addCallAdapterFactory(new ResponseCallAdapterFactory());

        ContextTokenAwarePrenlyRestApi contextTokenApi =
                retrofitBuilder.build().create(ContextTokenAwarePrenlyRestApi.class);

        return new PrenlyRestApiImpl(endpointApi, contextTokenApi, contextTokenFetcher);
    }

    /**
     * Same construction as createCachedApi, except that the base URL comes from
     * apiConfiguration.getBaseRestUrl(), authentication uses the configuration's device id, client
     * id, secret and user agent, and no authenticator is set.
     */
    public static PrenlyRestApiImpl createNonCachedRestApi(PrenlyApiConfiguration apiConfiguration,
                                                    PrenlySSLConfigurationProvider sslConfigProvider,
                                                    String userAgent) {
        PrenlyRestApi endpointApi = createPrenlyApi(apiConfiguration, sslConfigProvider, userAgent);
        String baseUrl = apiConfiguration.getBaseRestUrl() + "/api/native-reader/v1/";
        ClientConfig clientConfig = new ClientConfig(baseUrl, sslConfigProvider);

        ClientHeaderCreator clientHeaderCreator = new ClientHeaderCreator(
                apiConfiguration.getDeviceUuidString(),
                apiConfiguration.getClientId(),
                apiConfiguration.getClientSecret(),
                userAgent
        );
        TokenSource tokenSource = new TokenSource(apiConfiguration, 1);
        HttpClientBuilder okHttpClientBuilder = new HttpClientBuilder()
                .addInterceptor(new TokenAuthInterceptor(tokenSource, clientHeaderCreator, 0))
                .addInterceptor(new HeaderInterceptor());
        clientConfig.configure(okHttpClientBuilder);
        RetrofitBuilder retrofitBuilder = new RetrofitBuilder()
                .baseUrl(baseUrl)
                .callFactory(new CallFactoryAdapter(okHttpClientBuilder))
                .addConverterFactory(JsonConverters.create(JsonMapperFactory.create()))
                .addCallAdapterFactory(new ResponseCallAdapterFactory());

        ContextTokenAwarePrenlyRestApi contextTokenApi =
                retrofitBuilder.build().create(ContextTokenAwarePrenlyRestApi.class);
        // A null fetcher is passed because this variant builds no ContextTokenFetcher.
        return new PrenlyRestApiImpl(endpointApi, contextTokenApi, null);
    }

    /**
     * Builds the endpoint client that both public factories use. It differs from
     * createNonCachedRestApi's second client in the numeric arguments given to TokenSource and
     * TokenAuthInterceptor, and in registering an extra ConverterFactory.
     */
    private static PrenlyRestApi createPrenlyApi(PrenlyApiConfiguration apiConfig,
                                                 PrenlySSLConfigurationProvider sslConfigurationProvider,
                                                 String userAgent) {

        // The same URL as createNonCachedRestApi, so in that variant both clients share one base
        // URL.
        String baseUrl = apiConfig.getBaseRestUrl() + "/api/native-reader/v1/";

        ClientConfig clientConfig = new ClientConfig(baseUrl, sslConfigurationProvider);

        ClientHeaderCreator clientHeaderCreator = new ClientHeaderCreator(
                apiConfig.getDeviceUuidString(),
                apiConfig.getClientId(),
                apiConfig.getClientSecret(),
                userAgent);
        TokenSource tokenSource = new TokenSource(apiConfig, 0);

        HttpClientBuilder okHttpClientBuilder = new HttpClientBuilder()
                .addInterceptor(new TokenAuthInterceptor(tokenSource, clientHeaderCreator, 1))
                .addInterceptor(new HeaderInterceptor());
        clientConfig.configure(okHttpClientBuilder);
        RetrofitBuilder retrofitBuilder = new RetrofitBuilder()
                .baseUrl(baseUrl)
                .callFactory(new CallFactoryAdapter(okHttpClientBuilder))
                .addConverterFactory(new ConverterFactory(2))
                .addConverterFactory(JsonConverters.create(JsonMapperFactory.create()))
                .addCallAdapterFactory(new ResponseCallAdapterFactory());
        return retrofitBuilder.build().create(PrenlyRestApi.class);
    }
}
