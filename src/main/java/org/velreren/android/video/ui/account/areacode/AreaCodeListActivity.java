/*
 * Shows the list of regions and their dialling codes that the user picks from. It first builds a
 * fixed list of common regions from a string resource and the two static arrays. It then fetches
 * the full list through RegisterManager. When that list arrives, it converts each name to
 * upper-case pinyin, sorts the list and joins it after the common regions in regionList. The
 * adapter, SectionDecoration and IndexBar all hold that same list, so its positions mean the same
 * in all three. Tapping the error layout fetches again.
 */
package org.velreren.android.video.ui.account.areacode;

import com.iqiyi.passportsdk.utils.StringUtils;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.iqiyi.passportsdk.bean.Region;
import com.iqiyi.passportsdk.register.RegionListCallback;
import com.iqiyi.passportsdk.register.RegisterManager;
import com.iqiyi.passportsdk.utils.PassportUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.TreeSet;

import org.velreren.android.video.ui.account.AccountRes;
import org.velreren.android.video.ui.account.base.AccountBaseActivity;
import org.velreren.android.video.ui.account.view.ThemeHelper;
import org.velreren.basecore.uiutils.StatusBarHelper;

/**
 * 区号选择页
 */
public class AreaCodeListActivity extends AccountBaseActivity implements View.OnClickListener{

    /**
     * The style comes from an int extra under this key in the launch intent. A value of 1 picks
     * the lite layout and the status bar helper; a missing extra reads as 0 and gets the register
     * layout.
     */
    public final static String KEY_STYLE = "KEY_STYLE";
    public final static int STYLE_LITE = 1;

    /**
     * AREA_CODES and REGION_PINYINS run parallel by index with the psdk_phone_register_region_name
     * string array, so entry i of all three describes one region. That resource array must not
     * have more than these ten entries, because loadRegionNames indexes both arrays by its index.
     */
    public final static String[] AREA_CODES = { "86", "886", "852", "853", "81", "82", "1", "44", "61", "1" };

    public final static String[] REGION_PINYINS =
            { "zhongguodalu", "taiwan", "xianggang", "aomen", "riben", "hanguo", "meiguo", "yingguo", "aodaliya", "jianada" };

    private RecyclerView recyclerView;
    private LinearLayoutManager linearLayoutManager;
    private TextView sideBarHint;
    private IndexBar indexBar;
    private SectionDecoration sectionDecoration;
    private RelativeLayout errorLayout;//error layout
    private ImageView titleBackLayout;

    private RegionAdapter adapter;
    private RelativeLayout notNetworkLayout;//not network layout

    /**
     * Holds the common regions first and then the sorted fetched regions. Header positions and
     * index-bar positions all refer to positions in this list.
     */
    private List<Region> regionList;
    private List<Region> commonRegions;// 常用区号
    private PinyinHelper regionHelper;

    // 所有索引
    private TreeSet<String> indexLetters;
    /**
     * Holds the very list the fetch callback delivered. It is sorted in place, and its "86" entry
     * is removed from it.
     */
    private List<Region> regions;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (PassportUtils.getIntExtra(getIntent(), KEY_STYLE, 0) == STYLE_LITE){
            StatusBarHelper.with(this).init();
            setContentView(AccountRes.Layout.psdk_lite_areacode);
            RelativeLayout rl_content = (RelativeLayout) findViewById(AccountRes.Id.rl_lite_areacode);
            ViewGroup.LayoutParams layoutParams = rl_content.getLayoutParams();
            int wid = getResources().getDisplayMetrics().widthPixels;
            int hei = getResources().getDisplayMetrics().heightPixels;
            // The lite content takes the screen height left below a 16:9 area the width of the
            // screen. For example, on a 1080x1920 screen 1080*9/16 truncates to 607, so the height
            // is 1313.
            layoutParams.height = hei - wid * 9 / 16;
            rl_content.setLayoutParams(layoutParams);
        } else {
            setContentView(AccountRes.Layout.psdk_overseas_register);
        }
        // closeToHome must run first, because it finds the views and creates the lists and the
        // helper that loadRegionNames and exitToLogin use.
        closeToHome();
        loadRegionNames();
        exitToLogin();
        ThemeHelper.applyThemeToActivity(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (PassportUtils.getIntExtra(getIntent(), KEY_STYLE, 0) == STYLE_LITE){
            StatusBarHelper.with(this).destroy();
        }
    }

    private void exitToLogin() {
        // With no network info, only the no-network layout is shown and no fetch starts.
        if (PassportUtils.getNetworkInfo(this) == null) {
            recyclerView.setVisibility(View.GONE);
            errorLayout.setVisibility(View.GONE);
            notNetworkLayout.setVisibility(View.VISIBLE);
        } else {
            showLoading(getString(AccountRes.String.psdk_loading_wait));
            RegionListCallback areaCodeCallback = new RegionListCallback() {
                @Override
                public void onRegionsLoaded(List<Region> regionList) {
                    if(regionList == null || regionList.size() < 1){
                        showErrorState();
                    } else {
                        regions = regionList;
                        showRegionList();
                    }
                }

                @Override
                public void onError() {
                    showErrorState();
                }
            };
            RegisterManager.getInstance().fetchRegions(areaCodeCallback);
        }
    }

