package org.velreren.basecore.utils;

import org.velreren.basecore.uiutils.UiDensityUtils;

/**
 * @deprecated Use {@link UiDensityUtils} instead.
 */
@Deprecated
public class DeprecatedUiUtils extends UiDensityUtils {
}
