/*
 * Holds a server reply; Gson maps the JSON "success" and "message" fields onto these
 * package-visible fields.
 */
package com.ixletra.virtualblackboardteacher;

import com.google.gson.annotations.SerializedName;

public class ServerResponse {
    @SerializedName("success")
    boolean success;

    @SerializedName("message")
    String message;

    boolean getSuccess() {
        return success;
    }

    String getMessage() {
        return message;
    }
}
