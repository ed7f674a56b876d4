// Stand-in for the FishBun picture picker's viewer (not served by the registries here): a title
// bar in the chosen colours with the back drawable, and the picture pickerImages[POSITION].
package com.sangcomz.fishbun.ui.detail;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sangcomz.fishbun.Fishton;
import com.sangcomz.fishbun.define.Define;

public class DetailActivity extends Activity {
    public ImageView imageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Fishton fishton = Fishton.getInstance();
        int position = getIntent().getIntExtra(Define.BUNDLE_NAME.POSITION.name(), 0);

        LinearLayout bar = new LinearLayout(this);
        bar.setBackgroundColor(fishton.colorActionBar);
        ImageButton back = new ImageButton(this);
        back.setImageDrawable(fishton.drawableHomeAsUpIndicator);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        bar.addView(back);
        TextView title = new TextView(this);
        title.setTextColor(fishton.colorActionBarTitle);
        title.setText((position + 1) + "/" + fishton.pickerImages.length);
        bar.addView(title);

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(bar);
        // Only the one picture at POSITION is shown in this stub, while FishBun's DetailActivity
        // pages through all of pickerImages.
        imageView = new ImageView(this);
        layout.addView(imageView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(layout);
        fishton.imageAdapter.loadDetailImage(imageView, fishton.pickerImages[position]);
    }
}
