// Stand-in for the HTTP client's Header type; used only as an array element type.
package cz.msebera.android.httpclient;

public interface Header {
}
