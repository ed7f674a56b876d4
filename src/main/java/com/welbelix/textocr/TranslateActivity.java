/*
 * Shows a piece of text next to its machine translation. startActivity stores the text in a static
 * field; onCreate shows it read-only and at once requests a translation with the current mode. The
 * mode button opens an action sheet whose entries set a numeric mode code and relabel the button,
 * but a new translation runs only when the translate button is pressed. Results come back through
 * a TranslateManager callback that dismisses a progress HUD and fills the lower text box, and two
 * copy buttons put either text on the clipboard. An interstitial ad may be loaded and is shown as
 * soon as it arrives.
 */
package com.welbelix.textocr;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.githang.statusbar.StatusBarCompat;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.welbelix.lib.DisplayUtil;
import com.welbelix.lib.KeyboardUtil;
import com.welbelix.lib.MMAlert;
import com.qq.e.ads.interstitial.AbstractInterstitialADListener;
import com.qq.e.ads.interstitial.InterstitialAD;
import com.qq.e.comm.util.AdError;

import java.util.ArrayList;

public class TranslateActivity extends Activity {

    /**
     * Holds the text handed over by startActivity; onCreate and every startTranslate call read it.
     * The static call must therefore come before the launch, and a later call replaces the text
     * for any instance still open.
     */
    private static String g_str = null;

    /**
     * g_str is set before the Intent is sent, so the value is already in place when onCreate runs.
     */
    public static void startActivity(Context context, String str) {
        g_str = str;

        Intent intent = new Intent(context, TranslateActivity.class);
        context.startActivity(intent);
    }

