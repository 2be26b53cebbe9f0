// Stand-in for the maker's shared HTTP client holder: keeps the client the host builds.
package net;

import okhttp3.OkHttpClient;

public class HttpClients {
    public static OkHttpClient client;
}
