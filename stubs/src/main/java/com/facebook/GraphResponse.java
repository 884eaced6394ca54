// Stand-in for the Facebook SDK's GraphResponse: the error of a failed request, else null.
package com.facebook;

public class GraphResponse {
    public final String error;

    GraphResponse(String error) {
        this.error = error;
    }
}
