/*
 * Builds a request with the stack's Request.Builder, attaches a converter that turns the body
 * bytes into a String, and sends it. The answer goes straight to the caller's ResponseCallback,
 * and any HttpException is wrapped first.
 */
package com.selnorio.micro.client.h5game.net;

import org.velreren.net.Request;
import org.velreren.net.callback.IHttpCallback;
import org.velreren.net.convert.ResponseConverter;
import org.velreren.net.exception.HttpException;
import org.velreren.net.toolbox.ConvertTool;

import java.util.HashMap;
import java.util.Map;

/**
 * Plain-text requests over the app's network stack (HttpManager, set up by MyApp). Any 2xx answer
 * is a success; the callback runs on the main thread.
 */
public class HttpHelper {

    /** Posts params as a url-encoded form. */
    public static void post(String url, HashMap<String, String> params, ResponseCallback<String> callback) {
        // HashMap iteration has no fixed order, so the form fields are added in no particular
        // order; a null params map throws here before anything is sent.
        Request.Builder<String> builder = new Request.Builder<String>().url(url).method(Request.Method.POST);
        for (Map.Entry<String, String> entry : params.entrySet()) {
            builder.addParam(entry.getKey(), entry.getValue());
        }
        send(builder, callback);
    }

    public static void get(String url, ResponseCallback<String> callback) {
        send(new Request.Builder<String>().url(url).method(Request.Method.GET), callback);
    }

    private static void send(Request.Builder<String> builder, final ResponseCallback<String> callback) {
        builder.parser(new ResponseConverter<String>() {
            @Override
            public String convert(byte[] data, String charsetName) {
                // The body is decoded with the charset name the stack reports for the response.
                return ConvertTool.convertToString(data, charsetName);
            }

            @Override
            public boolean isSuccessData(String data) {
                // Every decoded body counts as usable, so only failures the network stack itself
                // raises as HttpException reach onError.
                return true;
            }
        }).build(String.class).sendRequest(new IHttpCallback<String>() {
            @Override
            public void onResponse(String response) {
                callback.onSuccess(response);
            }

            @Override
            public void onErrorResponse(HttpException e) {
                // The wrapper takes its message from the HttpException, so onError callers read
                // the stack's own reason through getMessage.
                callback.onError(new ExceptionHandle.ResponseThrowable(e));
            }
        });
    }
}
