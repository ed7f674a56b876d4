/*
 * Lists the saved records from DataManager's shared ocrs list, newest first, and lets the user
 * open, rename or delete them. Tapping a row opens OcrResultActivity for that record. The more
 * button calls showAlert, which stores the record in currentOcr and shows an action sheet. Its
 * choice opens a rename or delete dialog, and that dialog acts on currentOcr, saves through
 * DataManager and refreshes the adapter. A banner ad fills the bottom container when showAd
 * allows; otherwise the container is collapsed. onResume redraws the list each time the screen
 * returns to the front.
 */
package com.welbelix.textocr;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.githang.statusbar.StatusBarCompat;
import com.welbelix.lib.DisplayUtil;
import com.welbelix.lib.MMAlert;
import com.welbelix.lib.RecycleViewDivider;
import com.qq.e.ads.banner.ADSize;
import com.qq.e.ads.banner.AbstractBannerADListener;
import com.qq.e.ads.banner.BannerView;
import com.qq.e.comm.util.AdError;

import java.util.ArrayList;

public class HistoryActivity extends Activity {

    /**
     * Stays null when ads are off, which is why onDestroy checks it.
     */
    BannerView bv;
    private RecyclerView recyclerView;
    RecyclerViewAdapter adapter;
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history);
        StatusBarCompat.setTranslucent(getWindow(), true);
        StatusBarCompat.setLightStatusBar(getWindow(), true);
        ImageButton backBtn = (ImageButton)this.findViewById(R.id.btn_back);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HistoryActivity.this.finish();
            }
        });
        // The adapter has no copy of the data. It reads DataManager's list on every count and
        // bind, so a notifyDataSetChanged is enough to show edits.
        LinearLayoutManager llm = new LinearLayoutManager(this);
        recyclerView=(RecyclerView) findViewById(R.id.recycle_view);
        adapter=new RecyclerViewAdapter(this);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(llm);
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new RecycleViewDivider(this, LinearLayoutManager.VERTICAL, 3, 0xe9ecf5));

        RelativeLayout adContainer = (RelativeLayout) this.findViewById(R.id.ad_content);
        // showAd is false in review mode or for VIP users. Then no banner is made, and the
        // container's height is set to 0 so it takes no space.
        if (DataManager.sharedManager().showAd())
        {
            bv = new BannerView(this,ADSize.BANNER,UIApplication.GDT_APP_ID,UIApplication.GDT_BANNER_ID);
            bv.setRefresh(30);
            bv.setADListener(new AbstractBannerADListener(){
                @Override
                public void onNoAD(AdError adError) {}
                @Override
                public void onADReceiv() {
                    Log.i("AD_DEMO", "ONBannerReceive");
                }
            });
            RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            lp1.addRule(RelativeLayout.CENTER_HORIZONTAL,RelativeLayout.TRUE);
            bv.setLayoutParams(lp1);
            adContainer.addView(bv);
            bv.loadAD();
        }else
        {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) adContainer
                    .getLayoutParams();
            params.height = 0;
            adContainer.setLayoutParams(params);
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Rebinds from the shared list whenever this screen comes back, so records changed while
        // another activity was shown appear without reloading anything.
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onDestroy()
    {
        // The banner refreshes itself until destroyed.
        if (bv != null) bv.destroy();
        super.onDestroy();
    }

    /**
     * Set by showAlert before either dialog opens. The dialog callbacks read it when a button is
     * pressed, not when the dialog was built.
     */
    private OcrInfo             currentOcr;
    private void modifyTitle()
    {
        // Pre-filled with the current title. A null title leaves the box empty.
        final EditText editText = new EditText(this);
        if (currentOcr.title != null)
        {
            editText.setText(currentOcr.title);
        }
        AlertDialog.Builder inputDialog = new AlertDialog.Builder(this);
        inputDialog.setTitle("输入文件标题").setView(editText);
        inputDialog.setPositiveButton("确定",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // An empty entry stores "" rather than null. onBindViewHolder then shows
                        // that empty title instead of falling back to the digest.
                        currentOcr.title = editText.getText().toString();
                        // The record is already in the shared list and was changed in place, so
                        // updateOcr only rewrites the file.
                        DataManager.sharedManager().updateOcr(currentOcr);
                        adapter.notifyDataSetChanged();
                    }
                }).setNegativeButton("取消",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).show();
    }

    private void tryDeleteOcr()
    {
        AlertDialog.Builder inputDialog = new AlertDialog.Builder(this);
        inputDialog.setTitle("是否确认要删除文件?");
        inputDialog.setPositiveButton("确定",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Removes the record from the shared list and rewrites the file. The
                        // refresh then picks up the smaller getItemCount.
                        DataManager.sharedManager().deleteOcr(currentOcr);
                        adapter.notifyDataSetChanged();
                    }
                }).setNegativeButton("取消",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).show();
    }

    /**
     * Builds two parallel lists: items holds the label for row i and callbacklist holds its
     * action. The index the sheet reports picks the action, so the two lists must be added to in
     * the same order. Indexes past the last action are ignored.
     */
    private void showAlert(final OcrInfo ocr) {
        currentOcr = ocr;
        final ArrayList<MMAlert.ItemType> items = new ArrayList<>();
        final ArrayList<Operator> callbacklist = new ArrayList<>();
        MMAlert.ItemType type = MMAlert.newItemType();
        type.item = "修改标题";
        items.add(type);
        callbacklist.add(new Operator() {
            @Override
            public void work() {
                modifyTitle();
            }
        });
        type = MMAlert.newItemType();
        type.item = "删除";
        items.add(type);
        callbacklist.add(new Operator() {
            @Override
            public void work() {
                tryDeleteOcr();
            }
        });
        MMAlert.ItemType[] alertItems = new MMAlert.ItemType[items.size()];
        items.toArray(alertItems);
        MMAlert.showAlert(this, "", MMAlert.ActionSheetStyle.ACTIONSHEET_STYLE_TEXT, alertItems, null, new MMAlert.OnAlertSelectId() {
            @Override
            public void onClick(int whichButton) {
                if (whichButton < callbacklist.size()) {
                    callbacklist.get(whichButton).work();
                }
            }
        });
    }

    /**
     * One no-argument action, run when its action-sheet row is picked.
     */
    public interface Operator {
        void work();
    }

    public class RecyclerViewAdapter extends RecyclerView.Adapter<RecyclerViewAdapter.OcrViewHolder> {
        private Context context;

        public RecyclerViewAdapter(Context context) {
            this.context = context;
        }

        @Override
        public OcrViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            View v = LayoutInflater.from(context).inflate(R.layout.item_image,viewGroup,false);
            return new OcrViewHolder(v);
        }

        @Override
        public void onBindViewHolder(OcrViewHolder holder, final int position) {
            // The adapter position is used directly as the index into the shared list.
            final OcrInfo ocr = DataManager.sharedManager().ocrs.get(position);
            // A title, once set, is shown instead of the digest.
            if (ocr.title != null)
            {
                holder.digestText.setText(ocr.title);
            }else
            {
                holder.digestText.setText(ocr.digest);
            }
            
            holder.dateText.setText(ocr.createDate());
            // Holders are recycled, so each branch sets the scale type and padding. Without that,
            // a photo row could keep the 30dp padding left by a placeholder row.
            // BitmapFactory.decodeFile returns null for a file it cannot decode, which leaves the
            // image view empty.
            String path = ocr.imagePathFor(0);
            if (path != null && path.length() > 0)
            {
                Bitmap bmp = BitmapFactory.decodeFile(ocr.imagePathFor(0));
                holder.imageView.setImageBitmap(bmp);
                holder.imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                holder.imageView.setPadding(0,0,0,0);
            }else
            {
                holder.imageView.setImageResource(R.mipmap.history_mosheng);
                holder.imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                int  gap = DisplayUtil.dip2px(HistoryActivity.this,30);
                holder.imageView.setPadding(gap,gap,gap,gap);
            }
            // This listener looks up the record again at click time using the position captured
            // when the row was bound. The more button uses the record captured at bind time.
            holder.rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    OcrResultActivity.startActivity(HistoryActivity.this,DataManager.sharedManager().ocrs.get(position));
                }
            });
            holder.moreBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                   showAlert(ocr);
                }
            });
        }

        @Override
        public int getItemCount() {
            // Follows the shared list's size, so a delete or insert shows after the next
            // notifyDataSetChanged.
            return DataManager.sharedManager().ocrs.size();
        }


        /**
         * Caches the child views of one item_image row so binding does not search the layout
         * again.
         */
        class OcrViewHolder extends RecyclerView.ViewHolder{
            TextView digestText;
            TextView dateText;
            ImageView imageView;
            ImageButton moreBtn;
            RelativeLayout rootView;
            public OcrViewHolder(View itemView) {
                super(itemView);
                digestText=(TextView) itemView.findViewById(R.id.text_digest);
                dateText=(TextView) itemView.findViewById(R.id.text_date);
                imageView=(ImageView) itemView.findViewById(R.id.imageview);
                moreBtn=(ImageButton) itemView.findViewById(R.id.btn_more);
                rootView=(RelativeLayout) itemView.findViewById(R.id.root);
            }
        }
    }
}
