// Stand-in for the HTTP client's Header type (shrunk spelling); it is both spellings' Header below.
package b.a.a.a;

public interface e_2 extends cz.msebera.android.httpclient.Header, http.client.core.message.HttpHeader {
}
