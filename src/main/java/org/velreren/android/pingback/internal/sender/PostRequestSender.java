/*
 * Posts one or more pingbacks to a single host as a form field whose value is a URL-encoded JSON
 * array, with one object per pingback. send splits the list into batches so that each batch's
 * summed JSON byte size stays within half the configured body size limit, and it drops any
 * pingback that exceeds that size on its own. Each batch is a separate POST reported through
 * handleResponse, so one send can give several callbacks. An empty host, or a dropped pingback,
 * gives no callback. The host and the security flag come from the first pingback; RequestFactory
 * adds further pingbacks only when they share both.
 */
package org.velreren.android.pingback.internal.sender;

import com.velreren.net.adapter.HttpRequest;
import com.velreren.net.adapter.HttpResponse;
import com.velreren.net.adapter.PostBody;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.velreren.android.pingback.Pingback;
import org.velreren.android.pingback.config.PingbackConfiguration;
import org.velreren.android.pingback.context.ContextHolder;
import org.velreren.android.pingback.internal.log.PingbackLog;
import org.velreren.android.pingback.internal.util.UrlUtils;

class PostRequestSender extends AbstractSender {
    /**
     * Hides AbstractSender.TAG, so logs from this class use this tag.
     */
    private static final String TAG = "PingbackManager.PingbackRequestPost";
    private List<Pingback> pingbacks;

    private String url;
    private boolean autoAddNetSecurityParams;

    /**
     * The host and network-security flag are read once here and apply to every batch this sender
     * posts.
     */
    PostRequestSender(Pingback pingback) {
        this.url = pingback.getHost();
        autoAddNetSecurityParams = pingback.getAddNetSecurityParams();
        this.pingbacks = new LinkedList<>();
        pingbacks.add(pingback);
    }

    public void addPingback(Pingback pingback) {
        pingbacks.add(pingback);
    }

    /**
     * Params go in first, then query params, so on a repeated key JSONObject.put leaves the query
     * param's value.
     */
    private JSONObject buildJsonBody(Pingback pingback) {
        JSONObject jsonObject = new JSONObject();
        putParams(jsonObject, pingback.getParams());
        putParams(jsonObject, pingback.getQueryParams());
        return jsonObject;
    }

    private void putParams(JSONObject jsonObject, Map<String, String> params) {
        if (params != null && !params.isEmpty()) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                try {
                    // An entry that put rejects is logged and skipped, and the other entries are
                    // kept.
                    jsonObject.put(entry.getKey(), entry.getValue());
                } catch (JSONException e) {
                    PingbackLog.errorThrowable(TAG, e);
                }
            }
        }
    }

    /**
     * The budget counts only the JSON objects: brackets, commas and the growth from URL encoding
     * are not included, e.g. a limit of 8192 allows 4096 bytes of JSON per batch.
     */
    private int getMaxBodySize() {
        return PingbackConfiguration.getBodySizeLimit(ContextHolder.getContext()) / 2;
    }

    @Override
    void send(SendCallback callback) {
        if (UrlUtils.isEmpty(url)) {
            return;
        }

        boolean autoAddNetSecurityParams = this.autoAddNetSecurityParams;

        int limitSize = getMaxBodySize();
        int currentSize = 0;
        List<Pingback> currentList = new LinkedList<>();

        StringBuilder builder = new StringBuilder("[");

        for (Pingback pingback : pingbacks) {
            pingback.applyCommonParams();
            JSONObject jsonObject = buildJsonBody(pingback);
            String json = jsonObject.toString();
            // Measured in bytes of the default charset, so non-ASCII text counts for more than its
            // char length.
            int len = json.getBytes().length;

            // Example with a budget of 100 and sizes 60, 50, 120, 30: the 120 is dropped, the 60
            // is posted alone when the 50 arrives, and 50 + 30 = 80 is posted at the end.
            if (len > limitSize) {
                PingbackLog.warn(TAG,
                        "Content too large to be posted, dropping...",
                        "(expected: ", limitSize,
                        ", actual: ", len, "), ", pingback);
                continue;
            }

            // 加入后超出上限时，先发送已累积的部分
            if (currentSize + len > limitSize) {
                // Reached only with at least one pingback batched, because a lone item has already
                // passed the size check, so the builder ends in a comma that becomes the closing
                // bracket, e.g. "[{..},{..}," becomes "[{..},{..}]".
                builder.deleteCharAt(builder.length() - 1).append("]");
                sendBatch(currentList, callback, builder.toString(), autoAddNetSecurityParams);

                builder = new StringBuilder("[");
                currentList = new LinkedList<>();
                currentSize = 0;
            }

            currentSize += len;
            currentList.add(pingback);
            builder.append(json).append(",");
        }

        // Posts the last partial batch; if every pingback was dropped, no POST is made.
        if (!currentList.isEmpty()) {
            builder.deleteCharAt(builder.length() - 1).append("]");
            sendBatch(currentList, callback, builder.toString(), autoAddNetSecurityParams);
        }
    }

    private void sendBatch(List<Pingback> pingbacks, SendCallback callback, String assembledParameter, boolean autoAddNetSecurityParams) {
        HttpRequest.Builder<Object> builder = new HttpRequest.Builder<>()
                .setUrl(url)
                .setMethod(HttpRequest.Method.POST)
                .setAutoAddCommonParams(false)
                .setAutoAddNetSecParams(autoAddNetSecurityParams)
                .setGenericType(Object.class);

        // The JSON is URL-encoded before going in this form body.
        String body;
        try {
            // Encoding keeps the JSON's quotes, braces and commas from breaking the form syntax of
            // msg=value.
            body = String.format("msg=%s", URLEncoder.encode(assembledParameter, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            PingbackLog.errorThrowable(TAG, e);
            return;
        }

        builder.setBody(new PostBody(
                body,
                "application/x-www-form-urlencoded",
                PostBody.BodyType.STRING_BODY));

        // Only this batch's pingbacks go to handleResponse, so each callback lists exactly what
        // this POST carried.
        HttpResponse<Object> response = builder.build().execute();
        handleResponse(pingbacks, response, callback);
    }
}
