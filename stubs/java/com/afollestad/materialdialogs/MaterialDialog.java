// Stand-in for material-dialogs' MaterialDialog with its Builder and ButtonCallback.
package com.afollestad.materialdialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

/**
 * Stand-in for material-dialogs' MaterialDialog, with its Builder and ButtonCallback; the dialog
 * is a framework AlertDialog.
 */
public class MaterialDialog {

    /**
     * The wrapper exposes no methods, whereas material-dialogs' MaterialDialog is itself a Dialog,
     * so a callback cannot dismiss or query the dialog it is given here.
     */
    private final AlertDialog dialog;

    MaterialDialog(AlertDialog dialog) {
        this.dialog = dialog;
    }

    /**
     * Only onPositive exists and only the positive button calls it; material-dialogs also has
     * onNegative, onNeutral and onAny.
     */
    public static class ButtonCallback {
        public void onPositive(MaterialDialog dialog) {
        }
    }

    public static class Builder {
        private final Context context;
        private Typeface mediumFont;
        private Typeface regularFont;
        private CharSequence title;
        private CharSequence content;
        private CharSequence positiveText;
        private CharSequence negativeText;
        private int positiveColorRes;
        private int negativeColorRes;
        private boolean autoDismiss = true;
        private View customView;
        private ButtonCallback callback;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder typeface(Typeface medium, Typeface regular) {
            mediumFont = medium;
            regularFont = regular;
            return this;
        }

        public Builder title(CharSequence title) {
            this.title = title;
            return this;
        }

        public Builder content(CharSequence content) {
            this.content = content;
            return this;
        }

        public Builder positiveText(CharSequence text) {
            positiveText = text;
            return this;
        }

        public Builder positiveColorRes(int colorRes) {
            positiveColorRes = colorRes;
            return this;
        }

        public Builder negativeText(CharSequence text) {
            negativeText = text;
            return this;
        }

        public Builder negativeColorRes(int colorRes) {
            negativeColorRes = colorRes;
            return this;
        }

        /**
         * Whether a button click closes the dialog. It is read at each click, so a callback may
         * change it for the dialog it belongs to.
         */
        public Builder autoDismiss(boolean dismiss) {
            autoDismiss = dismiss;
            return this;
        }

        public Builder customView(View view) {
            customView = view;
            return this;
        }

        public Builder callback(ButtonCallback buttonCallback) {
            callback = buttonCallback;
            return this;
        }

        /** Builds and shows the dialog. */
        public MaterialDialog show() {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            if (title != null) builder.setTitle(title);
            if (content != null) builder.setMessage(content);
            if (customView != null) builder.setView(customView);
            if (positiveText != null) builder.setPositiveButton(positiveText, null);
            if (negativeText != null) builder.setNegativeButton(negativeText, null);
            final AlertDialog alertDialog = builder.create();
            final MaterialDialog materialDialog = new MaterialDialog(alertDialog);
            alertDialog.show();

            Button positive = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
            if (positive != null) {
                style(positive, positiveColorRes, mediumFont);
                positive.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (callback != null) {
                            callback.onPositive(materialDialog);
                        }
                        if (autoDismiss) {
                            alertDialog.dismiss();
                        }
                    }
                });
            }
            Button negative = alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
            if (negative != null) {
                style(negative, negativeColorRes, mediumFont);
                negative.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (autoDismiss) {
                            alertDialog.dismiss();
                        }
                    }
                });
            }
            // Only the message gets the regular font here; the title keeps the default font, while
            // material-dialogs gives the title the medium font.
            TextView message = (TextView) alertDialog.findViewById(android.R.id.message);
            if (message != null && regularFont != null) {
                message.setTypeface(regularFont);
            }
            return materialDialog;
        }

        private void style(Button button, int colorRes, Typeface font) {
            if (colorRes != 0) {
                button.setTextColor(context.getResources().getColor(colorRes, context.getTheme()));
            }
            if (font != null) {
                button.setTypeface(font);
            }
        }
    }
}
