/*
 * Turns a MultipartParams into an OkHttp multipart/form-data body. The Builder gathers files and
 * texts into one params object, and build() passes it to the constructor. toRequestBody() then
 * adds one part for each file entry, followed by one part for each text field.
 */
package org.velreren.net.multipart;

import java.io.File;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.velreren.net.body.BaseBody;

/**
 * {@link MultipartParams}
 */
public class MultipartRequest extends BaseBody<MultipartParams> {

    public MultipartRequest(Builder builder) {
        body = builder.params;
        charset = "";
        // File parts are tagged with the media type from getContentType(); text parts carry no
        // media type of their own.
        contentTypePrefix = "application/octet-stream";
    }

    @Override
    public RequestBody toRequestBody() {
        MultipartBody.Builder multipartBuilder = new MultipartBody.Builder();
        multipartBuilder.setType(MultipartBody.FORM);
        List<MultipartParams.FileInfo> fileList = body.getFiles();
        // A null check is needed because getFiles() returns null when no file was ever added.
        if (fileList != null && fileList.size() > 0) {
            for (MultipartParams.FileInfo fileInfo : fileList) {
                // A File takes precedence over bytes. An entry with neither is skipped without
                // error.
                if (fileInfo.file != null) {
                    multipartBuilder.addFormDataPart(fileInfo.formName, fileInfo.fileName, RequestBody.create(MediaType.parse(getContentType()), fileInfo.file));
                } else if (fileInfo.bytes != null) {
                    multipartBuilder.addFormDataPart(fileInfo.formName, fileInfo.fileName, RequestBody.create(MediaType.parse(getContentType()), fileInfo.bytes));
                }
            }
        }

        Map<String, String> textMap = body.getTexts();
        if (textMap != null && textMap.size() > 0) {
            // The texts map is a HashMap, so text parts are not guaranteed to follow insertion
            // order.
            for (String key : textMap.keySet()) {
                multipartBuilder.addFormDataPart(key, textMap.get(key));
            }
        }

        return multipartBuilder.build();
    }

    public static class Builder {
        private MultipartParams params;

        public Builder() {
            params = new MultipartParams();
        }

        public Builder addFile(String formName, String fileName, File file) {
            params.addFile(formName, fileName, file);
            return this;
        }

        public Builder addText(String key, String value) {
            params.addText(key, value);
            return this;
        }

        public MultipartRequest build(){
            return new MultipartRequest(this);
        }
    }
}
