/*
 * Shows selected pages as editable thumbnails in a RecyclerView, optionally followed by one extra
 * add tile when isFirstSpecial is true. getItemCount adds one row for that tile, and
 * onBindViewHolder treats the position equal to the list size as the tile and hides all of its
 * overlays. Ordinary rows wire their mask, delete and crop controls back to the activity. Tapping
 * the mask asks the activity to show the image, delete removes the page from the shared list after
 * a confirmation dialog, and crop hands the page to the activity.
 */
package com.welbelix.lib.recyclerview;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.welbelix.lib.FileHelper;
import com.welbelix.textocr.ImagesSelectActivity;
import com.welbelix.textocr.OcrPageInfo;
import com.suowei.n1.R;

import java.lang.ref.SoftReference;
import java.util.ArrayList;

/**
 * 自定义RecyclerView适配器
 */

public class RecyAdapter extends RecyclerView.Adapter<RecyAdapter.ViewHolder> {
    private int item_layout;
    private ArrayList<OcrPageInfo> mDataList;
    private boolean isFirstSpecial;
    /**
     * Soft reference so the adapter alone does not keep the activity alive; the click handlers
     * read it at click time, not at bind time.
     */
    private SoftReference<ImagesSelectActivity> activity;

    /**
     * With this form the activity stays null; the thumbnail load in onBindViewHolder checks for
     * that and passes null instead of calling get.
     */
    public RecyAdapter(int item_layout, ArrayList<OcrPageInfo> mDataList) {
        this.item_layout = item_layout;
        this.mDataList = mDataList;
    }

    public RecyAdapter(int item_layout, ArrayList<OcrPageInfo> mDataList, boolean isFirstSpecial, ImagesSelectActivity activity){
        this(item_layout, mDataList);
        this.isFirstSpecial = isFirstSpecial;
        this.activity = new SoftReference<>(activity);
    }

    @Override
    public RecyAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // 填充视图布局
        View view = LayoutInflater.from(parent.getContext()).inflate(item_layout, parent, false);
        ViewHolder holder = new ViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // With isFirstSpecial set and 3 pages, positions 0 to 2 are pages and position 3 is the
        // add tile.
        if(isFirstSpecial && position==mDataList.size()) {
            // FIT_CENTER keeps the whole add icon visible, while page thumbnails use CENTER_CROP
            // to fill the cell.
            holder.mImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            holder.mImageView.setImageResource(R.mipmap.batch_add);
            // A recycled holder may come from a page row, so every overlay is hidden explicitly
            // here and shown again in the else branch.
            holder.maskView.setVisibility(View.INVISIBLE);
            holder.textView.setVisibility(View.INVISIBLE);
            holder.deleteButton.setVisibility(View.INVISIBLE);
            holder.cropButton.setVisibility(View.INVISIBLE);
        }
        else {
            OcrPageInfo page = mDataList.get(position);
            {
                holder.mImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                holder.mImageView.setImageBitmap(FileHelper.readImageFrom(page.thumbFilePath(), activity == null ? null : activity.get()));
                holder.maskView.setVisibility(View.VISIBLE);
                holder.textView.setVisibility(View.VISIBLE);
                holder.deleteButton.setVisibility(View.VISIBLE);
                holder.cropButton.setVisibility(View.VISIBLE);
            }
            // Final copy of the bind-time position for the anonymous listeners; after a deletion,
            // notifyDataSetChanged rebinds the visible rows, so each row gets a fresh index.
            final int p = position;
            holder.maskView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.get().showImage(p);
                }
            });

            holder.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Deletion happens only from the positive button; the negative button's empty
                    // handler just lets the dialog close.
                    Dialog dialog = new AlertDialog.Builder(activity.get())
                            .setMessage("您确认要删除这一页吗？")
                            .setPositiveButton("确认删除", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    deleteOcrPage(p);
                                }
                            })
                            .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {}
                            })
                            .create();
                    dialog.show();
                }
            });

            holder.cropButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Looks up the page by the captured index when clicked, so it gets whichever
                    // entry sits at that index now.
                    activity.get().startCrop(mDataList.get(p));
                }
            });
        }
    }

    /**
     * Removes by index from the list shared with getDataList callers, then refreshes every row
     * because later positions shift down; for example, deleting index 1 of 4 moves pages 2 and 3
     * to indexes 1 and 2.
     */
    private void deleteOcrPage(int pos){
        mDataList.remove(pos);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // For example, 3 pages give 4 rows with the add tile and 3 rows without it.
        return isFirstSpecial ? mDataList.size()+1 : mDataList.size();
    }

    public ArrayList<OcrPageInfo> getDataList() {
        return mDataList;
    }


    /**
     * Caches the five row views once per inflated layout; the mask is a plain View because it is
     * only shown, hidden and clicked.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        ImageView mImageView;
        View maskView;
        TextView textView;
        ImageButton deleteButton;
        ImageButton cropButton;

        ViewHolder(View itemView) {
            super(itemView);
            mImageView = (ImageView) itemView.findViewById(R.id.imageView);
            maskView = itemView.findViewById(R.id.mask);
            textView = (TextView) itemView.findViewById(R.id.text_view);
            deleteButton = (ImageButton) itemView.findViewById(R.id.btn_delete);
            cropButton = (ImageButton) itemView.findViewById(R.id.btn_crop);
        }
    }

}
