/*
 * Shows a list of AlbumItem in a grid. The list and click listener given to the two-argument
 * constructor are handed to a RecommendGridAdapter when the view is created.
 */
package com.dalvira.zhdd.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.dalvira.zhdd.R;
import com.dalvira.zhdd.adapter.RecommendGridAdapter;
import com.dalvira.zhdd.intface.OnRecommendItemClickListener;
import com.dalvira.zhdd.model.AlbumItem;

import java.util.List;

public class GridViewFragment extends BaseFragment{

    private List<AlbumItem> mAIList;
    private OnRecommendItemClickListener mOnRecommendItemClickListener;

    public GridViewFragment() {
    }

    @SuppressLint("ValidFragment")
    public GridViewFragment(List<AlbumItem> ais, OnRecommendItemClickListener listener) {
        // Chains to the empty constructor, then keeps the list and listener in fields only, not in
        // fragment arguments, so an instance made with the empty constructor passes a null list
        // and listener to the adapter.
        this();
        mAIList = ais;
        mOnRecommendItemClickListener = listener;
    }
    @Override
    public View onCreateView(Bundle savedInstanceState, LayoutInflater inflater, ViewGroup container) {

        // Inflated through the inherited mContext without attaching to container; the layout must
        // contain recommend_gv.
        View bodyView = LayoutInflater.from(mContext).inflate(R.layout.gridview_4_columns, container, false);
        GridView gv = (GridView)bodyView.findViewById(R.id.recommend_gv);

        RecommendGridAdapter rga = new RecommendGridAdapter(getActivity(),mAIList);
        rga.setOnRecommendItemClickListener(mOnRecommendItemClickListener);
        gv.setAdapter(rga);

        return bodyView;
    }
}
