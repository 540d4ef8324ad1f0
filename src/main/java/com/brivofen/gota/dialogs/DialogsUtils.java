/*
 * Styles dialog windows: places them at the bottom, sizes them as fractions of the visible screen
 * area, optionally removes the background dim, makes the window background transparent and wires a
 * close button. The three behaviour presets combine these steps with different size ratios and dim
 * settings.
 */
package com.brivofen.gota.dialogs;

import android.app.Dialog;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.brivofen.armytycoon2.R;

public class DialogsUtils {
    public static void setCommonDialogBehaviour(Dialog dialog, final View view, final CloseDialogCallBack closeDialogCallBack) {
        // Full visible width and 90 percent of the height, with the dim behind cleared.
        setDialogLocationAndSize(dialog, 1, 0.9f, false);
        setDialogCloseAction(dialog, view, closeDialogCallBack);
        setTransperentDialog(dialog);
    }

    public static void setCommonDialogBehaviour(Dialog dialog, final View view, boolean keepDimBehind, final CloseDialogCallBack closeDialogCallBack) {
        setDialogLocationAndSize(dialog, 1, 0.9f, keepDimBehind);
        setDialogCloseAction(dialog, view, closeDialogCallBack);
        setTransperentDialog(dialog);
    }

    public static void setPopupDialogBehaviour(Dialog dialog, final View view, final CloseDialogCallBack closeDialogCallBack) {
        // 70 percent width and 90 percent height, with the dim behind kept.
        setDialogLocationAndSize(dialog, 0.7f, 0.9f, true);
        setDialogCloseAction(dialog, view, closeDialogCallBack);
        setTransperentDialog(dialog);
    }

    public static void setTransperentDialog(Dialog dialog) {
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
    }

    /**
     * Example: a 1080 by 2000 visible frame with ratios 1 and 0.9 gives a width of 1080 and a
     * height of about 1800 minus 21, near 1779; the int casts drop any fraction.
     */
    public static void setDialogLocationAndSize(Dialog dialog, float weightRatio, float heightRatio, boolean keepDimBehind) {

        Rect displayRectangle = new Rect();
        Window window = dialog.getWindow();


        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.gravity = Gravity.BOTTOM;

        if (!keepDimBehind) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }


        // Reads the visible screen area as seen from the dialog's decor view.
        window.getDecorView().getWindowVisibleDisplayFrame(displayRectangle);

        window.setLayout((int) (displayRectangle.width() * weightRatio), (int) (displayRectangle.height() * heightRatio) - 21);
        // Writing the attributes back applies the bottom gravity set above.
        window.setAttributes(layoutParams);

    }

    public static void setDialogCloseAction(final Dialog dialog, View view, final CloseDialogCallBack closeDialogCallBack) {

        // The view must contain a Button with id btnClose, or setting its listener fails.
        Button btnClose = (Button) view.findViewById(R.id.btnClose);

        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The optional callback runs before the dialog is cancelled.
                if (closeDialogCallBack != null)
                    closeDialogCallBack.onClosed();
                dialog.cancel();
            }
        });
    }
}
