/*
 * Gets the loaded region list on success, or a bare error signal with no details.
 */
package com.iqiyi.passportsdk.register;

import com.iqiyi.passportsdk.bean.Region;

import java.util.List;

public interface RegionListCallback {
    void onRegionsLoaded(List<Region> regions); // 区号数据加载成功
    void onError(); // 区号数据加载失败
}
