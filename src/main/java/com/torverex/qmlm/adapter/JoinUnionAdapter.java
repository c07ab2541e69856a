/*
 * Binds a list of UnionEntity records to list rows, showing each union's name, description, counts
 * and round logo, plus a join button whose look and enabled state follow the item's self_is_join
 * value. getView reuses rows through a Holder kept in the view tag and attaches a fresh click
 * listener from toJoin on every bind. A click asks for login, calls fastJoinUnion directly, or
 * opens one of two apply screens, depending on the item's check status. After a quick join
 * succeeds, the callback updates the button only if the holder still shows the same entity, and
 * marks the entity as joined so later binds hide the button.
 */
package com.torverex.qmlm.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.torverex.qmlm.R;
import com.torverex.qmlm.activity.ApplyJoinUnionActivity;
import com.torverex.qmlm.activity.ApplyJoinUnionFormActivity;
import com.torverex.qmlm.activity.JoinUnionActivity;
import com.torverex.qmlm.base.BaseParams;
import com.torverex.qmlm.common.MyApplication;
import com.torverex.qmlm.itf.OnLoadDataFinished;
import com.torverex.qmlm.model.UnionEntity;
import com.torverex.qmlm.modelimf.UnionImpl;
import com.torverex.qmlm.utils.GetAuthToken;
import com.torverex.qmlm.utils.ImageOptionsUtil;
import com.torverex.qmlm.utils.LogMgr;
import com.torverex.qmlm.utils.ToastMgr;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public class JoinUnionAdapter extends BaseAdapter {

    /**
     * Held by reference. getCount treats null as empty, but getItem and getView index into it
     * directly.
     */
    private List<UnionEntity> list;
    private Context context;
    /**
     * One UnionImpl serves every quick-join request made from this adapter.
     */
    private UnionImpl impl = new UnionImpl();

    private LayoutInflater inflater;
    private AnimateFirstDisplyListener animateFirstDisplyListener;
    /**
     * The same placeholder drawable is passed for all three image states.
     */
    private DisplayImageOptions roundOption = ImageOptionsUtil.getRoundImageOption(
            R.drawable.img_union_logo, R.drawable.img_union_logo, R.drawable.img_union_logo, 0);

    /**
     * Set to the position of the row bound most recently by getView, not the row that was clicked.
     */
    private int currPosition;

    public JoinUnionAdapter(Context context, List<UnionEntity> list) {
        this.context = context;
        this.list = list;

        inflater = LayoutInflater.from(context);
        animateFirstDisplyListener = new AnimateFirstDisplyListener();
    }

    public int getCurrentItemPosition() {
        return currPosition;
    }

    public void setType(int type) {

    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint({"NewApi", "InflateParams"})
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        // A recycled view with no tag is inflated again, so the Holder cast below only runs on
        // views this adapter has tagged.
        if (convertView == null || convertView.getTag() == null) {
            convertView = inflater.inflate(R.layout.item_search_union, null);
            holder = new Holder();
            findView(holder, convertView);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }

        // Both views are reset to GONE first because a recycled row may still carry the previous
        // item's state.
        holder.img_mark.setVisibility(View.GONE);
        holder.btn_join.setVisibility(View.GONE);
        final UnionEntity item = list.get(position);
        // Stored so the asynchronous join callback can check whether this row still shows the same
        // entity.
        holder.item = item;
        holder.txt_org_name.setText(item.getName());
        String joinState = item.getSelf_is_join();

        // The union's creator never sees the button. Otherwise "0" shows it enabled, "2" shows the
        // same drawable disabled, and any other value (for example "1" after a quick join) hides
        // it. getCreate_user and getSelf_is_join must be non-null, since equals is called on them.
        if (item.getCreate_user().equals(MyApplication._instance.sharedPreferencesFactory.getUserId())) {
            holder.btn_join.setVisibility(View.GONE);
        } else if (joinState.equals("0")) {
            holder.btn_join.setBackground(context.getResources().getDrawable(R.drawable.btn_is_join));
            holder.btn_join.setEnabled(true);
            holder.btn_join.setVisibility(View.VISIBLE);
        } else if (joinState.equals("2")) {
            holder.btn_join.setBackground(context.getResources().getDrawable(R.drawable.btn_is_join));
            holder.btn_join.setEnabled(false);
            holder.btn_join.setVisibility(View.VISIBLE);
        } else {
            holder.btn_join.setVisibility(View.GONE);
        }
        holder.txt_des.setText(item.getAlliance_decription());
        holder.txt_org_comment_count.setText(item.getAlliance_feed_count());
        holder.txt_org_member_count.setText(item.getAlliance_count());
        // The listener fades the logo in only the first time its URI finishes loading.
        ImageLoader.getInstance().displayImage(item.getLogo_url(), holder.img_logo, roundOption,
                animateFirstDisplyListener);
        currPosition = position;
        // A new listener on each bind captures the current item and holder, so a reused row's
        // button acts on the item now shown.
        holder.btn_join.setOnClickListener(toJoin(position, item, holder));
        return convertView;
    }

    /**
     * Runs once per inflated row, so reused rows skip these lookups.
     */
    private void findView(Holder holder, View v) {
        holder.img_logo = (ImageView) v.findViewById(R.id.img_logo);
        holder.img_mark = (ImageView) v.findViewById(R.id.img_mark);
        holder.txt_org_name = (TextView) v.findViewById(R.id.txt_org_name);
        holder.txt_org_member_count = (TextView) v.findViewById(R.id.txt_org_member_count);
        holder.txt_org_comment_count = (TextView) v.findViewById(R.id.txt_org_comment_count);
        holder.txt_des = (TextView) v.findViewById(R.id.txt_des);
        holder.btn_join = (ImageView) v.findViewById(R.id.btn_join_union);
    }

    class Holder {
        ImageView img_logo, img_mark, btn_join;
        TextView txt_org_name, txt_org_member_count, txt_org_comment_count, txt_des;
        UnionEntity item;
    }

    private static class AnimateFirstDisplyListener extends SimpleImageLoadingListener {

        /**
         * Static, so a URI that has faded in once never fades again in any adapter instance.
         * Entries are never removed.
         */
        static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            LogMgr.d("加载完成");
            ImageView imageView = (ImageView) view;
            // For example, the first load of a URI animates for 500 ms and records the URI. A
            // later rebind of the same URI shows the image without a fade.
            boolean firstDisplay = !displayedImages.contains(imageUri);
            if (firstDisplay) {
                FadeInBitmapDisplayer.animate(imageView, 500);
                displayedImages.add(imageUri);
            }
        }
    }

    private View.OnClickListener toJoin(final int _position, final UnionEntity _item, final Holder holder) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When the user is not logged in, only GetAuthToken.getAuth runs and the item is
                // left untouched.
                if (!MyApplication.getInstance().isLogin()) {
                    GetAuthToken.getAuth(context);
                } else {
                    // "0" joins in place. "1" and "2" first store the position on the host
                    // activity, then open ApplyJoinUnionActivity or ApplyJoinUnionFormActivity.
                    // Any other status does nothing. For "1" and "2", the context must be a
                    // JoinUnionActivity, or the cast throws.
                    if (_item.getCheck_status().equals("0")) {
                        applyJoin(_item, holder);
                    } else if (_item.getCheck_status().equals("1")) {
                        ((JoinUnionActivity) context).setPosition(_position);
                        Intent intent = new Intent(context, ApplyJoinUnionActivity.class);
                        // This screen reads the union id under "data" and its name under "info".
                        // The form screen below reads the id under "id".
                        intent.putExtra("data", _item.getId());
                        intent.putExtra("info", _item.getName());
                        context.startActivity(intent);
                    } else if (_item.getCheck_status().equals("2")) {
                        ((JoinUnionActivity) context).setPosition(_position);
                        Intent intent = new Intent(context, ApplyJoinUnionFormActivity.class);
                        intent.putExtra("id", _item.getId());
                        context.startActivity(intent);
                    }
                }
            }
        };
    }

    private void applyJoin(final UnionEntity _item, final Holder holder) {
        // The request carries BaseParams' map plus alliance_id set to the item's id.
        HashMap<String, String> params = BaseParams.instance.getParams();
        params.put("alliance_id", _item.getId());
        impl.fastJoinUnion(params, new OnLoadDataFinished<String>() {
            @SuppressLint("NewApi")
            @Override
            public void onSucces(String result) {
                ToastMgr.showShort(context, "加入成功");
                // Identity check: if the row was rebound to another union while the request was in
                // flight, its button is left alone, but the entity below is still marked as
                // joined.
                if (holder.item == _item) {
                    holder.btn_join.setEnabled(false);
                    holder.btn_join.setBackground(context.getResources().getDrawable(R.drawable.img_hasjoin));
                }
                // With "1", the next getView hides the button through its final else branch,
                // unless the user is the creator.
                _item.setSelf_is_join("1");
            }

            @Override
            public void onError(String error) {
                // A null or empty error message shows no toast.
                if (!TextUtils.isEmpty(error))
                    ToastMgr.showShort(context, error);
            }
        });
    }
}