    private void closeToHome() {
        recyclerView = (RecyclerView) findViewById(AccountRes.Id.rv);
        linearLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(linearLayoutManager);

        sideBarHint = (TextView) findViewById(AccountRes.Id.tvSideBarHint);
        indexBar = (IndexBar) findViewById(AccountRes.Id.indexBar);//初始化indexbar
        indexBar.setLiteStyle(true).setPressedHintView(sideBarHint).setLayoutManager(linearLayoutManager);

        errorLayout = (RelativeLayout) findViewById(AccountRes.Id.phone_overseas_register_error_layout);
        titleBackLayout = (ImageView) findViewById(AccountRes.Id.title_back_layout);
        notNetworkLayout = (RelativeLayout) findViewById(AccountRes.Id.phone_overseas_register_not_network_layout);
        titleBackLayout.setOnClickListener(this);
        errorLayout.setOnClickListener(this);

        // These lists are created once per activity, and showRegionList appends to regionList each
        // time it runs.
        regionList = new ArrayList<>();
        commonRegions = new ArrayList<>();
        indexLetters = new TreeSet<>();

        adapter = new RegionAdapter(this);
        regionHelper = PinyinHelper.getInstance();
    }

    private void loadRegionNames() {
        String[] regionName = getResources().getStringArray(AccountRes.Array.psdk_phone_register_region_name);
        for (int i = 0; i < regionName.length; i++) {
            // The pinyin is upper-cased with the default locale so that its first letter compares
            // equal to the upper-cased pinyin of fetched regions.
            Region region = new Region(regionName[i], AREA_CODES[i], REGION_PINYINS[i].toUpperCase(Locale.getDefault()));
            if (!StringUtils.isEmpty(region.pinyin)) {
                String sortString = region.pinyin.substring(0, 1);
                // The TreeSet keeps the letters sorted and unique. For example, "aomen" and
                // "aodaliya" add only one A.
                indexLetters.add(sortString);
            }
            commonRegions.add(region);
        }
    }

    private void showRegionList() {
        recyclerView.setVisibility(View.VISIBLE);
        errorLayout.setVisibility(View.GONE);
        notNetworkLayout.setVisibility(View.GONE);

        for (Region region : regions) {
            // Each fetched pinyin is replaced by the upper-cased result of getPinyin for the name.
            // substring(0, 1) needs that result to be non-empty.
            region.pinyin = regionHelper.getPinyin(region.regionName).toUpperCase(Locale.getDefault());
            String sortString = region.pinyin.substring(0, 1);
            indexLetters.add(sortString);
        }

        dismissLoading();
        // This must run before regionList is filled, because it can replace the contents of
        // commonRegions and clear indexLetters.
        extractCommonRegion();

        regionList.addAll(commonRegions);
        //根据a-z进行排序源数据
        Collections.sort(regions, new Comparator<Region>() {
            public int compare(Region lhs, Region rhs) {
                return lhs.pinyin.compareTo(rhs.pinyin);
            }
        });
        regionList.addAll(regions);

        // The decoration and the index bar get the same list objects, so any position at or after
        // commonRegions.size() is a sorted fetched row.
        sectionDecoration = new SectionDecoration(this, regionList, commonRegions, AccountRes.Drawable.psdk_divide);
        recyclerView.addItemDecoration(sectionDecoration);
        recyclerView.setAdapter(adapter);
        adapter.setRegions(regionList);

        // The letters are copied into a new list in the TreeSet's sorted order.
        indexBar.setData(regionList,commonRegions,new ArrayList<>(indexLetters));
        indexBar.invalidate();
    }

    private void extractCommonRegion() {
        // Only the first region with code "86" is taken.
        Region r86 = null;
        for (Region r : regions) {
            if ("86".equals(r.regionCode)) {
                r86 = r;
                break;
            }
        }
        // When no region matched, r86 is still null here.
        regions.remove(r86);
        // If fewer than 16 fetched regions remain, the common list becomes just the "86" region,
        // or stays empty if none matched, and all index letters are dropped. For example, 10
        // fetched regions including 86 leave 9, so commonRegions becomes [86].
        if (regions.size() < 16) {
            commonRegions.clear();
            indexLetters.clear();
            if (null != r86) {
                commonRegions.add(r86);
            }
        }
    }

    /**
     * Each view is checked for null before it is changed.
     */
    private void showErrorState() {
        dismissLoading();
        if (errorLayout != null) {
            errorLayout.setVisibility(View.VISIBLE);
        }
        if (recyclerView != null) {
            recyclerView.setVisibility(View.GONE);
        }
        if (notNetworkLayout != null) {
            notNetworkLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == AccountRes.Id.title_back_layout) {
            this.finish();

        } else if (i == AccountRes.Id.phone_overseas_register_error_layout) {
            // Tapping the error layout runs the network check and the fetch again.
            exitToLogin();
        }
    }

    @Override
    public void finish() {
        // Every finish, including the one RegionAdapter calls after a pick, goes through
        // finishWithAnimation with both arguments 0.
        super.finishWithAnimation(0, 0);
    }

}
