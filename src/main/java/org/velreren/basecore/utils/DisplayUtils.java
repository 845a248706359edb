package org.velreren.basecore.utils;

import org.velreren.basecore.uiutils.UiDensityUtils;

/**
 * basecore.utils' name for {@link UiDensityUtils}.
 */
public class DisplayUtils extends UiDensityUtils {
}
