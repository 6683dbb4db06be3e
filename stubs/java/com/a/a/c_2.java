// Stand-in for material-dialogs' MaterialDialog (obfuscated name com.a.a.c_2) with its Builder and ButtonCallback.
package com.a.a;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

/**
 * Stand-in for material-dialogs' MaterialDialog (obfuscated name {@code c_2}), with its Builder
 * ({@code a_2}) and ButtonCallback ({@code b_2}); the dialog is a framework AlertDialog.
 */
public class c_2 {

    private final AlertDialog dialog;

    c_2(AlertDialog dialog) {
        this.dialog = dialog;
    }

    /** Stand-in for MaterialDialog.ButtonCallback: {@code a(c_2)} = onPositive. */
    public static class b_2 {
        public void a(c_2 dialog) {
        }
    }

    /** Stand-in for MaterialDialog.Builder. */
    public static class a_2 {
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
        private b_2 callback;

        public a_2(Context context) {
            this.context = context;
        }

        /** typeface(medium, regular). */
        public a_2 a(Typeface medium, Typeface regular) {
            mediumFont = medium;
            regularFont = regular;
            return this;
        }

        /** title(CharSequence). */
        public a_2 a(CharSequence title) {
            this.title = title;
            return this;
        }

        /** content(CharSequence). */
        public a_2 b(CharSequence content) {
            this.content = content;
            return this;
        }

        /** positiveText(CharSequence). */
        public a_2 c(CharSequence text) {
            positiveText = text;
            return this;
        }

        /** positiveColorRes(int). */
        public a_2 b(int colorRes) {
            positiveColorRes = colorRes;
            return this;
        }

        /** negativeText(CharSequence). */
        public a_2 d(CharSequence text) {
            negativeText = text;
            return this;
        }

        /** negativeColorRes(int). */
        public a_2 d(int colorRes) {
            negativeColorRes = colorRes;
            return this;
        }

        /**
         * autoDismiss(boolean): whether a button click closes the dialog. It is read at each click,
         * so a callback may change it for the dialog it belongs to.
         */
        public a_2 a(boolean dismiss) {
            autoDismiss = dismiss;
            return this;
        }

        /** customView(View). */
        public a_2 a(View view) {
            customView = view;
            return this;
        }

        /** callback(ButtonCallback). */
        public a_2 a(b_2 buttonCallback) {
            callback = buttonCallback;
            return this;
        }

        /** show(): builds and shows the dialog. */
        public c_2 b() {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            if (title != null) builder.setTitle(title);
            if (content != null) builder.setMessage(content);
            if (customView != null) builder.setView(customView);
            if (positiveText != null) builder.setPositiveButton(positiveText, null);
            if (negativeText != null) builder.setNegativeButton(negativeText, null);
            final AlertDialog alertDialog = builder.create();
            final c_2 materialDialog = new c_2(alertDialog);
            alertDialog.show();

            Button positive = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
            if (positive != null) {
                style(positive, positiveColorRes, mediumFont);
                positive.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (callback != null) {
                            callback.a(materialDialog);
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
