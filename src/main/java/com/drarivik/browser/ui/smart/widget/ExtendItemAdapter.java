/*
 * Shows a list of ICMBExtension entries as rows, each with a thumbnail, a title and an action
 * button. The constructor copies the given entries into the adapter's own list, so later adds or
 * removes on the caller's list do not change what is shown. getView reuses rows through a
 * ViewHolder kept in the view tag. It sends each button press to the OnItemClickListener with the
 * entry at that row. Each entry's getType value picks the button's label, text colour and
 * background.
 */
package com.drarivik.browser.ui.smart.widget;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.drarivik.browser.KApplication;
import com.drarivik.browser.ext.ICMBExtension;
import com.drarivik.browser.utils.BitmapUtils;
import com.telbenex.cc.R;

import java.util.ArrayList;

public class ExtendItemAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<ICMBExtension> items = new ArrayList<ICMBExtension>();
    private OnItemClickListener listener;


    public interface OnItemClickListener {
        void onExtensionClick(ICMBExtension mExtension);
    }

    /**
     * The list passed in must be non-null, because ArrayList.addAll throws on null; the given
     * listener is kept and used by every row's button.
     */
    public ExtendItemAdapter(Context context, ArrayList<ICMBExtension> extensions, OnItemClickListener listener) {
        items.clear();
        items.addAll(extensions);
        this.context = context;
        this.listener = listener;
        BitmapFactory.Options options = new BitmapFactory.Options();
        BitmapUtils.applyDefaults(options);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return getExtension(position);
    }

    public ICMBExtension getExtension(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids come from each extension's getId rather than from its position.
        return items.get(position).getId();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A new row is inflated only when no recycled view is passed in. Storing the holder as the
        // view's tag lets a recycled row skip its three findViewById lookups.
        ViewHolder viewHolder = null;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.do_rr0, null);
            viewHolder.icon = (ImageView) convertView.findViewById(R.id.mz);
            viewHolder.title = (TextView) convertView.findViewById(R.id.cq);
            viewHolder.actionButton = (Button)convertView.findViewById(R.id.f5);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder)convertView.getTag();
        }

        Glide.with(viewHolder.icon.getContext()).load(getExtension(position).getThumbUrl()).into(viewHolder.icon);
        // The title is a fixed prefix, a space, and the extension's name.
        viewHolder.title.setText("CM Browser" + " " + getExtension(position).getName());

        // A new click listener is set on every bind, replacing the one from the row's earlier
        // position, so a recycled button reports the entry it now shows. The listener given to the
        // constructor must be non-null for a click to work.
        viewHolder.actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onExtensionClick(getExtension(position));
            }
        });
        // Types 1, 2 and 3 each set the label, text colour and background. Any other type changes
        // nothing, so the button keeps whatever the view already had.
        switch (getExtension(position).getType()) {
            case 1:
                viewHolder.actionButton.setText(R.string.j2);
                viewHolder.actionButton.setTextColor(Color.WHITE);
                // View.setBackground exists only from API 16 (Jelly Bean), so older versions apply
                // the same drawable by resource id.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                    viewHolder.actionButton.setBackgroundResource(R.drawable.b4);
                } else {
                    viewHolder.actionButton.setBackground(KApplication.getInstance().getResources().getDrawable(R.drawable.b4));
                }

                break;
            case 2:
                viewHolder.actionButton.setText(R.string.j1);
                viewHolder.actionButton.setTextColor(KApplication.getInstance().getResources().getColor(R.color.e4));
                viewHolder.actionButton.setBackgroundColor(Color.WHITE);
                break;
            case 3:
                viewHolder.actionButton.setText(R.string.j3);
                viewHolder.actionButton.setTextColor(KApplication.getInstance().getResources().getColor(R.color.e4));

                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                    viewHolder.actionButton.setBackgroundResource(R.drawable.b2);
                } else {
                    viewHolder.actionButton.setBackground(KApplication.getInstance().getResources().getDrawable(R.drawable.b2));
                }
                break;
            default:
                break;
        }
        return convertView;
    }

    /**
     * Caches the three child views of a row so that getView does not have to look them up again.
     */
    private static class ViewHolder {
        private ImageView icon;
        private TextView title;
        private Button actionButton;
    }

}
