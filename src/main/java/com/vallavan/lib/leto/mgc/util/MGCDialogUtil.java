package com.vallavan.lib.leto.mgc.util;

import android.content.Context;
import android.view.View;

import com.vallavan.lib.leto.widget.ModalDialog;

/** The SDK's coin dialogs. */
public class MGCDialogUtil {
    /** Today's coin limit is reached. */
    public static void showCoinLimit(Context context, View.OnClickListener listener) {
        ModalDialog dialog = new ModalDialog(context);
        dialog.setMessage("今日金币已达上限");
        dialog.setRightButton("确定", listener);
        dialog.show();
    }
}
