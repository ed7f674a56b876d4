package com.welbelix.lib;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;

/**
 * Action sheet at the bottom of the screen: the items, then a cancel row whose index is
 * items.length. The callback gets the index of the row tapped.
 */
public class MMAlert {

    public enum ActionSheetStyle {
        ACTIONSHEET_STYLE_TEXT
    }

    public static class ItemType {
        public String item;
    }

    public interface OnAlertSelectId {
        void onClick(int whichButton);
    }

    public static ItemType newItemType() {
        return new ItemType();
    }

    /**
     * cancel is the cancel row's text; null gives 取消.
     */
    public static AlertDialog showAlert(Context context, String title, ActionSheetStyle style, ItemType[] items, String cancel, final OnAlertSelectId alertDo) {
        // One extra row for cancel, always the last.
        String[] rows = new String[items.length + 1];
        for (int i = 0; i < items.length; i++) {
            rows[i] = items[i].item;
        }
        rows[items.length] = cancel == null ? "取消" : cancel;
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // An empty title is left off, so the list starts at the top of the sheet.
        if (title != null && title.length() > 0) {
            builder.setTitle(title);
        }
        builder.setItems(rows, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                alertDo.onClick(which);
            }
        });
        AlertDialog dialog = builder.create();
        // Gravity is set on the window before show, so the sheet opens at the bottom.
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        dialog.show();
        // Returned already showing, so the caller can dismiss it.
        return dialog;
    }
}
