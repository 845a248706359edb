/*
 * Binds each Region of the list given to setRegions to a row showing its name and "+" followed by
 * its code. Tapping a row puts that Region under the "region" extra of the host activity's own
 * intent, sets RESULT_OK with it and finishes the activity.
 */
package org.velreren.android.video.ui.account.areacode;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.iqiyi.passportsdk.bean.Region;

import java.util.List;

import org.velreren.android.video.ui.account.AccountRes;

/**
 * 海外国籍选择页
 */

public class RegionAdapter extends RecyclerView.Adapter<RegionAdapter.RegionViewHolder> {

    public class RegionViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout contentLayout;
        TextView regionNameView;
        TextView areaCodeView;

        public RegionViewHolder(View itemView) {
            super(itemView);
            contentLayout = (RelativeLayout) itemView.findViewById(AccountRes.Id.content);
            regionNameView = (TextView) itemView.findViewById(AccountRes.Id.phone_register_region);
            areaCodeView = (TextView) itemView.findViewById(AccountRes.Id.phone_register_area_code);
        }
    }

    /**
     * This is null until setRegions is called, and getItemCount reports 0 until then.
     */
    private List<Region> regions;
    private Activity activity;

    public RegionAdapter(Activity mActivity) {
        this.activity = mActivity;
    }

    @Override
    public RegionViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new RegionViewHolder(LayoutInflater.from(activity).inflate(AccountRes.Layout.psdk_area_code, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(RegionViewHolder viewHolder, int i) {
        bindRegion(viewHolder, i);
    }

    public void setRegions(List<Region> mData) {
        this.regions = mData;
    }

    @Override
    public int getItemCount() {
        return regions == null ? 0 : regions.size();
    }

    private void bindRegion(RegionViewHolder viewHolder, int position) {
        final Region region = regions.get(position);
        viewHolder.regionNameView.setText(region.regionName);
        // A code of "852" is shown as "+852".
        viewHolder.areaCodeView.setText("+" + region.regionCode);

        viewHolder.contentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The result is the intent that started the activity, with the picked region
                // added, not a new intent.
                Intent intent = activity.getIntent();
                intent.putExtra("region", region);
                activity.setResult(Activity.RESULT_OK, intent);
                activity.finish();
            }
        });
    }
}
