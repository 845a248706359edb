/*
 * Collects the fields of a multipart upload: file entries in the order they were added, and text
 * fields keyed by name. Each collection is created only on its first add. Until then its getter
 * returns null, so callers must check for null. The getters hand out the live collections, not
 * copies.
 */
package org.velreren.net.multipart;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MultipartParams {
    List<FileInfo> files = null;
    Map<String, String> texts = null;

    public void addFile(String fileKey, String fileName, File file) {
        if (files == null) {
            files = new ArrayList<>();
        }
        files.add(new FileInfo(fileKey, fileName, file));
    }

    public List<FileInfo> getFiles() {
        return files;
    }


    public void addText(String key, String value) {
        if (texts == null) {
            texts = new HashMap<>();
        }
        // A repeated key replaces the earlier value, so each text field name appears once.
        texts.put(key, value);
    }

    public Map<String, String> getTexts() {
        return texts;
    }

    public static class FileInfo {
        String formName;
        String fileName;
        File file;
        byte[] bytes;

        public FileInfo(String fileKey, String fileName, File file) {
            formName = fileKey;
            this.fileName = fileName;
            this.file = file;
            bytes = null;
        }
    }
}
