// Stand-in for the maker's HTTP timeout settings (milliseconds).
package net;

public class HttpTimeouts {
    public static long connectTimeoutMs = 15000;
    public static long readTimeoutMs = 15000;
    public static long writeTimeoutMs = 15000;
}
