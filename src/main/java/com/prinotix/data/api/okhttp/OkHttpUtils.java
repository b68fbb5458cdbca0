/*
 * Implements AndroidHttpRequest on one shared OkHttpClient with 10 s connect and 20 s read and
 * write timeouts and a logging interceptor. Every call is synchronous: it builds a request, adds
 * headers, runs execute() on the calling thread and returns the whole body as a String. The status
 * code is not inspected, so the body of a 4xx or 5xx response comes back like any other. A GET
 * without explicit headers takes its headers from DataAccessDao keyed by URL, and each POST takes
 * them from DataAccessDao keyed by the same pairs it sends. The Map overloads only convert to
 * NameValuePair lists and delegate.
 */
package com.prinotix.data.api.okhttp;

import android.util.Log;

import com.renrevex.a.FileParts;
import com.prinotix.data.dao.DataAccessDao;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class OkHttpUtils implements AndroidHttpRequest{
    private static final String TAG = "OkHttpUtils";
    /**
     * Built once and shared by every call, so OkHttp's connection pool is reused across requests.
     */
    private OkHttpClient mOkHttpClient=null;

    /**
     * Private, so getInstance is the only way to obtain an instance.
     */
    private OkHttpUtils() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.readTimeout(20, TimeUnit.SECONDS);
        //设置连接超时时间
        builder.connectTimeout(10, TimeUnit.SECONDS);
        //设置写入超时时间
        builder.writeTimeout(20, TimeUnit.SECONDS);
        //设置拦截器
        builder.addInterceptor(new LogInterceptor());
        // Settings must all be applied before build(); later builder changes would not reach this
        // client.
        mOkHttpClient = builder.build();
    }

    /**
     * The JVM initializes this holder on the first getInstance call, exactly once even under
     * concurrent calls, which makes the singleton lazy without locking.
     */
    private static class InstanceHolder{
        public final static OkHttpUtils INSTANCE=new OkHttpUtils();
    }
    public static OkHttpUtils getInstance(){
        return InstanceHolder.INSTANCE;
    }

    @Override
    public String httpGet(String url, Map<String, String> headers) throws Exception {
        Request.Builder builder = new Request.Builder();
        addHeader(builder, headers);
        Request request = builder
                .url(url)
                .build();
        Call call = mOkHttpClient.newCall(request);
        // Blocks the calling thread until a response arrives or a timeout fires, so on Android
        // this must run off the main thread.
        Response response = call.execute();
        return response.body().string();
    }

    @Override
    public String httpGet(String url) throws Exception {
        Request.Builder builder = new Request.Builder();
        // Headers are looked up by the URL string before the URL is set on the builder.
        addHeader(url,builder);
        Request request = builder
                .url(url)
                .build();
        Call call = mOkHttpClient.newCall(request);
        Response response = call.execute();
        return response.body().string();
    }
    /**
     * The three addHeader overloads differ only in argument order: (builder, map) uses the map
     * given, while (url, builder) and (list, builder) ask DataAccessDao, whose returned map must
     * be non-null.
     */
    private void addHeader(Request.Builder builder,Map<String,String> headers){
        for(Map.Entry<String,String> item:headers.entrySet()){
            builder.addHeader(item.getKey(),item.getValue());
        }
    }
    private void addHeader(String url,Request.Builder builder){
        Map<String,String> headers= DataAccessDao.getInstance().getHttpGetHeader(url);
        for(Map.Entry<String, String> item:headers.entrySet()){
            builder.addHeader(item.getKey(), item.getValue());
        }
    }
    private void addHeader(List<NameValuePair> nameValuePairs,Request.Builder builder){
        Map<String, String> headers = DataAccessDao.getInstance().getHttpGetHeader(nameValuePairs);
        for(Map.Entry<String, String> item:headers.entrySet()){
            builder.addHeader(item.getKey(), item.getValue());
        }
    }
    @Override
    public String httpPostForm(String url, List<NameValuePair> nameValuePairs) throws Exception {
        FormBody.Builder builder = new FormBody.Builder();
        for (NameValuePair pair:nameValuePairs){
            builder.add(pair.getName(), pair.getValue());
        }
        Request.Builder requestBuilder = new Request.Builder();
        // Headers are derived from the same pairs that form the body, so they always describe
        // exactly what is sent.
        addHeader(nameValuePairs,requestBuilder);
        Request request = requestBuilder.url(url)
                .post(builder.build())
                .build();

        Call call = mOkHttpClient.newCall(request);
        Response response = call.execute();
        return response.body().string();
    }

    @Override
    public String httpPostForm(String url, Map<String, String> params) throws Exception {
        // Pairs follow the map's iteration order, which is then the field order in the form body.
        List<NameValuePair> nameValuePairs=new ArrayList<>();
        for(Map.Entry<String, String> item:params.entrySet()){
            nameValuePairs.add(new BasicNameValuePair(item.getKey(),item.getValue()));
        }
        return httpPostForm(url,nameValuePairs);
    }

    @Override
    public String httpPostMutiPart(String url, List<NameValuePair> fileParams, List<NameValuePair> textParams) throws Exception {
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        // Collects text pairs first, then one pair per file, e.g. text [a=1] and file [img=path]
        // give [a=1, img=FileParts.fileName(path)].
        List<NameValuePair> headParams=new ArrayList<>();
        // Either list may be null and is then skipped, but the Map overload below throws on a null
        // map at entrySet().
        if(textParams!=null){
            for (NameValuePair pair : textParams) {
                builder.addFormDataPart(pair.getName(), pair.getValue());
            }
            headParams.addAll(textParams);
        }
        if (fileParams != null) {
            for (NameValuePair pair : fileParams) {
                // In this overload fileParams carry file paths and become file parts, while
                // textParams become plain text fields. Each file is read when the request is
                // written, so a missing path fails inside execute().
                builder.addFormDataPart(pair.getName(), FileParts.fileName(pair.getValue()), RequestBody.create(MediaType.parse(FileParts.mimeType(pair.getValue())), new File(pair.getValue())));
                // Header pairs mirror the body, but file entries carry the file name of the path rather than
                // the path itself.
                headParams.add(new BasicNameValuePair(pair.getName(),FileParts.fileName(pair.getValue())));
            }
        }

        Request.Builder requestBuilder = new Request.Builder();
        addHeader(headParams,requestBuilder);
        Request request = requestBuilder.url(url)
                .post(builder.build())
                .build();

        Call call = mOkHttpClient.newCall(request);
        Response response = call.execute();
        return response.body().string();
    }

    @Override
    public String httpPostMutiPart(String url, Map<String, String> fileParams, Map<String, String> textParams) throws Exception {
        List<NameValuePair> fileParamList=new ArrayList<>();
        List<NameValuePair> textParamList=new ArrayList<>();
        for(Map.Entry<String, String> item:fileParams.entrySet()){
            fileParamList.add(new BasicNameValuePair(item.getKey(), item.getValue()));
        }
        for(Map.Entry<String, String> item:textParams.entrySet()){
            textParamList.add(new BasicNameValuePair(item.getKey(), item.getValue()));
        }
        return httpPostMutiPart(url,fileParamList,textParamList);
    }

    /**
     * Registered with addInterceptor, so it runs once per call and logs the final response after
     * any redirects.
     */
    private class LogInterceptor implements Interceptor {
        @Override
        public Response intercept(Chain chain) throws IOException {
            /**这个chain里面包含了request和response，所以你要什么都可以从这里拿*/
            Request request = chain.request();
            StringBuffer stringBuffer = new StringBuffer();
            long t1 = System.nanoTime();//请求发起的时间
            Response response = chain.proceed(chain.request());
            long t2 = System.nanoTime();//收到响应的时间

            ResponseBody responseBody = response.body();
            //这里不能直接使用response.body().string()的方式输出日志
            //因为response.body().string()之后，response中的流会被关闭，程序会报错，我们需要创建出一
            //个新的response给应用层处理
            MediaType mediaType = responseBody.contentType();
            // Reads the whole body into memory for every response, so large responses are fully
            // buffered here before the caller sees them.
            String content = responseBody.string();
            // Logs the full request, its headers and the response body at debug level.
            Log.d(TAG, stringBuffer.append("======== request: "+request.toString()+"\r\n")
                    .append(" ======== headers: "+request.headers().toString()+"\r\n")
                    .append("---------- response body:"+content)
                    .toString());
            // mediaType may be null when the server sends no Content-Type; create accepts that and
            // the caller still gets a readable body.
            responseBody = ResponseBody.create(mediaType, content);
            return response.newBuilder().body(responseBody).build();
        }
    }
}
