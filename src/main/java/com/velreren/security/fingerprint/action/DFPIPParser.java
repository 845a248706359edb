/*
 * Response converter that decodes the raw response bytes into a string in the given charset and
 * accepts every decoded result as success data.
 */
package com.velreren.security.fingerprint.action;

import org.velreren.net.convert.ResponseConverter;
import org.velreren.net.toolbox.ConvertTool;

public class DFPIPParser implements ResponseConverter<String> {

    @Override
    public String convert(byte[] data, String charsetName) throws Exception {
        return ConvertTool.convertToString(data,charsetName);
    }

    @Override
    public boolean isSuccessData(String data) {
        return true;
    }
}
