/*
 * Keeps one lazily built Retrofit client with a Gson converter and hands the same client to every
 * caller.
 */
package th.or.galrilix.royaljitarsa.retrofit2;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import th.or.galrilix.royaljitarsa.utils.MyConfiguration;

/**
 * The shared Retrofit client of the presenters, built on first use. Its base URL is the server
 * of MyConfiguration, not the host RetInterface.DOMAIN_V0 names: RetInterface's absolute paths
 * keep only its host, and "api/jitarsa/project" resolves against its root.
 */
public class RetApi {

    private static Retrofit retrofit;

    /**
     * synchronized, so two threads calling for the first time at once still build only one client.
     * Retrofit requires a base URL ending in "/", hence the added slash.
     */
    public static synchronized Retrofit getClient() {
        if (retrofit == null) {
            retrofit = new Retrofit.Builder()
                    .baseUrl(MyConfiguration.DOMAIN + "/")
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
        }
        return retrofit;
    }
}
