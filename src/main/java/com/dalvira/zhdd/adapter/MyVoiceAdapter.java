/*
 * Shows LeHotDynamicItem entries as rows with cover, title, upload date, play and like counts, and
 * an optional checkbox. Multi-select works through each item's own isChecked flag. setSelectMode
 * sets or clears the flags in bulk, removeSelection clears them and redraws, and a tap on a row in
 * editor mode toggles one. Each position keeps its own inflated row in cvArray, and every getView
 * call rebinds that row from the current item.
 */
package com.dalvira.zhdd.adapter;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalvira.zhdd.R;
import com.dalvira.zhdd.activity.BaseActivity;
import com.dalvira.zhdd.enums.MediaState;
import com.dalvira.zhdd.enums.SelectionMode;
import com.dalvira.zhdd.model.LeHotDynamicItem;
import com.dalvira.zhdd.util.FileUtils;
import com.dalvira.zhdd.util.Tools;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;
import java.util.Iterator;

@SuppressLint("InflateParams")
public class MyVoiceAdapter extends BaseAdapter implements View.OnClickListener {
    private BaseActivity context;
    private ArrayList<LeHotDynamicItem> mList;
    private LayoutInflater mInflater;
    private DisplayImageOptions options;
    private MediaState mMediaState = MediaState.NotDownload;
    /**
     * Maps each position to the row built for it; entries are never removed, so each position is
     * inflated at most once.
     */
    private SparseArray<View> cvArray = new SparseArray<View>();// 缓存数组
    private FileUtils fileutils;
    private String mp3_url;
    private String video_url;
    /**
     * Switches rows between checkbox and upload-time layouts; only setEditor changes it.
     */
    private boolean isEditor = false;// 是否是多选的编辑模式
    /**
     * Public, so callers can read the mode last passed to setSelectMode.
     */
    public SelectionMode SelectMode = SelectionMode.NONE;

    /**
     * sno is not stored. Covers fall back to default_cover on failure, are cached in memory and
     * decode as RGB_565 at 2 bytes per pixel. Each construction calls init on the shared
     * ImageLoader singleton with a debug-logging configuration.
     */
    public MyVoiceAdapter(BaseActivity context, ArrayList<LeHotDynamicItem> list, String sno) {
        super();
        this.context = context;
        this.mList = list;
        this.mInflater = LayoutInflater.from(context);
        this.options = new DisplayImageOptions.Builder().showImageOnFail(R.drawable.default_cover).cacheInMemory(true).bitmapConfig(Bitmap.Config.RGB_565).build();
        ImageLoaderConfiguration configuration = new ImageLoaderConfiguration.Builder(this.context).writeDebugLogs().build();
        ImageLoader.getInstance().init(configuration);
        this.fileutils = new FileUtils();
    }

    /**
     * Removes by equality, then redraws.
     */
    public void remove(LeHotDynamicItem object) {
        this.mList.remove(object);
        notifyDataSetChanged();
    }

    public void setEditor(boolean iseditor) {
        this.isEditor = iseditor;
    }

    /**
     * SELECT_ALL checks every item and DESELECT_ALL unchecks them, while other modes are only
     * stored. Nothing is redrawn here, so the caller must call notifyDataSetChanged.
     */
    public void setSelectMode(SelectionMode sm) {
        this.SelectMode = sm;
        if (this.mList != null && !this.mList.isEmpty())
            if (this.SelectMode == SelectionMode.SELECT_ALL) {
                for (LeHotDynamicItem leHotDynamicItem : this.mList) {
                    leHotDynamicItem.isChecked = true;
                }
            } else if (this.SelectMode == SelectionMode.DESELECT_ALL) {
                for (LeHotDynamicItem leHotDynamicItem : this.mList) {
                    leHotDynamicItem.isChecked = false;
                }
            }
    }

    public void removeSelection() {
        for (LeHotDynamicItem tmp : this.mList) {
            tmp.isChecked = false;
        }
        notifyDataSetChanged();
    }

    public ArrayList<LeHotDynamicItem> getList() {
        return this.mList;
    }

    @Override
    public int getCount() {
        return this.mList.size();
    }

    /**
     * Positions at or past the end return null instead of throwing.
     */
    @Override
    public Object getItem(int position) {
        if (position >= getCount()) return null;
        return this.mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final LeHotDynamicItem item = this.mList.get(position);
        final ViewHolder holder;
        if (cvArray.get(position) == null) {
            holder = new ViewHolder();
            convertView = this.mInflater.inflate(R.layout.myvoice_item_layout, null);

            holder.shareImg = (ImageView) convertView.findViewById(R.id.shareimg);
            holder.title = (TextView) convertView.findViewById(R.id.titname);
            holder.uploadtime = (TextView) convertView.findViewById(R.id.uploadtime);
            holder.radiobtn = (CheckBox) convertView.findViewById(R.id.radiobtn);
            holder.top_v = (RelativeLayout) convertView.findViewById(R.id.top_v);
            holder.playtimes = (TextView) convertView.findViewById(R.id.playtimes);
            holder.liketimes = (TextView) convertView.findViewById(R.id.liketimes);
            convertView.setTag(holder);

            cvArray.put(position, convertView);
        } else {
            convertView = cvArray.get(position);
            holder = (ViewHolder) convertView.getTag();
        }

        // Editor mode shows the checkbox in place of the upload time and lets the title run to 10
        // ems instead of 5.
        if (this.isEditor) {
            holder.radiobtn.setVisibility(View.VISIBLE);
            holder.uploadtime.setVisibility(View.GONE);
            holder.title.setMaxEms(10);
            holder.title.setEllipsize(TextUtils.TruncateAt.END);
        } else {
            holder.radiobtn.setVisibility(View.GONE);
            holder.uploadtime.setVisibility(View.VISIBLE);
            holder.title.setMaxEms(5);
            holder.title.setEllipsize(TextUtils.TruncateAt.END);
        }
        // The position is read back from the tag at click time to find the item.
        holder.top_v.setTag(position);
        holder.top_v.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                int mPosition = (int) v.getTag();
                // Outside editor mode a tap does nothing. Writing the state back to the item keeps
                // it when the row is rebound by the setChecked call below.
                if (MyVoiceAdapter.this.isEditor) {
                    holder.radiobtn.setChecked(!holder.radiobtn.isChecked());
                    MyVoiceAdapter.this.mList.get(mPosition).isChecked = holder.radiobtn.isChecked();
                }
            }
        });

        holder.radiobtn.setChecked(this.mList.get(position).isChecked);

        if (Tools.isNotEmpty(item)) {
            // Shows the text before the first space, so a value "A B" shows "A"; a value without a
            // space shows whole.
            holder.uploadtime.setText(item.updated_at.split(" ")[0]);
            holder.title.setText(item.dub_name);
            // The counts become strings because TextView.setText(int) would read a number as a
            // resource id.
            holder.playtimes.setText(item.play_count + "");
            holder.liketimes.setText(item.like + "");

            ImageLoader.getInstance().displayImage(item.dub_cover, holder.shareImg, options);
        }
        return convertView;
    }

    private static class ViewHolder {
        private ImageView shareImg;
        private TextView title, uploadtime, playtimes, liketimes;
        private RelativeLayout top_v;
        private CheckBox radiobtn;
    }

    @Override
    public void onClick(View v) {
    }

}
