/*
 * Shows a shared list of OCR pages in a three-column grid, where a long press drags a page to a
 * new place and a trailing cell adds a page from the camera or the gallery. The pages arrive
 * through the static g_pages field, which showImages fills before launch; the adapter, the click
 * handlers and the result handling all work on that one list. A captured or picked image lands in
 * the fixed save file, is copied under a new name and resized into a thumbnail. A crop result
 * overwrites the files of the page remembered in currentPage. The go button hands the list to the
 * OCR screen.
 */
package com.welbelix.textocr;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;
import android.widget.Toast;

import com.baidu.ocr.ui.camera.CameraActivity;
import com.githang.statusbar.StatusBarCompat;
import com.welbelix.lib.CameraOrientationHelper;
import com.welbelix.lib.FileHelper;
import com.welbelix.lib.MMAlert;
import com.welbelix.lib.recyclerview.RecyAdapter;
import com.welbelix.lib.recyclerview.recyevent.OnRecyclerItemClickListener;
import com.welbelix.lib.recyclerview.recyevent.RecyItemTouchHelperCallback;
import com.sangcomz.fishbun.FishBun;
import com.sangcomz.fishbun.Fishton;
import com.sangcomz.fishbun.adapter.image.impl.PicassoAdapter;
import com.sangcomz.fishbun.define.Define;
import com.sangcomz.fishbun.ui.detail.DetailActivity;
import com.squareup.picasso.Picasso;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.UUID;

public class ImagesSelectActivity extends Activity {
    /**
     * The single list read and changed by every part of this screen; new pages are appended here
     * and the adapter is told to redraw, so no second copy needs syncing.
     */
    public static ArrayList<OcrPageInfo> g_pages;

    /**
     * Shared by the camera and gallery launches, so both results land in the same branch of
     * onActivityResult.
     */
    private static final int REQUEST_CODE_GENERAL = 105;

    RecyclerView mRecyclerView;
    LinearLayoutManager mLayoutManager;
    RecyAdapter mRecyAdapter;

    /**
     * onActivityResult also handles this code: a child started with it that returns RESULT_OK
     * closes this screen with RESULT_OK too.
     */
    public static final int		REQUEST_CODE_SELECT			= 106;