    EditText oldEditText,editText;
    KeyboardUtil util;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_translate);
        StatusBarCompat.setTranslucent(getWindow(), false);
        StatusBarCompat.setLightStatusBar(getWindow(), false);

        oldEditText = (EditText) findViewById(R.id.old_edit_content);
        // The source text is shown as given. Removing the key listener blocks keyboard edits, so
        // the box keeps matching g_str, which is what gets translated.
        oldEditText.setText(g_str);
        oldEditText.setKeyListener(null);
        editText = (EditText) findViewById(R.id.edit_content);

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // On every change the extra line spacing is first reset to zero and then set to
                // 8dp converted to pixels, with a multiplier of 1.
                editText.setLineSpacing(0,1);
                editText.setLineSpacing(DisplayUtil.dip2px(TranslateActivity.this, 8), 1);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Keeps the soft keyboard hidden when the screen opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        ImageButton backBtn = (ImageButton)findViewById(R.id.btn_back);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        //广告
        if (DataManager.sharedManager().showChaping()) {
            // The interstitial is requested only when DataManager.showChaping() returns true.
            showAD();
        }

        // Translation starts right away with the default mode 0; the translate button below
        // repeats the request with whatever mode is selected at that moment.
        startTranslate();

        findViewById(R.id.btn_translate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startTranslate();
            }
        });

        modeBtn = (Button)findViewById(R.id.btn_mode);

        modeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMode();
            }
        });
        findViewById(R.id.btn_copy1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                // Copies the read-only source text; the second copy button does the same for the
                // translated text in editText.
                cmb.setText(oldEditText.getText());
                Toast.makeText(TranslateActivity.this,"复制成功",Toast.LENGTH_SHORT).show();
            }
        });
        findViewById(R.id.btn_copy2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                cmb.setText(editText.getText());
                Toast.makeText(TranslateActivity.this,"复制成功",Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Mode code passed to TranslateManager. It starts at 0, the code of the first menu entry, and
     * changes only through showMode's callbacks.
     */
    int mode = 0;
    Button modeBtn;

    /**
     * Builds two parallel lists in the same order: labels in itemsList and actions in
     * callbackList, so the index MMAlert reports picks the matching action. For example, choosing
     * the fourth entry (index 3) sets mode to 15 and copies that entry's label onto modeBtn. Any
     * new entry must be appended to both lists together.
     */
    private void showMode() {
        ArrayList<MMAlert.ItemType> itemsList = new ArrayList<MMAlert.ItemType>();
        final ArrayList<HistoryActivity.Operator> callbackList = new ArrayList<HistoryActivity.Operator>();

        MMAlert.ItemType it = MMAlert.newItemType();
        it.item = "自动检测语言";
        itemsList.add(it);
        // Each label item is kept in a final local so its callback can copy the exact text shown
        // in the sheet onto modeBtn.
        final MMAlert.ItemType  autoType = it;
        callbackList.add(new HistoryActivity.Operator() {
            @Override
            public void work() {
                mode = 0;
                modeBtn.setText(autoType.item);
            }
        });

        it = MMAlert.newItemType();
        it.item = "中文 -> 英文";
        itemsList.add(it);
        final MMAlert.ItemType   zhToEn= it;
        callbackList.add(new HistoryActivity.Operator() {
            @Override
            public void work() {
                mode = 1;
                modeBtn.setText(zhToEn.item);
            }
        });

        it = MMAlert.newItemType();
        it.item = "英文 -> 中文";
        itemsList.add(it);
        final MMAlert.ItemType   enToZh= it;
        callbackList.add(new HistoryActivity.Operator() {
            @Override
            public void work() {
                mode = 2;
                modeBtn.setText(enToZh.item);
            }
        });

        it = MMAlert.newItemType();
        it.item = "中文 -> 日文";
        itemsList.add(it);
        final MMAlert.ItemType   zhToJa= it;
        callbackList.add(new HistoryActivity.Operator() {
            @Override
            public void work() {
                mode = 15;
                modeBtn.setText(zhToJa.item);
            }
        });

        it = MMAlert.newItemType();
        it.item = "日文 -> 中文";
        itemsList.add(it);
        final MMAlert.ItemType   jaToZh= it;
        callbackList.add(new HistoryActivity.Operator() {
            @Override
            public void work() {
                mode = 16;
                modeBtn.setText(jaToZh.item);
            }
        });

        it = MMAlert.newItemType();
        it.item = "中文 -> 韩文";
        itemsList.add(it);
        final MMAlert.ItemType   zhToKo= it;
        callbackList.add(new HistoryActivity.Operator() {
            @Override
            public void work() {
                mode = 11;
                modeBtn.setText(zhToKo.item);
            }
        });

        it = MMAlert.newItemType();
        it.item = "韩文 -> 中文";
        itemsList.add(it);
        final MMAlert.ItemType   koToZh= it;
        callbackList.add(new HistoryActivity.Operator() {
            @Override
            public void work() {
                mode = 12;
                modeBtn.setText(koToZh.item);
            }
        });

        it = MMAlert.newItemType();
        it.item = "中文 -> 法文";
        itemsList.add(it);
        final MMAlert.ItemType   zhToFr= it;
        callbackList.add(new HistoryActivity.Operator() {
            @Override
            public void work() {
                mode = 5;
                modeBtn.setText(zhToFr.item);
            }
        });

        it = MMAlert.newItemType();
        it.item = "法文 -> 中文";
        itemsList.add(it);
        final MMAlert.ItemType   frToZh= it;
        callbackList.add(new HistoryActivity.Operator() {
            @Override
            public void work() {
                mode = 6;
                modeBtn.setText(frToZh.item);
            }
        });

        it = MMAlert.newItemType();
        it.item = "中文 -> 西班牙文";
        itemsList.add(it);
        final MMAlert.ItemType   zhToEs= it;
        callbackList.add(new HistoryActivity.Operator() {
            @Override
            public void work() {
                mode = 3;
                modeBtn.setText(zhToEs.item);
            }
        });

        it = MMAlert.newItemType();
        it.item = "西班牙文 -> 中文";
        itemsList.add(it);
        final MMAlert.ItemType   esToZh= it;
        callbackList.add(new HistoryActivity.Operator() {
            @Override
            public void work() {
                mode = 4;
                modeBtn.setText(esToZh.item);
            }
        });

        // toArray fills the pre-sized array in list order, which preserves the index mapping to
        // callbackList.
        MMAlert.ItemType[] items = new MMAlert.ItemType[itemsList.size()];
        itemsList.toArray(items);

        MMAlert.showAlert(TranslateActivity.this, "",
                MMAlert.ActionSheetStyle.ACTIONSHEET_STYLE_TEXT,
                items,
                null,
                new MMAlert.OnAlertSelectId() {
                    @Override
                    public void onClick(int whichButton) {
                        // Indices at or past callbackList.size() are ignored and leave mode
                        // unchanged.
                        if (whichButton < callbackList.size()) {
                            callbackList.get(whichButton).work();
                        }
                    }
                });
    }

    /**
     * Each call creates a fresh HUD that its observer captures, so overlapping calls each dismiss
     * their own HUD.
     */
    private void startTranslate() {
        final KProgressHUD hud = KProgressHUD.create(this)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel("翻译中...")
                .show();

        // Translates g_str rather than the text box contents, using the mode as it stands at the
        // moment of the call.
        TranslateManager.sharedManager().translateText(
                this,
                g_str,
                mode,
                new TranslateManager.TranslateFinishObserver() {
            @Override
            public void onFinish(String str) {
                hud.dismiss();
                // A null result means failure: a toast appears, and any earlier translation stays
                // in editText.
                if (str == null) {
                    Toast.makeText(TranslateActivity.this, "翻译失败", Toast.LENGTH_SHORT).show();
                } else {
                    editText.setText(str);
                }
            }
        });
    }

    /**
     * Created lazily by getIAD and then reused; showAD relies on getIAD having set it before
     * calling loadAD.
     */
    InterstitialAD iad;
    private InterstitialAD getIAD() {
        if (this.iad == null) {
            // Built from the ad app ID and interstitial slot ID held as constants in
            // UIApplication.
            this.iad = new InterstitialAD(this, UIApplication.GDT_APP_ID, UIApplication.GDT_CHAPING_ID);
        }
        return this.iad;
    }

    private void showAD() {
        // The listener is set before loadAD so that onADReceive can show the ad once it arrives;
        // when no ad is available, nothing happens.
        getIAD().setADListener(new AbstractInterstitialADListener() {
            @Override
            public void onADReceive() {
                iad.show();
            }

            @Override
            public void onNoAD(AdError adError) {
            }
        });
        this.iad.loadAD();
    }
}
