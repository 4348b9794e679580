/*
 * The library's dialog paints its own rotating petal drawing, while this one shows a plain
 * platform ProgressBar tinted in the theme colour, so only the colours and text that are set carry
 * over.
 */
package cc.cloudist.acplibrary;

import android.app.Dialog;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Stand-in for ACProgressFlower of cc.cloudist.acplibrary (not served by any registry): a loading
 * dialog showing a spinning indicator, and the text under it when one was given, in the theme
 * colour on the fade colour.
 */
public class ACProgressFlower extends Dialog {

    private ACProgressFlower(Builder builder) {
        super(builder.context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        int padding = (int) (16 * builder.context.getResources().getDisplayMetrics().density);

        LinearLayout layout = new LinearLayout(builder.context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        layout.setPadding(padding, padding, padding, padding);
        layout.setBackgroundColor(builder.fadeColor);

        ProgressBar progressBar = new ProgressBar(builder.context);
        progressBar.setIndeterminateTintList(ColorStateList.valueOf(builder.themeColor));
        layout.addView(progressBar);

        if (builder.text != null) {
            TextView textView = new TextView(builder.context);
            textView.setText(builder.text);
            textView.setTextColor(builder.themeColor);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, builder.textSize);
            layout.addView(textView);
        }

        setContentView(layout);
    }

    public static class Builder {
        private Context context;
        private int themeColor = Color.WHITE;
        private int fadeColor = Color.DKGRAY;
        private String text;
        private int textSize = 14;

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * The plain indicator spins one way only, so the direction is not used.
         */
        public Builder direction(int direction) {
            return this;
        }

        public Builder themeColor(int themeColor) {
            this.themeColor = themeColor;
            return this;
        }

        public Builder fadeColor(int fadeColor) {
            this.fadeColor = fadeColor;
            return this;
        }

        public Builder text(String text) {
            this.text = text;
            return this;
        }

        /**
         * @param textSize in sp
         */
        public Builder textSize(int textSize) {
            this.textSize = textSize;
            return this;
        }

        public ACProgressFlower build() {
            return new ACProgressFlower(this);
        }
    }
}
