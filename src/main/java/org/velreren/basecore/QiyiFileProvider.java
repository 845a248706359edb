/*
 * FileProvider whose attachInfo catches any exception thrown by the base setup and prints its
 * stack trace instead of rethrowing it.
 */
package org.velreren.basecore;

import android.content.Context;
import android.content.pm.ProviderInfo;
import android.support.v4.content.FileProvider;

import org.velreren.basecore.utils.ExceptionUtils;

/**
 * FileProvider that swallows exceptions thrown while attaching provider info.
 */
public class QiyiFileProvider extends FileProvider {
    @Override
    public void attachInfo(Context context, ProviderInfo info) {
        try {
            super.attachInfo(context, info);
        } catch (Exception e) {
            ExceptionUtils.printStackTrace(e);
        }
    }
}
