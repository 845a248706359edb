/*
 * Feeds a RecyclerView with rows built from a list of title/description pairs, inflating one
 * shared row layout per holder and filling its two text views by position. A constructor flag
 * decides whether each row shows a timeline column; when it is shown, the row at position 0 hides
 * its upper connector line. The item count comes straight from the list, so the list must not be
 * null.
 */
package org.velreren.android.video.ui.account.login.logout;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.velreren.android.video.ui.account.AccountRes;

import java.util.List;

public class LogoutAdapter extends RecyclerView.Adapter<LogoutAdapter.LogoutViewHolder> {

    /**
     * Plain row data; either field may be null, which a TextView shows as empty text.
     */
    static class TimelineItem {
        String title;
        String description;
    }

    private Activity activity;
    private List<TimelineItem> items;

    private boolean showTimeLine;

    public LogoutAdapter(Activity activity, List<TimelineItem> timelineItems, boolean showTimeLine) {
        this.activity = activity;
        this.items = timelineItems;
        this.showTimeLine = showTimeLine;
    }

    @NonNull
    @Override
    public LogoutViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(activity).inflate(AccountRes.Layout.psdk_logout_item, parent, false);
        return new LogoutViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull LogoutViewHolder holder, int position) {
        // With the flag off, the whole timeline column is set to GONE, so it takes no space in the
        // row.
        if (!showTimeLine) {
            holder.timelineLayout.setVisibility(View.GONE);
        } else {
            // Only the first row hides the top line, so the timeline appears to start at that row.
            if (position == 0) {
                holder.topLineView.setVisibility(View.INVISIBLE);
            }
        }

        holder.titleView.setText(items.get(position).title);
        holder.descView.setText(items.get(position).description);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    class LogoutViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout timelineLayout;
        TextView topLineView;
        TextView titleView;
        TextView descView;

        /**
         * Looks up the four child views once per holder; the casts require the row layout to use
         * these view types for these ids.
         */
        public LogoutViewHolder(View itemView) {
            super(itemView);
            timelineLayout = (RelativeLayout) itemView.findViewById(AccountRes.Id.psdk_rl_timeline);
            topLineView = (TextView) itemView.findViewById(AccountRes.Id.psdk_tv_top_line);
            titleView = (TextView) itemView.findViewById(AccountRes.Id.psdk_tv_title);
            descView = (TextView) itemView.findViewById(AccountRes.Id.psdk_tv_des);
        }
    }

}
