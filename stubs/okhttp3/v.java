// Stand-in for OkHttp's OkHttpClient: construction only.
package okhttp3;

public class v {
}
