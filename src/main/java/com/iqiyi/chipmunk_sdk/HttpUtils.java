/*
 * Sends a JSON body by HTTP POST and returns the response body as one string, turning every
 * failure into HttpException. The URL is first rewritten by ServerOverride.apply. The exception
 * carries the HTTP status and status message when the server replied with a code above 299.
 * Otherwise the code is -1 and the message comes from the underlying throwable.
 */
package com.iqiyi.chipmunk_sdk;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

import org.velreren.net.ServerOverride;

public class HttpUtils {
    public static class HttpException extends Exception{
        int errorCode;
        String errorMessage;
        public HttpException(Throwable e, int errorCode, String errorMessage){
            super(e);
            this.errorCode = errorCode;
            this.errorMessage = errorMessage;
        }

        public int getErrorCode(){
            return errorCode;
        }

        public String getErrorMessage() {
            return errorMessage;
        }
    }
    public static String post(String urlString, String body) throws HttpException{
        HttpURLConnection conn = null;
        InputStream is = null;
        BufferedReader buffer = null;
        try {
            URL url = new URL(ServerOverride.apply(urlString));
            conn = (HttpURLConnection) url.openConnection();
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json");
            // Streams the body in 4096-byte chunks, so no Content-Length has to be known
            // beforehand.
            conn.setChunkedStreamingMode(4096);
            OutputStream os = conn.getOutputStream();
            BufferedWriter br = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
            br.write(body);
            br.flush();
            // Closing the writer ends the request body; getInputStream below then waits for the
            // reply and throws for error statuses.
            br.close();
            os.close();

            is = conn.getInputStream();
            String result;
            // No charset is given, so the reply is decoded with the platform default.
            buffer = new BufferedReader(new InputStreamReader(is));
            StringBuilder strBuilder = new StringBuilder();

            // readLine drops line terminators, so a reply of "{" newline "}" comes back as "{}".
            while ((result = buffer.readLine()) != null) {
                strBuilder.append(result);
            }
            return strBuilder.toString();
        }catch(Throwable errors){
            int code = -1;
            String errMsg = errors.getMessage();
            try {
                // A 404 reply, for instance, yields code 404 and the server's status text. If conn
                // is null because the URL was malformed, or the status cannot be read, that error
                // is ignored and the original one is reported.
                if (conn.getResponseCode() > 299) {
                    code = conn.getResponseCode();
                    errMsg = conn.getResponseMessage();
                }
            }catch (Throwable ignored){

            }

            // The original throwable is kept as the cause.
            throw new HttpException(errors,code,errMsg);
        }
        finally {
            // Runs after both success and failure; streams are closed quietly and the connection
            // is disconnected.
            if(buffer != null){
                try {
                    buffer.close();
                } catch (IOException ignored) {
                }
            }
            if(is != null){
                try {
                    is.close();
                } catch (IOException ignored) {
                }
            }
            if(conn != null){
                conn.disconnect();
            }
        }
    }
}
