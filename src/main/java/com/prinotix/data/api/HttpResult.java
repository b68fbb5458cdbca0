/*
 * Mutable holder for one request's outcome; its defaults mean failure, with id and errorCode -1
 * and an empty message.
 */
package com.prinotix.data.api;

import org.json.JSONObject;

public class HttpResult {
    public static final String RESULT_SUCCESS = "RESULT_SUCCESS";
    public boolean success = false;
    public int id = -1;
    public String message = "";
    public int errorCode = -1;
    public JSONObject jsonObject;
}
