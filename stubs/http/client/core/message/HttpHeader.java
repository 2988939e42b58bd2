// Stand-in for the HTTP client's Header type (renamed spelling); used only as an array element type.
package http.client.core.message;

public interface HttpHeader {
}
