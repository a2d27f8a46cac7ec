/*
 * Shows frequently used phrases as tappable tags. newInstance puts a serialized list of
 * TipWordCategoryItem into the arguments, and onCreateView reads it back and adds one styled
 * TextView per item name to a WordWrapView. Tapping a tag posts an OnTextSelectEvent with that
 * tag's text on the default EventBus.
 */
package com.dalvira.zhdd.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dalvira.zhdd.R;
import com.dalvira.zhdd.event.OnTextSelectEvent;
import com.dalvira.zhdd.model.TipWordCategoryItem;
import com.dalvira.zhdd.util.Tools;
import com.dalvira.zhdd.view.CustomTouchListener;
import com.dalvira.zhdd.view.WordWrapView;

import java.io.Serializable;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 功  能：常用语标签页
 */

public class TagsFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.frequently_used_words_layout, container, false);

        WordWrapView wwv = (WordWrapView) v.findViewById(R.id.fuw_record_view);
        ScrollView view = (ScrollView) v.findViewById(R.id.root_scroll);
        // Requires arguments set by newInstance under the key tipwordlist.
        List<TipWordCategoryItem> twList = (List<TipWordCategoryItem>)getArguments().getSerializable("tipwordlist");
        // Iterates from the end, so tags appear in reverse list order: items A, B, C are added as
        // C, B, A.
        for (int i = twList.size() - 1; i >= 0; i--) {
            String name = twList.get(i).name;
            addWord(wwv, name);
        }

        return v;
    }

    private void addWord(WordWrapView wwv, final String content) {
        TextView textview = new TextView(getActivity());
        textview.setText(content);
        textview.setTextSize(14);
        textview.setMaxEms(20);
        textview.setSingleLine();
        // valueOf("END") resolves to TruncateAt.END, cutting long text at the end of its single
        // line.
        textview.setEllipsize(TextUtils.TruncateAt.valueOf("END"));
        textview.setTextColor(Color.argb(255, 43, 172, 252));
        textview.setBackgroundResource(R.drawable.ellipse_shape_blue);

        // 20 dp is converted to pixels for the current screen density and applied on all four
        // sides.
        int padding = Tools.getPixelByDip(getActivity(), 20);
        textview.setPadding(padding, padding, padding, padding);
        textview.setOnTouchListener(new CustomTouchListener());
        // The listener captures content, so subscribers receive exactly the text shown on the tag.
        textview.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                //点击发消息
                EventBus.getDefault().post(new OnTextSelectEvent(content));
            }
        });
        wwv.addView(textview);
    }

    public static TagsFragment newInstance(List<TipWordCategoryItem> text) {
        TagsFragment fragment = new TagsFragment();
        Bundle args = new Bundle();
        // The cast needs a List that is also Serializable, such as ArrayList; any other List
        // throws ClassCastException here.
        args.putSerializable("tipwordlist", (Serializable) text);
        fragment.setArguments(args);
        return fragment;
    }
}
