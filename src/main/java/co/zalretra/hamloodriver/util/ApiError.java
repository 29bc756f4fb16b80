/*
 * Volley error carrying the raw network response and a parsed ErrorResponseBean, both of which may
 * be null.
 */
package co.zalretra.hamloodriver.util;

import co.zalretra.hamloodriver.model.ErrorResponseBean;

import com.android.volley.NetworkResponse;
import com.android.volley.VolleyError;

public class ApiError extends VolleyError {

    public ErrorResponseBean errorResponse;

    public ApiError(NetworkResponse networkResponse, ErrorResponseBean errorResponse) {
        super(networkResponse);
        this.errorResponse = errorResponse;
    }
}
