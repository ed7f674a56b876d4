/*
 * Runs text recognition over a list of pages one at a time, shows each page's state in a
 * three-column grid, and saves the joined text as a new record. startOcr walks the pages in order,
 * and each page's finish callback starts the next. It marks a page mode 1 while it runs, mode 2
 * when text came back and mode 3 otherwise. The go button is refused until the walk ends; it then
 * inserts the record through DataManager, opens OcrResultActivity and returns RESULT_OK to the
 * caller.
 */
package com.welbelix.textocr;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;
import android.widget.Toast;

import com.githang.statusbar.StatusBarCompat;
import com.welbelix.lib.recyclerview.OcrAdapter;
import com.welbelix.lib.recyclerview.recyevent.OnRecyclerItemClickListener;
import com.welbelix.lib.recyclerview.recyevent.RecyItemTouchHelperCallback;

import java.util.ArrayList;

/**
 * Takes its pages through the static g_pages instead of the Intent, so g_pages must be set by
 * showImages before this activity is created; without it (a restore in a new process) it closes.
 */
public class ImagesOcrActivity extends Activity {

    /**
     * Shared with the caller by reference, so the mode and ocrResult values written here are on
     * the caller's page objects too.
     */
    public static ArrayList<OcrPageInfo> g_pages;
    /**
     * The caller receives this activity's result under this request code.
     */
    private static final int REQUEST_CODE_SELECT = 106;

    public static void showImages(ArrayList<OcrPageInfo> pages, Activity from)
    {
        g_pages = pages;
        from.startActivityForResult(new Intent(from,ImagesOcrActivity.class),REQUEST_CODE_SELECT);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        if (g_pages == null) {
            finish();
            return;
        }
        setContentView(R.layout.activity_images_ocr);
        StatusBarCompat.setTranslucent(getWindow(), true);
        StatusBarCompat.setLightStatusBar(getWindow(), true);
        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        mRecyclerView = (RecyclerView) findViewById(R.id.recycle_view);
        mLayoutManager = new GridLayoutManager(this,3,GridLayoutManager.VERTICAL,false);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setHasFixedSize(true);
        mRecyAdapter = new OcrAdapter(R.layout.item_ocr_page,g_pages,false,this);
        RecyItemTouchHelperCallback itemTouchHelperCallback = new RecyItemTouchHelperCallback(mRecyAdapter, false, false);
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(itemTouchHelperCallback);
        itemTouchHelper.attachToRecyclerView(mRecyclerView);
        mRecyclerView.addOnItemTouchListener(new OnRecyclerItemClickListener(mRecyclerView) {
            @Override
            public void onItemClick(RecyclerView.ViewHolder vh) {
                // 获得点击的position
                int position = vh.getAdapterPosition();
                if (position < g_pages.size() && g_pages.get(position).mode == 2) {
                    String title = String.format("%d/%d", position + 1, g_pages.size());
                    OcrPageActivity.showOcrPage(g_pages.get(position), ImagesOcrActivity.this,title);
                }
            }

            @Override
            public void onLongClick(RecyclerView.ViewHolder vh) {
               
            }
        });
        mRecyclerView.setAdapter(mRecyAdapter);
        // Starts the chain at the first page. Only one detection runs at a time, because each
        // callback starts the next page.
        startOcr(0);
        findViewById(R.id.btn_go).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(!finished) {
                    Toast.makeText(ImagesOcrActivity.this,"识别还未完成，请耐心等待", Toast.LENGTH_LONG).show();
                    return;
                }
                String result = "";
                ArrayList<String> names = new ArrayList<>();
                // Pages without a result are skipped, and the texts of the rest are joined with a
                // blank line.
                for (int i =0;i< g_pages.size();i++){
                    if (g_pages.get(i).ocrResult != null) {
                        // names doubles as a "first kept page" test, so the separator goes only
                        // between texts. Pages A with text, B without and C with text give
                        // "A\n\nC" and the big file names of A and C.
                        if(names.isEmpty())
                        {
                            result = result + g_pages.get(i).ocrResult;
                        }else {
                            result = result +"\n\n";
                            result = result + g_pages.get(i).ocrResult;
                        }
                        names.add(g_pages.get(i).bigFileName);
                    }
                }
                // If no page has text, result is "" and names is empty, so the record is saved
                // with no digest and no images.
                OcrInfo ocr = DataManager.sharedManager().insertOcr(result,names);
                OcrResultActivity.startActivity(ImagesOcrActivity.this,ocr);
                // Set before finish so the activity that called showImages receives RESULT_OK.
                setResult(RESULT_OK);
                finish();
            }
        });
    }
    RecyclerView    mRecyclerView;
    OcrAdapter      mRecyAdapter;
    LinearLayoutManager mLayoutManager;
    /**
     * Turns true only when startOcr passes the last index. Until then the go button shows a toast
     * and returns.
     */
    boolean         finished = false;
    /**
     * Pages already in mode 2 are skipped. Any other mode, including an earlier failure (3), is
     * sent for detection again.
     */
    private void startOcr(final int pageIndex)
    {
        if (pageIndex >= g_pages.size())
        {
            finished = true;
        }else {
            final OcrPageInfo page = g_pages.get(pageIndex);
            if (page.mode == 2) {
                startOcr(pageIndex+1);
            } else {
                // Marks the page as running and redraws so the grid shows it before detection
                // starts.
                page.mode = 1;
                mRecyAdapter.notifyDataSetChanged();

                OcrManager.sharedManager().detectImage(ImagesOcrActivity.this, page.bigFilePath(), new OcrManager.OcrFinishObserver() {
                    @Override
                    public void onFinish(String result) {
                        // A null or empty result marks the page as failed (3), and ocrResult stays
                        // as it was. In either case the grid is redrawn and the next page starts.
                        if (result != null && result.length() > 0) {
                            page.ocrResult = result;
                            page.mode = 2;

                        } else {
                            page.mode = 3;
                            
                        }
                        mRecyAdapter.notifyDataSetChanged();
                        startOcr(pageIndex+1);
                    }
                });
            }
        }
    }
}
