/*
 * Shows a feed's pictures as grid thumbnails and opens the photo viewer at the tapped one. The
 * constructor copies each picture's URL into urls once, so every cell sends the same full list
 * along with its own position. Thumbnails are requested by appending thumImageOption to each URL,
 * while the viewer gets the plain URLs and the original-drawing value.
 */
package com.torverex.qmlm.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.torverex.qmlm.R;
import com.torverex.qmlm.activity.PhotoActivity;
import com.torverex.qmlm.model.Pics;
import com.torverex.qmlm.utils.ImageOptionsUtil;

import java.util.ArrayList;
import java.util.List;

public class FeedGridAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    private List<Pics> pics;
    private DisplayImageOptions option0;
    private ArrayList<String> urls = new ArrayList<>();
    /**
     * Query appended to each picture URL to request a smaller thumbnail. The viewer receives the
     * URLs without it.
     */
    private String thumImageOption = "?imageView2/1/w/200/h/200";
    private String original_drawing;

    public FeedGridAdapter(Context _context, List<Pics> pics, String _originalDraw) {
        this.original_drawing = _originalDraw;
        this.context = _context;
        this.pics = pics;
        inflater = LayoutInflater.from(context);
        this.option0 = ImageOptionsUtil.getOption(100);
        // pics must be non-null here, since its size is read before getCount is ever called.
        for (int i = 0; i < pics.size(); i++) {
            this.urls.add(pics.get(i).getLink_url());
        }
    }

    @Override
    public int getCount() {
        return pics == null ? 0 : pics.size();
    }

    @Override
    public Object getItem(int i) {
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View v, ViewGroup arg2) {
        View view = null;
        ViewHolder holder;
        // A tagged view is reused as is; otherwise a new cell is inflated and tagged with its
        // holder.
        if (v != null && v.getTag() != null) {
            holder = (ViewHolder) v.getTag();
            view = v;
        } else {
            holder = new ViewHolder();
            view = inflater.inflate(R.layout.item_published_grida, null);
            holder.image = (ImageView) view.findViewById(R.id.item_grida_image);
            view.setTag(holder);
        }
        String picUrl = pics.get(position).getLink_url() + thumImageOption;
        // The thumbnail URL is stored as the image view's tag before loading.
        holder.image.setTag(picUrl);
        ImageLoader.getInstance().displayImage(picUrl, holder.image, option0);
        view.setOnClickListener(lookBigPoto(position));
        return view;
    }

    class ViewHolder {
        ImageView image;
    }

    /**
     * Sends the full URL list and this cell's position, so the viewer starts at the tapped
     * picture, e.g. the third cell sends position 2.
     */
    private View.OnClickListener lookBigPoto(final int postion) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, PhotoActivity.class);
                intent.putExtra("position", postion);
                intent.putExtra("original_drawing", original_drawing);
                intent.putStringArrayListExtra("pics", urls);
                context.startActivity(intent);
            }
        };
    }

}
