/*
 * Binds a list of line groups to rows that show a flag image from assets, the group name, a
 * selection radio, an optional unlock label and a latency readout. beginPing works through the
 * groups from a start index and pings each group's child hosts on background threads. Each result
 * is stored in the group entry as complete, state and delay, and a row refresh is posted to the UI
 * thread. convert reads those same fields, so a row shows a spinner until its group is marked
 * complete. setActivity must be called before rows bind or pinging starts, because Glide,
 * resources and runOnUiThread all go through that activity.
 */
package com.ralvidor.forever.free.vpn.adapter;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Color;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ralvidor.forever.free.vpn.R;
import com.ralvidor.forever.free.vpn.base.Constant;
import com.ralvidor.forever.free.vpn.bean.BeanChildLine;
import com.ralvidor.forever.free.vpn.bean.BeanParentLine;
import com.ralvidor.forever.free.vpn.bean.BeanPing;
import com.ralvidor.forever.free.vpn.util.LanguageUtil;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.atomic.AtomicInteger;

public class LineAdapter2 extends BaseAdapter<BeanParentLine> {

    /**
     * Context for Glide loads, colour lookups and posting refreshes to the UI thread; nothing in
     * this class sets it except setActivity.
     */
    private Activity activity;
    /**
     * Receives the bound group when its row is tapped.
     */
    private OnItemClickListener<BeanParentLine> itemClickListener;

    public LineAdapter2(List<BeanParentLine> profiles) {
        super(R.layout.item_linelayout, profiles);
    }

    /**
     * Replaces the list reference and redraws every row. Ping results live in the entries
     * themselves, so new entries show a spinner until a ping marks them complete.
     */
    public void setData(List<BeanParentLine> profiles){
        this.data = profiles;
        notifyDataSetChanged();
    }

