// Stand-in for Apache HttpClient (org.apache.http) (outside SDK, not available here).
package org.apache.http;

public interface NameValuePair {
    String getName();

    String getValue();
}
