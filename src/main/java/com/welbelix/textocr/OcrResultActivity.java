/*
 * Shows an OCR result as editable text with actions to copy, share, translate and proofread it
 * against its source images, paged with previous and next buttons. The record arrives through the
 * static g_ocr set by startActivity, and every handler reads and updates that one object. Edits
 * set the modified flag; the save button, export and save-and-exit each write the text and a
 * 100-character digest back, then pass the record to DataManager.updateOcr. The back button and
 * the hardware back key both go through tryToBack. An interstitial ad may be loaded once setup
 * finishes.
 */
package com.welbelix.textocr;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.githang.statusbar.StatusBarCompat;
import com.welbelix.lib.DisplayUtil;
import com.welbelix.lib.KeyboardUtil;
import com.welbelix.lib.PinchImageView;
import com.qq.e.ads.interstitial.AbstractInterstitialADListener;
import com.qq.e.ads.interstitial.InterstitialAD;
import com.qq.e.comm.util.AdError;

import java.io.File;

public class OcrResultActivity extends Activity{

    /**
     * Handed over through a static field, not Intent extras. It is null when the system restores
     * the activity in a new process, and onCreate then closes the screen.
     */
    private static OcrInfo g_ocr = null;
    /**
     * True after any edit to the text; only the save button clears it, and tryToBack reads it to
     * decide whether to ask before leaving.
     */
    boolean modified = false;
    EditText editText;
    KeyboardUtil util;

    RelativeLayout checkContainer;
    PinchImageView pinchImageView;
    ImageView checkImageView;
    TextView checkTextView;
    /**
     * Zero-based index into g_ocr.imageUrls; the indicator shows it plus one, so index 1 of three
     * images reads as page 2 of 3.
     */
    int currentPage = 0;
    TextView pageIndicatorTextView;

