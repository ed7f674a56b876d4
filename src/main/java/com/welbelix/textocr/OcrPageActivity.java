/*
 * Lets the user read and correct the OCR text of one page, with a zoomable view of the page image
 * for proofreading. showOcrPage stores the page and title in static fields and starts the
 * activity, and onCreate reads them. Edits mark the page modified, and the save button writes the
 * text back into the shared OcrPageInfo object. Leaving through the back button or the back key
 * asks whether to save when there are unsaved edits.
 */
package com.welbelix.textocr;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.githang.statusbar.StatusBarCompat;
import com.welbelix.lib.CameraOrientationHelper;
import com.welbelix.lib.DisplayUtil;
import com.welbelix.lib.KeyboardUtil;
import com.welbelix.lib.PinchImageView;

/**
 * Shows and edits one page's OCR text. Its input is passed through static fields set just before
 * launch, so those fields must be set before the activity starts; without a page (a restore in a
 * new process) it closes.
 */
public class OcrPageActivity extends Activity {

    /**
     * Shared with the caller: saving assigns ocrResult on this same object, so the caller sees the
     * edit without any result being returned.
     */
    public static OcrPageInfo g_page;
    public static String g_title;
    /**
     * The intent carries no data, so this is the way to open the page.
     */
    public static void showOcrPage(OcrPageInfo page, Activity from, String title) {
        g_page = page;
        g_title = title;
        
        Intent it = new Intent(from, OcrPageActivity.class);
        from.startActivity(it);
    }
    
    KeyboardUtil util;
    EditText editText;
    PinchImageView pinchImageView;
    ImageView checkImageView;
    TextView checkTextView;
    
    
    /**
     * True after any edit since opening or since the last save; it decides whether tryToBack shows
     * the confirm dialog.
     */
    boolean modified = false;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (g_page == null) {
            finish();
            return;
        }
        setContentView(R.layout.activity_ocr_page);
    
        StatusBarCompat.setTranslucent(getWindow(), true);
        StatusBarCompat.setLightStatusBar(getWindow(), true);
    
        StatusBarCompat.setTranslucent(getWindow(), false);
        StatusBarCompat.setLightStatusBar(getWindow(), false);
    
        editText = (EditText)findViewById(R.id.edit_content);
        // The text is set before the watcher is attached below, so loading it does not count as an
        // edit.
        editText.setText(g_page.ocrResult);
    
        pinchImageView = (PinchImageView) findViewById(R.id.imageview_correct);
        
        checkImageView = (ImageView)findViewById(R.id.tab4_image);
        checkTextView = (TextView)findViewById(R.id.tab4_text);
        
        TextView title = (TextView)findViewById(R.id.title);
        title.setText(g_title);
        
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            
            }
    
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                modified = true;
                
                // After each change the extra line spacing is cleared and then set back to 8 dp.
                editText.setLineSpacing(0, 1.0f);
                editText.setLineSpacing(DisplayUtil.dip2px(OcrPageActivity.this, 8.0f), 1.0f);
            }
    
            @Override
            public void afterTextChanged(Editable s) {
            
            }
        });
        
        
        
        // Keeps the keyboard hidden when the page opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    
        
        Button saveBtn = (Button) findViewById(R.id.btn_more);
        
        saveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saving only updates the in-memory page object and clears the modified flag.
                String str = editText.getText().toString();
                g_page.ocrResult = str;
                Toast.makeText(OcrPageActivity.this, "保存成功", Toast.LENGTH_LONG).show();
                modified = false;
            }
        });
        
        
        ImageButton backBtn = (ImageButton)findViewById(R.id.btn_back);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tryToBack();
            }
        });
        
        findViewById(R.id.tab4).setOnClickListener(new View.OnClickListener() {
    
            @Override
            public void onClick(View v) {
                // Check mode is allowed only when the page has an image file name. The image
                // view's visibility doubles as the mode flag.
                String path = g_page.bigFileName;
                if (path == null || path.length() == 0) {
                  
                    Toast.makeText(OcrPageActivity.this, "没有对应图片", Toast.LENGTH_SHORT).show();
                } else {
                    if (inCheckMode()) {
                        showCheck(false);
                    } else {
                        showCheck(true);
                    }
                }
            }
    
        });
        
        
        // The page image is loaded once here; toggling check mode only changes the view's
        // visibility.
        Bitmap bitmap = CameraOrientationHelper.getOrientationBitmap(g_page.bigFilePath());
        pinchImageView.setImageBitmap(bitmap);
        
    }
    
    private boolean inCheckMode() {
        return pinchImageView.getVisibility() == View.VISIBLE;
    }
    
    /**
     * Switches the tab icon and text colour between their selected and normal states along with
     * the image view's visibility.
     */
    private void showCheck(boolean toShow) {
        if (toShow) {
            checkImageView.setImageResource(R.mipmap.result_proofread_prs);
            checkTextView.setTextColor(0xff3e9ffa);
            pinchImageView.setVisibility(View.VISIBLE);
        } else {
            checkImageView.setImageResource(R.mipmap.result_proofread);
            checkTextView.setTextColor(0xff333333);
            pinchImageView.setVisibility(View.GONE);
        }
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // The back key is consumed so it goes through the same unsaved-changes check as the back
        // button.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
         
            tryToBack();
            
            return true;
        }
        
        return super.onKeyDown(keyCode, event);
    }
    
    public void tryToBack() {
        // With unsaved edits, a dialog offers saving then closing, or discarding then closing;
        // dismissing it keeps the page open. Without edits the page closes at once.
        if (modified) {
            
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
     
            // set title
            alertDialogBuilder.setTitle("文本还未保存，您是否要退出？");
            
            alertDialogBuilder.setPositiveButton("保存并退出", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    String str = editText.getText().toString();
                    g_page.ocrResult = str;
                    
                    finish();
                }
            });
    
            alertDialogBuilder.setNegativeButton("放弃修改并退出", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            });
     
    
            // create alert dialog
            AlertDialog alertDialog = alertDialogBuilder.create();
     
            alertDialog.show();
        } else {
            finish();
        }

    }
}
