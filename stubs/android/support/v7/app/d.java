package android.support.v7.app;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

/**
 * Stand-in for the support library's AlertDialog (obfuscated name d) and its builder a_2: only
 * the members the app calls, handing on to the framework AlertDialog.
 */
public class d extends AlertDialog {

    protected d(Context context) {
        super(context);
    }

    public static class a_2 {
        private final Context context;
        private View view;
        private int iconId;
        private CharSequence title;
        private boolean cancelable = true;
        private int positiveTextId;
        private DialogInterface.OnClickListener positiveListener;

        public a_2(Context context) {
            this.context = context;
        }

        /** Sets the content view. */
        public a_2 b(View view) {
            this.view = view;
            return this;
        }

        /** Sets the icon. */
        public a_2 c(int iconId) {
            this.iconId = iconId;
            return this;
        }

        /** Sets the title. */
        public a_2 a(CharSequence title) {
            this.title = title;
            return this;
        }

        /** Sets whether the dialog can be cancelled. */
        public a_2 a(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        /** Sets the positive button. */
        public a_2 a(int textId, DialogInterface.OnClickListener listener) {
            positiveTextId = textId;
            positiveListener = listener;
            return this;
        }

        /** Creates the dialog. */
        public d b() {
            d dialog = new d(context);
            dialog.setView(view);
            dialog.setIcon(iconId);
            dialog.setTitle(title);
            dialog.setCancelable(cancelable);
            if (positiveTextId != 0)
                dialog.setButton(BUTTON_POSITIVE, context.getText(positiveTextId), positiveListener);
            return dialog;
        }
    }
}