    /**
     * Stores the record before launching, so the new screen's onCreate reads it; a later call
     * replaces it for any open instance as well.
     */
    public static void startActivity(Context context, OcrInfo ocr) {
        g_ocr = ocr;
        Intent intent = new Intent(context, OcrResultActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Returning before setContentView keeps the later view lookups and g_ocr reads from
        // running without a record.
        if (g_ocr == null) {
            finish();
            return;
        }
        setContentView(R.layout.activity_ocr_result);

        StatusBarCompat.setTranslucent(getWindow(), false);
        StatusBarCompat.setLightStatusBar(getWindow(), false);

        editText = (EditText) findViewById(R.id.edit_content);
        editText.setText(g_ocr.getContent());

        checkContainer = findViewById(R.id.check_container);
        pinchImageView = findViewById(R.id.imageview_correct);
        checkImageView = findViewById(R.id.tab4_image);
        checkTextView = findViewById(R.id.tab4_text);
        pageIndicatorTextView = findViewById(R.id.tv_page);

        // The watcher is attached after the initial setText, so loading the recognized text does
        // not mark the screen as modified.
        editText.addTextChangedListener(new TextWatcher(){

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                modified = true;
                // Each change clears the extra spacing and then reapplies 8dp converted to pixels
                // for the current screen.
                editText.setLineSpacing(0.0f,1.0f);
                editText.setLineSpacing(DisplayUtil.dip2px(OcrResultActivity.this, 8), 1.0f);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Keeps the soft keyboard closed on entry even though the screen opens on an EditText.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        Button saveBtn = findViewById(R.id.btn_more);
        saveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String str = editText.getText().toString();
                g_ocr.saveContent(str);
                // Math.min keeps substring in range: a 30-character text is kept whole, a
                // 250-character text keeps its first 100 characters.
                g_ocr.digest = str.substring(0, Math.min(str.length(), 100));
                DataManager.sharedManager().updateOcr(g_ocr);

                // Content is already stored above; the title prompt appears only while the title
                // is null or empty, and cancelling leaves it empty so the next save asks again.
                if (g_ocr.title == null || g_ocr.title.length() == 0) {

                    // This local input shadows the content field, so the dialog's listener reads
                    // the typed title, not the document text.
                    final EditText editText = new EditText(OcrResultActivity.this);
                    if (g_ocr.title != null) {
                        editText.setText(g_ocr.title);
                    }
                    AlertDialog.Builder inputDialog =
                            new AlertDialog.Builder(OcrResultActivity.this);
                    inputDialog.setTitle("输入文件标题").setView(editText);
                    inputDialog.setPositiveButton("确定",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    g_ocr.title = editText.getText().toString();

                                    // A second update stores the title on top of the content saved
                                    // before the dialog opened.
                                    DataManager.sharedManager().updateOcr(g_ocr);
                                    Toast.makeText(OcrResultActivity.this, "保存成功，您可在首页历史记录中查看", Toast.LENGTH_LONG).show();
                                }
                            }).setNegativeButton("取消",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            }).show();
                } else {
                    Toast.makeText(OcrResultActivity.this, "保存成功，您可在首页历史记录中查看", Toast.LENGTH_LONG).show();
                }

                // Cleared at once, even while the title dialog is still open, because the text
                // itself was written before the dialog.
                modified = false;
            }
        });

        ImageButton backBtn = findViewById(R.id.btn_back);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tryToBack();
            }
        });

        findViewById(R.id.tab1).setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                // Copies the whole edited text, saved or not, then leaves proofreading mode.
                cmb.setText(editText.getText());

                Toast.makeText(OcrResultActivity.this, "复制成功", Toast.LENGTH_SHORT).show();

                showCheck(false);
            }
        });

        findViewById(R.id.tab2).setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {

                OcrResultActivity.this.onClickExport();

                showCheck(false);
            }
        });

        findViewById(R.id.tab3).setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                showCheck(false);
                // Hands the current edit box text to translation, which may differ from the stored
                // content.
                TranslateActivity.startActivity(OcrResultActivity.this, editText.getText().toString());
            }
        });

        findViewById(R.id.tab4).setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                // Whether proofreading can toggle depends only on the first image's path, whatever
                // page is current.
                String path = g_ocr.imagePathFor(0);
                if (path == null || path.length() == 0) {
                    Toast.makeText(OcrResultActivity.this, "没有对应图片", Toast.LENGTH_SHORT).show();
                } else {
                    if (inCheckMode()) {
                        showCheck(false);
                    } else {
                        showCheck(true);
                    }
                }
            }
        });

        // The first image is decoded only when image URLs exist; otherwise the viewer starts
        // empty.
        if (g_ocr.imageUrls != null && g_ocr.imageUrls.size() > 0) {
            Bitmap bmp = BitmapFactory.decodeFile(g_ocr.imagePathFor(currentPage));
            pinchImageView.setImageBitmap(bmp);
        }

        findViewById(R.id.btn_prev).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Moving back stops at index 0 with a notice; moving forward stops at size minus
                // one, so the index stays within imageUrls.
                if (currentPage > 0) {
                    --currentPage;
                    pinchImageView.setImageBitmap(BitmapFactory.decodeFile(g_ocr.imagePathFor(currentPage)));
                    pageIndicatorTextView.setText(String.format("第%d/%d页", currentPage + 1, g_ocr.imageUrls.size()));
                } else {
                    Toast.makeText(OcrResultActivity.this, "已经是第一页", Toast.LENGTH_LONG).show();
                }
            }
        });
        findViewById(R.id.btn_next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (currentPage < g_ocr.imageUrls.size() - 1) {
                    ++currentPage;
                    pinchImageView.setImageBitmap(BitmapFactory.decodeFile(g_ocr.imagePathFor(currentPage)));
                    pageIndicatorTextView.setText(String.format("第%d/%d页", currentPage + 1, g_ocr.imageUrls.size()));
                } else {
                    Toast.makeText(OcrResultActivity.this, "已经是最后一页", Toast.LENGTH_LONG).show();
                }
            }
        });
        // The page indicator is only shown when there is more than one image
        if (g_ocr.imageUrls == null || g_ocr.imageUrls.size() <= 1) {
            // INVISIBLE keeps the indicator's space in the layout while hiding it for zero or one
            // image.
            findViewById(R.id.indicator_container).setVisibility(View.INVISIBLE);
        } else {
            findViewById(R.id.indicator_container).setVisibility(View.VISIBLE);
            pageIndicatorTextView.setText(String.format("第%d/%d页", currentPage + 1, g_ocr.imageUrls.size()));
        }

        // The ad is requested only when DataManager reports that it should be shown.
        if (DataManager.sharedManager().showChaping()) {
            showAD();
        }
    }

    private boolean inCheckMode() {
        // Proofreading mode is read from the container's visibility, not from a separate flag.
        return checkContainer.getVisibility() == View.VISIBLE;
    }
    /**
     * Switches the tab icon, the label color (blue when on, dark gray when off) and the container;
     * GONE removes it from layout.
     */
    private void showCheck(boolean show) {
        if (show) {
            checkImageView.setImageResource(R.mipmap.result_proofread_prs);
            checkTextView.setTextColor(0xff3e9ffa);
            checkContainer.setVisibility(View.VISIBLE);
        } else {
            checkImageView.setImageResource(R.mipmap.result_proofread);
            checkTextView.setTextColor(0xff333333);
            checkContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Saves like the save button, without the title prompt and without clearing modified, then
     * shares through a chooser.
     */
    private void onClickExport() {
        String str = editText.getText().toString();
        g_ocr.saveContent(str);
        g_ocr.digest = str.substring(0, Math.min(str.length(), 100));
        DataManager.sharedManager().updateOcr(g_ocr);

        // The share carries both the stored content file as a stream and the same text as plain
        // text, so receivers may use either.
        Uri uri = Uri.fromFile(new File(g_ocr.contentPath()));
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.putExtra(Intent.EXTRA_TEXT, str);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(Intent.createChooser(intent, "分享文件到"));
    }

    /**
     * Returning true consumes the back key so the default finish does not bypass the
     * unsaved-changes check.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            tryToBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * With unsaved edits, asks whether to save then leave or discard then leave; dismissing the
     * dialog keeps the screen open.
     */
    public void tryToBack() {
        if (modified) {
            android.app.AlertDialog.Builder alertDialogBuilder = new android.app.AlertDialog.Builder(this);
            alertDialogBuilder.setTitle("文本还未保存，您是否要退出？");
            alertDialogBuilder.setPositiveButton("保存并退出",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Same write as the save button: content, digest of at most 100
                            // characters, then updateOcr before closing.
                            String str = editText.getText().toString();
                            g_ocr.saveContent(str);
                            g_ocr.digest = str.substring(0, Math.min(str.length(), 100));
                            DataManager.sharedManager().updateOcr(g_ocr);
                            finish();
                        }
                    });
            alertDialogBuilder.setNegativeButton("放弃修改并退出",new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            });
            android.app.AlertDialog alertDialog=alertDialogBuilder.create();
            alertDialog.show();
        } else {
            finish();
        }
    }

    InterstitialAD iad;

    /**
     * Created lazily and reused for the rest of this activity instance.
     */
    private InterstitialAD getIAD() {
        if (iad == null) {
            iad = new InterstitialAD(this, UIApplication.GDT_APP_ID, UIApplication.GDT_CHAPING_ID);
        }
        return iad;
    }

    private void showAD() {
        // The listener is set before loadAD so a fast response is not missed; the ad is shown as
        // soon as it arrives, and a no-ad result is ignored.
        getIAD().setADListener(new AbstractInterstitialADListener() {
            @Override
            public void onNoAD(AdError adError) {
            }

            @Override
            public void onADReceive() {
                iad.show();
            }
        });
        // iad is set here because getIAD above created it.
        iad.loadAD();
    }
}
