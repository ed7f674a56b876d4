/*
 * Binds a list of OCR pages to RecyclerView rows, each showing the page thumbnail, a status label
 * and a status icon chosen by the page's mode field. onCreateViewHolder inflates the layout given
 * at construction, and the nested holder caches the row's three views. onBindViewHolder then fills
 * those views for one position. The list is held by reference and exposed through getDataList, so
 * a caller that changes a page's mode must notify the adapter before the row redraws.
 */
package com.welbelix.lib.recyclerview;

import android.graphics.drawable.Animatable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.welbelix.lib.FileHelper;
import com.welbelix.textocr.ImagesOcrActivity;
import com.welbelix.textocr.OcrPageInfo;
import com.suowei.n1.R;

import java.lang.ref.SoftReference;
import java.util.ArrayList;

/**
 * 自定义RecyclerView适配器
 */

public class OcrAdapter extends RecyclerView.Adapter<OcrAdapter.ViewHolder> {
    private int item_layout;
    private ArrayList<OcrPageInfo> mDataList;
    private boolean isFirstSpecial;
    /**
     * Held as a soft reference so the adapter does not by itself keep the activity alive; here it
     * is read only to supply a context for loading the thumbnail.
     */
    private SoftReference<ImagesOcrActivity> activity;

    /**
     * With this form the activity reference stays unset and isFirstSpecial stays false.
     */
    public OcrAdapter(int item_layout, ArrayList<OcrPageInfo> mDataList) {
        this.item_layout = item_layout;
        this.mDataList = mDataList;
    }

    public OcrAdapter(int item_layout, ArrayList<OcrPageInfo> mDataList, boolean isFirstSpecial, ImagesOcrActivity activity){
        this(item_layout, mDataList);
        this.isFirstSpecial = isFirstSpecial;
        this.activity = new SoftReference<>(activity);
    }

    @Override
    public OcrAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // 填充视图布局
        View view = LayoutInflater.from(parent.getContext()).inflate(item_layout, parent, false);
        ViewHolder holder = new ViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Each row maps one-to-one to a list entry; unlike RecyAdapter, there is no extra trailing
        // row.
        OcrPageInfo page = mDataList.get(position);
        {
            holder.mImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            holder.mImageView.setImageBitmap(FileHelper.readImageFrom(page.thumbFilePath(), activity.get()));
            // Mode 0 shows loading.gif without auto-play, so the animation stays still until mode
            // 1 rebuilds the controller.
            if(page.mode==0) {
                holder.mLogoView.setVisibility(View.VISIBLE);
                holder.textView.setText("等待识别");

                DraweeController controller = Fresco.newDraweeControllerBuilder()
                        .setUri("asset:///loading.gif")
                        .build();
                holder.mLogoView.setController(controller);
            }
            else if(page.mode==1) {
                holder.mLogoView.setVisibility(View.VISIBLE);
                holder.textView.setText("正在识别");

                // Mode 1 turns on auto-play and also starts the animatable directly when one
                // exists; getAnimatable returns null until the image is decoded, and in that case
                // auto-play starts it instead.
                DraweeController controller = Fresco.newDraweeControllerBuilder()
                        .setUri("asset:///loading.gif")
                        .setAutoPlayAnimations(true).build();
                holder.mLogoView.setController(controller);

                Animatable anim = holder.mLogoView.getController().getAnimatable();
                if (anim != null) {
                    anim.start();
                }
            }
            else if(page.mode==2){
                // Mode 2 swaps the controller-driven GIF for a static finished icon taken from
                // resources.
                holder.mLogoView.setVisibility(View.VISIBLE);
                holder.textView.setText("识别完成\n可查看");
                holder.mLogoView.setImageResource(R.mipmap.batch_check_finished);
            }
            else if(page.mode==3){
                // Mode 3 hides the icon with INVISIBLE rather than GONE, so it keeps its space and
                // the label does not shift; any other mode value leaves the views as a recycled
                // row last set them.
                holder.textView.setText("识别失败");
                holder.mLogoView.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    public int getItemCount() {
        return mDataList.size();
    }

    /**
     * Returns the live list, not a copy, so edits made through it change what the adapter shows
     * after the next notify.
     */
    public ArrayList<OcrPageInfo> getDataList() {
        return mDataList;
    }


    /**
     * Looks up the thumbnail, icon and label once per inflated row, so binding does not search the
     * view tree again.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        ImageView mImageView;
        SimpleDraweeView mLogoView;
        TextView textView;

        ViewHolder(View itemView) {
            super(itemView);
            mImageView = (ImageView) itemView.findViewById(R.id.imageView);
            mLogoView = (SimpleDraweeView)itemView.findViewById(R.id.logoImage);
            textView = (TextView) itemView.findViewById(R.id.text_view);
        }
    }

}
