// Stand-in for the uCrop library's crop screen: it shows the picture, and 完成 writes it to the
// output Uri and returns RESULT_OK with that Uri; back cancels. It does no cropping of its own.
package com.yalantis.ucrop;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.io.InputStream;
import java.io.OutputStream;

public class UCropActivity extends Activity {
    public Button doneButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Uri input = getIntent().getParcelableExtra(UCrop.EXTRA_INPUT_URI);
        final Uri output = getIntent().getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        doneButton = new Button(this);
        doneButton.setText("完成");
        layout.addView(doneButton);
        ImageView imageView = new ImageView(this);
        imageView.setImageURI(input);
        layout.addView(imageView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(layout);
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    InputStream in = getContentResolver().openInputStream(input);
                    OutputStream out = getContentResolver().openOutputStream(output);
                    byte[] buffer = new byte[8192];
                    int len;
                    while ((len = in.read(buffer)) > 0) {
                        out.write(buffer, 0, len);
                    }
                    out.close();
                    in.close();
                    setResult(RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, output));
                } catch (Exception e) {
                    setResult(RESULT_CANCELED);
                }
                finish();
            }
        });
    }
}