    @Override
    protected void convert(BaseHolder holder, BeanParentLine data, int position) {
        RelativeLayout fl = (RelativeLayout) holder.getView(R.id.fl);
        ImageView ivSelect = (ImageView) holder.getView(R.id.iv_select);
        ImageView ivNet = (ImageView) holder.getView(R.id.iv_net);
        ImageView iv1 = (ImageView) holder.getView(R.id.iv1);
        TextView tv1 = (TextView) holder.getView(R.id.tv1);
        TextView tvLineStatus = (TextView) holder.getView(R.id.tv_line_status);
        TextView tv2 = (TextView) holder.getView(R.id.tv2);
        ImageView iv2 = (ImageView) holder.getView(R.id.iv2);

        Glide.with(activity)
                .load("file:///android_asset/guoqi/" + data.getIcon() + ".png")
                .into(iv2);
        // Unlock status is taken from the first child line only; a group with no child lines
        // counts as not unlockable and hides both the label and iv1.
        boolean isVip = !data.getLineArr().isEmpty() && data.getLineArr().get(0).isVip();
        if (isVip) {
            tvLineStatus.setVisibility(View.VISIBLE);
            // When unlock is 2, the label shows the group score followed by two localized strings
            // and iv1 is shown. Any other value shows a localized prefix plus the unlock time, and
            // iv1 is hidden.
            tvLineStatus.setText((data.getLineArr().get(0).getUnlock() == 2 ? data.getLineArr().get(0).getLine_group_score() + LanguageUtil.getString("a6") + LanguageUtil.getString("a27") : LanguageUtil.getString("a26") + data.getLineArr().get(0).getUnlock_time()));
            tvLineStatus.setTextColor(data.getLineArr().get(0).getUnlock() == 2 ? activity.getResources().getColor(R.color.color_unlock) : activity.getResources().getColor(R.color.color_unlock1));
            iv1.setVisibility(data.getLineArr().get(0).getUnlock() == 2 ? View.VISIBLE : View.INVISIBLE);
        } else {
            iv1.setVisibility(View.INVISIBLE);
            tvLineStatus.setVisibility(View.INVISIBLE);
        }

        try {
            // The row is marked selected when its name equals the globally selected group's name.
            // If Constant.selectLine is null the call throws, and the catch shows the unselected
            // radio.
            if (Constant.selectLine.getArrName() != null && Constant.selectLine.getArrName().equals(data.getArrName())) {
                Glide.with(activity).load(R.mipmap.radio_yes).into(ivSelect);
            } else {
                Glide.with(activity).load(R.mipmap.radio_no).into(ivSelect);
            }
        } catch (Exception e) {
            Glide.with(activity).load(R.mipmap.radio_no).into(ivSelect);
        }

        tv1.setText(data.getArrName());

        // The spinner starts on every bind and is cleared below only once the group has a result,
        // so pending rows keep spinning.
        Animation operatingAnim = AnimationUtils.loadAnimation(context, R.anim.loading_anim);
        operatingAnim.setInterpolator(new LinearInterpolator());
        ivNet.startAnimation(operatingAnim);

        // A complete group in state 1 shows its delay, and one in state 2 shows the fixed
        // unavailable text in grey. A group that is not complete hides the delay text and shows
        // the spinner.
        if (data.isComplete()) {
            if (data.getState() == 1) {
                ivNet.clearAnimation();
                ivNet.setVisibility(View.GONE);
                tv2.setVisibility(View.VISIBLE);
                tv2.setText(data.getDelay() + " ms");
                // Colour bands for the delay: 320 ms is orange-red, 250 ms is orange and 150 ms is
                // green.
                if (data.getDelay() >= 300) {
                    tv2.setTextColor(Color.parseColor("#FF4500"));
                } else if (data.getDelay() >= 200) {
                    tv2.setTextColor(Color.parseColor("#FFA500"));
                } else {
                    tv2.setTextColor(Color.parseColor("#00FF00"));
                }
                // The name colour is set back to dark here because the state 2 branch greys it and
                // the same row view can be bound again.
                tv1.setTextColor(Color.parseColor("#222222"));
            } else if (data.getState() == 2) {
                ivNet.clearAnimation();
                ivNet.setVisibility(View.GONE);
                tv2.setVisibility(View.VISIBLE);
                tv2.setText("线路组不可用");
                tv2.setTextColor(Color.parseColor("#cccccc"));
                tv1.setTextColor(Color.parseColor("#cccccc"));
            }
        } else {
            tv2.setVisibility(View.GONE);
            ivNet.setVisibility(View.VISIBLE);
        }
        // The lambda captures the group bound at this moment, so a tap reports that entry even if
        // the list is replaced later.
        fl.setOnClickListener(v -> {
            itemClickListener.onItemClick(data);
        });
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public void setItemClickListener(OnItemClickListener<BeanParentLine> itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * Reaching the end of the list stops the chain. A group that is already complete also returns
     * here without moving on to the next index.
     */
    public void beginPing(int position) {
        if(position == data.size()){
            return;
        }
        List<BeanChildLine> tempList = data.get(position).getLineArr();
        if(data.get(position).isComplete()){
            return;
        }

        List<BeanPing> beanPings = new ArrayList<>();
        // A group with no child lines gets a made-up delay in the range 200 to 279 ms, so the row
        // still shows a number. The chain then moves on to the next group.
        if(tempList.size() <= 0){
            BeanParentLine tempData = data.get(position);
            tempData.setComplete(true);
            tempData.setState(1);
            Random random = new Random();
            tempData.setDelay(random.nextInt(80) + 200);
            activity.runOnUiThread(() -> {
                notifyItemChanged(position);
            });
            beginPing(position + 1);
            return;
        }

        // Counts the child hosts that fail to resolve; the group is marked unavailable only when
        // this count reaches the number of child lines.
        AtomicInteger unresolved = new AtomicInteger();
        for(int i = 0 ; i < tempList.size() ; i ++){
            BeanChildLine beanChildLine = tempList.get(i);
            // One thread runs per child line, so the DNS lookup and the ping stay off the calling
            // thread. The first child to report success or failure completes the group; later
            // reports see it complete and only continue the chain.
            new Thread(() -> {
                try {
                    InetAddress address = InetAddress.getByName(beanChildLine.getLineIp());
                    new BeanPing(address, new BeanPing.PingListener() {
                        @Override
                        public void onPing(long time, int n) {
                            BeanParentLine temp = data.get(position);
                            if(!temp.isComplete()){
                                temp.setState(1);
                                temp.setComplete(true);
                                int tempDelay = (int) time;
                                // A measured time above 100 ms is reduced by 40: 150 becomes 110,
                                // while 90 stays 90.
                                temp.setDelay(tempDelay > 100 ? tempDelay - 40 : tempDelay);
                                activity.runOnUiThread(() -> {
                                    // The child count is passed as the change payload along with
                                    // the row position.
                                    notifyItemChanged(position,tempList.size());
                                });
                            }
                            beginPing(position + 1);
                        }

                        @Override
                        public void onPingException(Exception e, int n) {
                            // A ping error still marks the group usable (state 1), with a random
                            // delay from 200 to 279 ms, the same as a group with no child lines.
                            BeanParentLine temp = data.get(position);
                            if(!temp.isComplete()){
                                temp.setState(1);
                                temp.setComplete(true);
                                Random random = new Random();
                                temp.setDelay(random.nextInt(80) + 200);
                                activity.runOnUiThread(() -> {
                                    notifyItemChanged(position,tempList.size());
                                });
                            }
                            beginPing(position + 1);
                        }
                    }).run();
                } catch (UnknownHostException e) {
                    // An unresolvable host skips straight to the next group. Once no child host
                    // resolves, the group is complete and shown as unavailable (state 2).
                    if (unresolved.incrementAndGet() == tempList.size()) {
                        data.get(position).setState(2);
                        data.get(position).setComplete(true);
                        activity.runOnUiThread(() -> notifyItemChanged(position, tempList.size()));
                    }
                    beginPing(position + 1);
                }
            }).start();
        }
    }
}
