/*
 * show builds an AlertDialog from dialog_name_your_army and wires two paths. The Save path checks
 * the entered text, writes it into ArmyManager.army, stores the army locally, shows a toast, calls
 * onOk and then cancels the dialog. The close path is handed to
 * DialogsUtils.setCommonDialogBehaviour together with a callback that calls onCancel.
 */
package com.brivofen.gota.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.brivofen.armytycoon2.R;
import com.brivofen.gota.storage.ArmyManager;
import com.brivofen.gota.utils.AnimationTool;

/**
 * Asks a player still called "Anonymous Army" for a name. The name is saved locally, as the
 * account screen does; the next army update sends it to the server. Saving calls onOk, closing
 * calls onCancel.
 */
public class NameYourArmyDialog {

    public static void show(final Activity activity, final GeneralDialogCallBack generalDialogCallBack) {
        View view = LayoutInflater.from(activity).inflate(R.layout.dialog_name_your_army, null);

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setView(view);
        final AlertDialog dialog = builder.create();

        final EditText etArmyName = view.findViewById(R.id.etArmyName);
        Button btnSave = view.findViewById(R.id.btnSave);
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String name = etArmyName.getText().toString();
                // Only an empty string is rejected, so a name of only spaces is accepted. A
                // rejected name leaves the dialog open and makes the field blink.
                if (name.isEmpty()) {
                    AnimationTool.blink(etArmyName, 300, 2);
                    return;
                }
                // ArmyManager.army must be non-null here.
                ArmyManager.army.setName(name);
                ArmyManager.saveArmyOnLocal(activity);
                Toast.makeText(activity, "Army name saved successfully!", Toast.LENGTH_LONG).show();
                if (generalDialogCallBack != null) {
                    generalDialogCallBack.onOk();
                }
                // onOk runs before the dialog is cancelled.
                dialog.cancel();
            }
        });

        // Both callback calls are guarded, so generalDialogCallBack may be null.
        DialogsUtils.setCommonDialogBehaviour(dialog, view, new CloseDialogCallBack() {
            @Override
            public void onClosed() {
                if (generalDialogCallBack != null) {
                    generalDialogCallBack.onCancel();
                }
            }
        });

        dialog.show();
    }
}
