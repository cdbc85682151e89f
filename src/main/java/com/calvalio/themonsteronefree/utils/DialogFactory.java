package com.calvalio.themonsteronefree.utils;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.calvalio.themonsteronefree.R;

/**
 * Class with factory methods for simple dialog creation.
 * Each dialog has a DIALOG_ID_* int constant for easy reference from activities. This is a static
 * class so there's no need to create an instance of this, NO STATE and everything static.
 *
 */
public final class DialogFactory {
    private DialogFactory() {
    }

    public static final int DIALOG_ID_QUIT_GAME = 0;
    public static final int DIALOG_ID_PLAYER_DIED = 2;
    public static final int DIALOG_ID_CONFIRM_NEW_GAME = 8;

    public static Dialog createQuitGameDialog(Context context) {
        final Dialog dialog = new Dialog(context);
        // The content view must be set before any findViewById call, otherwise the lookups below
        // return null and setText fails.
        dialog.setContentView(R.layout.dialog_simple);
        // Touching outside does not close this dialog, but the back key still does.
        dialog.setCanceledOnTouchOutside(false);

        // set values
        dialog.setTitle(R.string.action_quit_game);
        final TextView subHeader = (TextView) dialog.findViewById(R.id.dialog_sub_header);
        subHeader.setText(R.string.msg_quit_game);

        final TextView body = (TextView) dialog.findViewById(R.id.dialog_body);
        // INVISIBLE hides the body but keeps its space in the layout, unlike GONE.
        body.setVisibility(View.INVISIBLE);

        // cancel button listener
        final Button cancelButton = (Button) dialog.findViewById(R.id.dialog_cancel_button);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        return dialog;
    }


    public static Dialog createPlayerDiedDialog(Context context, String message) {
        // Overriding onBackPressed with an empty body makes the back key do nothing, so together
        // with setCanceledOnTouchOutside(false) this dialog can only close through its own
        // buttons.
        final Dialog dialog = new Dialog(context) {
            @Override
            public void onBackPressed() {
                // ignore the "back" button press by the user
            }
        };
        dialog.setContentView(R.layout.dialog_simple);
        dialog.setTitle(R.string.msg_player_died_header);
        dialog.setCanceledOnTouchOutside(false);

        // set values
        final TextView subHeader = (TextView) dialog.findViewById(R.id.dialog_sub_header);
        subHeader.setText(message);

        final TextView body = (TextView) dialog.findViewById(R.id.dialog_body);
        body.setVisibility(View.INVISIBLE);

        // show the cancel button
        final Button cancelButton = (Button) dialog.findViewById(R.id.dialog_cancel_button);
        cancelButton.setVisibility(View.VISIBLE);
        return dialog;
    }
}
