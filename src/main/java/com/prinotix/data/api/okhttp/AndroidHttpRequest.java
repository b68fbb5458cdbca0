/*
 * Abstracts blocking HTTP calls that return the response body as a String; each form and multipart
 * call comes in a NameValuePair-list form and a Map form, and any failure is thrown as an
 * Exception.
 */
package com.prinotix.data.api.okhttp;

import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;

public interface AndroidHttpRequest {
    public String httpGet(String url) throws Exception;
    public String httpGet(String url,Map<String, String> headers) throws Exception;
    public String httpPostForm(String url, List<NameValuePair> nameValuePairs) throws Exception ;
    public String httpPostForm(String url, Map<String, String> params) throws Exception ;
    public String httpPostMutiPart(String url, List<NameValuePair> fileParams, List<NameValuePair> textParams) throws Exception;
    public String httpPostMutiPart(String url, Map<String,String> fileParams,Map<String,String> textParams) throws Exception;
}