    /**
     * Stores the list before the launch because onCreate reads g_pages right away. Without a list
     * (a restore in a new process) the screen closes.
     */
    public static void showImages(ArrayList<OcrPageInfo> pages, Activity who) {
        g_pages = pages;
        who.startActivityForResult(new Intent(who, ImagesSelectActivity.class), REQUEST_CODE_SELECT);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (g_pages == null) {
            finish();
            return;
        }
        setContentView(R.layout.activity_images_select);

        StatusBarCompat.setTranslucent(getWindow(),true);
        StatusBarCompat.setLightStatusBar(getWindow(), true);

        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mRecyclerView = (RecyclerView)findViewById(R.id.recycle_view);//获取RecyclerView
        //创建布局管理
        mLayoutManager = new GridLayoutManager(this, 3,LinearLayoutManager.VERTICAL,false);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setHasFixedSize(true);
        //创建数据适配器
        mRecyAdapter = new RecyAdapter(R.layout.item_ocr_image, g_pages, true, this);

        final RecyItemTouchHelperCallback itemTouchHelperCallback = new RecyItemTouchHelperCallback(mRecyAdapter, false, true);
        final ItemTouchHelper itemTouchHelper = new ItemTouchHelper(itemTouchHelperCallback);
        // Dragging is started by hand from onLongClick below.
        itemTouchHelper.attachToRecyclerView(mRecyclerView);

        mRecyclerView.addOnItemTouchListener(new OnRecyclerItemClickListener(mRecyclerView){
            @Override
            public void onItemClick(RecyclerView.ViewHolder viewHolder) {
                // Index 0 to size-1 is a page; with 3 pages, position 3 is the add cell.
                int pos = viewHolder.getAdapterPosition();
                // the trailing "add" cell offers camera or gallery
                if (pos >= g_pages.size()) {
                    ArrayList<MMAlert.ItemType>       itemsList = new ArrayList<MMAlert.ItemType>();
                    // Runs parallel to itemsList: the sheet's index picks the action at the same
                    // index, e.g. 0 runs the camera and 1 the gallery.
                    final ArrayList<HistoryActivity.Operator> callbackList = new ArrayList<HistoryActivity.Operator>();
                    MMAlert.ItemType item = MMAlert.newItemType();
                    item.item = "相机";
                    itemsList.add(item);
                    callbackList.add(new HistoryActivity.Operator(){
                        @Override
                        public void work() {
                            addImageFromCamera();
                        }
                    });

                    item = MMAlert.newItemType();
                    item.item = "手机相册";
                    itemsList.add(item);
                    callbackList.add(new HistoryActivity.Operator(){
                        @Override
                        public void work() {
                            addImageFromLibrary();
                        }
                    });

                    int     count = itemsList.size();
                    MMAlert.ItemType[]  items = new MMAlert.ItemType[count];
                    itemsList.toArray(items);
                    MMAlert.showAlert(ImagesSelectActivity.this, "添加照片", MMAlert.ActionSheetStyle.ACTIONSHEET_STYLE_TEXT, items, null, new MMAlert.OnAlertSelectId() {
                        @Override
                        public void onClick(int whichButton) {
                            // An index past the two actions does nothing.
                            if (whichButton < callbackList.size()) {
                                callbackList.get(whichButton).work();
                            }
                        }
                    });
                }
            }

            @Override
            public void onLongClick(RecyclerView.ViewHolder vh) {
                // The add cell sits at index g_pages.size(), so it is never dragged; with 3 pages
                // a long press on position 3 is ignored.
                if (vh.getLayoutPosition() != g_pages.size())
                {
                    itemTouchHelper.startDrag(vh);
                }
            }
        });
        mRecyclerView.setAdapter(mRecyAdapter);

        findViewById(R.id.btn_go).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ImagesOcrActivity.showImages(g_pages, ImagesSelectActivity.this);
            }
        });
    }

    /**
     * Builds one file Uri per page from its big file, in list order, so pos indexes the same page
     * as in g_pages, then opens the FishBun detail viewer at that page.
     */
    public void showImage(int pos)
    {
        ArrayList<Uri> urls = new ArrayList<Uri>();
        for(int i = 0; i < g_pages.size(); i ++)
        {
            OcrPageInfo current = g_pages.get(i);
            urls.add(Uri.fromFile(new File(current.bigFilePath())));
        }

        // The builder is only configured here and never started; DetailActivity is launched by
        // hand below.
        FishBun.with(this)
                .setImageAdapter(new PicassoAdapter())
                .setActionBarColor(Color.parseColor("#ffffff"), Color.parseColor("#ffffff"), true)
                .setActionBarTitleColor(Color.parseColor("#000000"))
                .setCamera(false)
                .setAllViewTitle("所有照片")
                .setRequestCode(7)
                .setHomeAsUpIndicatorDrawable(ContextCompat.getDrawable(this, R.drawable.ic_arrow_back_black_24dp))
                .setOkButtonDrawable(ContextCompat.getDrawable(this, R.drawable.ic_check_black_24dp))
        ;

        // The images reach the viewer through the Fishton singleton rather than the intent.
        Fishton.getInstance().pickerImages = urls.toArray(new Uri[urls.size()]);

        Intent intent = new Intent(this, DetailActivity.class);
        intent.putExtra(Define.BUNDLE_NAME.POSITION.name(), pos);
        intent.putExtra("show_select", false);

        // Request code 130 has no case in onActivityResult, so whatever the viewer returns is
        // dropped.
        startActivityForResult(intent, 130);
    }

    private void addImageFromCamera()
    {
        // Until the OCR manager reports a valid token, only a toast is shown and nothing is
        // launched.
        if (!OcrManager.sharedManager().checkTokenStatus()) {
            Toast.makeText(this, "正在初始化，请稍等...", Toast.LENGTH_LONG).show();
            return;
        }

        // The result branch copies whatever is at the save path, so clearing it first makes sure
        // the file found there later comes from this launch.
        File saveFile = new File(FileUtil.getSaveFile(getApplication()).getAbsolutePath());
        if (saveFile.exists()) {
            saveFile.delete();
        }

        Intent intent = new Intent(this, CameraActivity.class);
        intent.putExtra("outputFilePath",
                FileUtil.getSaveFile(getApplication()).getAbsolutePath());
        intent.putExtra("contentType",
                "general");
        // This extra is the only difference from addImageFromLibrary, which starts the same
        // activity without it.
        intent.putExtra("startOnCamera", "1");
        startActivityForResult(intent, REQUEST_CODE_GENERAL);
    }

    private void addImageFromLibrary()
    {
        if (!OcrManager.sharedManager().checkTokenStatus()) {
            Toast.makeText(this, "正在初始化，请稍等...", Toast.LENGTH_LONG).show();
            return;
        }

        File saveFile = new File(FileUtil.getSaveFile(getApplication()).getAbsolutePath());
        if (saveFile.exists()) {
            saveFile.delete();
        }

        Intent intent = new Intent(this, CameraActivity.class);
        intent.putExtra("outputFilePath",
                FileUtil.getSaveFile(getApplication()).getAbsolutePath());
        intent.putExtra("contentType",
                "general");
        startActivityForResult(intent, REQUEST_CODE_GENERAL);
    }

    /**
     * Remembered across the crop launch because the crop result does not say which page it belongs
     * to.
     */
    OcrPageInfo currentPage;
    /**
     * Crops the page's big file into the shared save file; the result comes back under
     * UCrop.REQUEST_CROP and replaces that page's images in place.
     */
    public void startCrop(OcrPageInfo page)
    {
        currentPage = page;
        File saveFile = new File(FileUtil.getSaveFile(getApplication()).getAbsolutePath());
        if (saveFile.exists()) {
            saveFile.delete();
        }

        UCrop.Options options = new UCrop.Options();
        // Lets the user change the crop frame's aspect ratio freely instead of keeping a fixed
        // one.
        options.setFreeStyleCropEnabled(true);
        UCrop.of(Uri.fromFile(new File(page.bigFilePath())), Uri.fromFile(new File(FileUtil.getSaveFile(getApplication()).getAbsolutePath())))
                .withOptions(options)
                .start(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case REQUEST_CODE_SELECT:
                if (resultCode == RESULT_OK) {
                    setResult(RESULT_OK);
                    finish();
                }
                break;
            case REQUEST_CODE_GENERAL:
                if (resultCode == RESULT_OK) {

                    // Big and thumbnail files get separate random names, so a new page never
                    // overwrites an existing page's files.
                    OcrPageInfo page = new OcrPageInfo();
                    page.bigFileName = UUID.randomUUID().toString() + ".jpg";
                    page.thumbFileName = UUID.randomUUID().toString() + ".jpg";
                    // The file CameraActivity was told to write to in addImageFromCamera or
                    // addImageFromLibrary.
                    String srcPath = FileUtil.getSaveFile(getApplicationContext()).getAbsolutePath();
                    FileHelper.copyFile(new File(srcPath), new File(page.bigFilePath()));

                    Bitmap bitmap = CameraOrientationHelper.resizeImage(UIApplication.mAppPath + page.bigFileName,90000);
                    // try-with-resources closes the stream whether or not compress succeeds.
                    try (FileOutputStream out = new FileOutputStream(new File(page.thumbFilePath()))) {
                        // JPEG quality 86 on the 0 to 100 scale.
                        bitmap.compress(Bitmap.CompressFormat.JPEG,  86, out);

                        // The page is added only after the thumbnail is written. If that step
                        // throws, no page is added, its files are removed and the user is told.
                        g_pages.add(page);
                        mRecyAdapter.notifyDataSetChanged();
                    }
                    catch (Exception e)
                    {
                        // Removes both files so a failed add leaves no orphan files.
                        new File(page.bigFilePath()).delete();
                        new File(page.thumbFilePath()).delete();
                        Toast.makeText(this, "添加照片失败", Toast.LENGTH_LONG).show();
                    }
                }
                break;
            case UCrop.REQUEST_CROP:
                if (resultCode == RESULT_OK) {
                    Uri resultUri = UCrop.getOutput(data);
                    // If the crop output can't be resolved to an existing file, the page is left
                    // untouched.
                    String srcPath = FileHelper.getRealFilePath(this, resultUri);
                    if (srcPath == null || !new File(srcPath).exists())
                        break;

                    OcrPageInfo page = currentPage;
                    File file = new File(page.bigFilePath());
                    // The old files are deleted and their Picasso cache entries cleared, because
                    // the new images reuse the same paths and would otherwise show the cached
                    // bitmaps.
                    file.delete();

                    file = new File(page.thumbFilePath());
                    file.delete();
                    Picasso.with(this).invalidate(Uri.fromFile(new File(page.bigFilePath())));
                    Picasso.with(this).invalidate(Uri.fromFile(new File(page.thumbFilePath())));

                    // Reuses the page's existing file names, so its place in the list and its
                    // identity stay the same.
                    FileHelper.copyFile(new File(srcPath), new File(page.bigFilePath()));

                    Bitmap bitmap = CameraOrientationHelper.resizeImage(UIApplication.mAppPath + page.bigFileName,90000);
                    try (FileOutputStream out = new FileOutputStream(new File(page.thumbFilePath()))) {
                        bitmap.compress(Bitmap.CompressFormat.JPEG,  86, out);

                        // Redraw happens only when the thumbnail was written. If the write fails,
                        // the old thumbnail is already gone, so the user is told.
                        mRecyAdapter.notifyDataSetChanged();
                    }
                    catch (Exception e)
                    {
                        Toast.makeText(this, "裁剪失败", Toast.LENGTH_LONG).show();
                    }
                }
                break;
        }
    }
}
