/*
 * Shows a list of disks as rows with a name and an address, and passes row taps to the base
 * adapter's item-click callback. If a swipe listener is set before rows are created, each row is
 * wrapped in a swipe menu with delete and restart buttons. For a type 1 disk whose online state is
 * unknown but which has a cloud code, binding starts an RxJava request on the io scheduler. The
 * answer is written back onto the item and its address text on the main thread. requestCache ties
 * each address view to its pending request, and a single shared open menu is closed before data or
 * the enabled state changes.
 */
package com.zenribex.airdiskhdd.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.zenribex.airdiskhdd.model.DMAllDevice;
import com.zenribex.airdiskhdd.server.ObeserverHelper;
import com.zenribex.airdiskhdd.tv.R;
import com.zenribex.airdiskhdd.view.SwipeMenuLayout;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import me.yokeyword.fragmentation.base.RecyclerAdapter;
import me.yokeyword.fragmentation.kit.KnifeKit;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class DeviceListAdapter extends RecyclerAdapter<DMAllDevice, DeviceListAdapter.ViewHolder> {

    private LayoutInflater inflater;


    /**
     * Weak keys let an entry vanish once its view is collected. Each view holds at most one
     * request, because a rebind removes and unsubscribes the old entry before putting the new one.
     */
    private Map<TextView, Subscription> requestCache = Collections.synchronizedMap(new WeakHashMap<>());

    /**
     * Read on every bind to enable or disable each row's content view; changed only through
     * setAllItemsEnabled.
     */
    boolean mAllEnabled = true;

    /**
     * Checked when rows are created, to choose the swipe layout, and again when they are bound, to
     * wire its buttons. Rows created before it was set have no swipe menu.
     */
    public onSwipeListener mOnSwipeListener;

    public void setOnSwipeListener(onSwipeListener mOnSwipeListener) {
        this.mOnSwipeListener = mOnSwipeListener;
    }

    public boolean isAllItemsEnabled() {
        return mAllEnabled;
    }

    /**
     * Closes any open swipe menu first, then rebinds every row so each content view picks up the
     * new flag; with 5 items this rebinds positions 0 to 4.
     */
    public void setAllItemsEnabled(boolean enable) {
        closeOpenMenu();
        mAllEnabled = enable;
        notifyItemRangeChanged(0,getItemCount());
    }

    /**
     * SwipeMenuLayout.getViewCache returns the one row whose menu is open, or null; quickClose
     * shuts it.
     */
    private void closeOpenMenu() {
        SwipeMenuLayout viewCache = SwipeMenuLayout.getViewCache();
        if (viewCache != null) {
            viewCache.quickClose();
        }
    }


    @Override
    public void addData(int position, List<DMAllDevice> elements) {
        closeOpenMenu();
        super.addData(position, elements);
    }

    /**
     * Callbacks for the two swipe buttons and for a finished online lookup; each receives the
     * position and item captured when the row was bound.
     */
    public interface onSwipeListener
    {
        void onDel(int pos,DMAllDevice device);
        void onRestart(int pos,DMAllDevice device);
        void onGetOnline(int pos,DMAllDevice device);
    }

    private Animation AnimLeftIn;

    public DeviceListAdapter(Context context) {
        super(context);
        inflater = LayoutInflater.from(context);
        AnimLeftIn = AnimationUtils.loadAnimation(context, R.anim.rigth_slide_enter);
    }

    @Override
    public int getItemViewType(int position) {
        // Every row uses the same layout, so there is a single view type, 0.
        return 0;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.device_dialog_listview_item, parent,false);
        if (mOnSwipeListener != null) {
            // The phone list: each row's actions lie behind it and a swipe shows them.
            SwipeMenuLayout row = (SwipeMenuLayout) inflater.inflate(R.layout.device_swipe_menu, parent, false);
            // Puts the row content as the first child of the swipe layout, ahead of the children
            // that the swipe layout file already holds.
            row.addView(view, 0);
            view = row;
        }
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, final int position) {

        // data is the base adapter's list; position must lie inside it.
        final DMAllDevice item = data.get(position);

        // A disabled row takes no taps (see setAllItemsEnabled).
        viewHolder.rlty_content.setEnabled(mAllEnabled);
        viewHolder.rlty_content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the position and item captured at bind time, with 0 and the holder, to
                // the base adapter's click callback, if one is set.
                if (getRecItemClick() != null) getRecItemClick().onItemClick(position, item, 0, viewHolder);
            }
        });

        String ssid = item.ssid;
        // A null or empty name shows "--" instead.
        if (ssid != null&& !ssid.equals(""))
            viewHolder.textviewSsid.setText(item.ssid);
        else
            viewHolder.textviewSsid.setText("--");
        viewHolder.textviewIp.setText(item.ip);
        viewHolder.textviewIp.setVisibility(View.VISIBLE);

        if (mOnSwipeListener != null) {
            // Only a remembered (remote) disk can be deleted.
            View delete = viewHolder.itemView.findViewById(R.id.btn_swipe_delete);
            delete.setVisibility(item.type == 1 ? View.VISIBLE : View.GONE);
            delete.setOnClickListener(v -> {
                closeOpenMenu();
                mOnSwipeListener.onDel(position, item);
            });
            viewHolder.itemView.findViewById(R.id.btn_swipe_restart).setOnClickListener(v -> {
                closeOpenMenu();
                mOnSwipeListener.onRestart(position, item);
            });
        }
        // A known state is shown straight from the item. Once the first answer has set
        // item.onLine, later binds of that item take this branch and make no new request. Rows of
        // other types, and type 1 rows without a code, keep the plain address.
        if (item.type == 1 && item.onLine != DMAllDevice.OnLineStatu.UNKNOWN) {
            showOnLine(viewHolder.textviewIp, item);
        } else if (item.type == 1 && !TextUtils.isEmpty(item.bcCode)) {
            // A remote disk's online state comes from the cloud; a rebound row drops the request
            // its previous disk made.
            Subscription old = requestCache.remove(viewHolder.textviewIp);
            if (old != null) {
                old.unsubscribe();
            }
            requestCache.put(viewHolder.textviewIp, ObeserverHelper.getObeserverOnDeviceInfoByBcCode(item.bcCode)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(info -> {
                        // A null answer counts as offline; any answer without isOnLine set also
                        // gives OUTLINE.
                        item.onLine = info != null && info.isOnLine ? DMAllDevice.OnLineStatu.ONLINE : DMAllDevice.OnLineStatu.OUTLINE;
                        showOnLine(viewHolder.textviewIp, item);
                        if (mOnSwipeListener != null) {
                            mOnSwipeListener.onGetOnline(position, item);
                        }
                    }, e -> {
                    }));
        }

        // Every row is focusable, and whenever position 0 is bound it takes focus, so key
        // navigation starts at the top row.
        viewHolder.itemView.setFocusable(true);

        if (position == 0){
            viewHolder.itemView.requestFocus();
        }

    }





    /**
     * ONLINE shows the online string and any other state shows offline; both callers pass only a
     * state that is already known.
     */
    private static void showOnLine(TextView view, DMAllDevice item) {
        view.setText(item.onLine == DMAllDevice.OnLineStatu.ONLINE ? R.string.lt_device_online : R.string.lt_device_offline);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.tv_device_dialog_listview_item_ssid)
        TextView textviewSsid;
        @BindView(R.id.tv_device_dialog_listview_item_ip)
        TextView textviewIp;
        @BindView(R.id.iv_device_icon)
        ImageView iv_device_icon;


        @BindView(R.id.smContentView)
        RelativeLayout rlty_content;



        /**
         * Fills the four annotated fields from itemView; a missing id makes this fail here instead
         * of later during binding.
         */
        public ViewHolder(View itemView) {
            super(itemView);
            KnifeKit.bind(this, itemView);
        }
    }

}
