/*
 * Builds a styled SpannableString through chained Builder calls. Each call attaches one span over
 * the character range [start, end), and exclusive-exclusive flags keep text typed at either edge
 * unstyled. create wraps the string and records whether any click span was added. show installs
 * LinkMovementMethod only in that case, because ClickableSpans receive taps only through it.
 * RichText and its Builder share the same SpannableString, so Builder calls made after create
 * still change it.
 */
package com.nortetia.roav.widget;

import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.BackgroundColorSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.widget.TextView;

public class RichText {

    private SpannableString mSpannableString;
    private boolean isClickable = false;

    private RichText(SpannableString spannableString) {
        mSpannableString = spannableString;
    }

    private RichText(SpannableString spannableString, boolean isClickable) {
        mSpannableString = spannableString;
        this.isClickable = isClickable;
    }

    public SpannableString getSpannableString() {
        return mSpannableString;
    }

    public boolean isClickable() {
        return isClickable;
    }

    /**
     * Call this after setting the spans; the TextView shows the spans present at the time setText
     * runs.
     */
    public void show(TextView textView) {
        if (isClickable) {
            textView.setMovementMethod(LinkMovementMethod.getInstance());
        }
        textView.setText(mSpannableString);
    }

    public static class Builder {

        private boolean isCanClick = false;

        private SpannableString spannableString;

        public Builder(String string) {
            spannableString = new SpannableString(string);
        }

        /**
         * The offsets are char indices, and setSpan throws IndexOutOfBoundsException if end is
         * before start or past the text length.
         */
        public Builder setForgroundColor(int start, int end, int color) {
            spannableString.setSpan(new ForegroundColorSpan(color), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            return this;
        }

        public Builder setBackgroundColor(int start, int end, int color) {
            spannableString.setSpan(new BackgroundColorSpan(color), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            return this;
        }

        public Builder setTextSize(int start, int end, int size) {
            // The true argument makes size a dp value, so it scales with screen density.
            spannableString.setSpan(new AbsoluteSizeSpan(size, true), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            return this;
        }

        public Builder setItalicStyle(int start, int end) {
            spannableString.setSpan(new StyleSpan(Typeface.ITALIC), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            return this;
        }

        public Builder setUnderLineStyle(int start, int end) {
            spannableString.setSpan(new UnderlineSpan(), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            return this;
        }

        public Builder setBoldStyle(int start, int end) {
            spannableString.setSpan(new StyleSpan(Typeface.BOLD), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            return this;
        }

        public Builder setClickSpan(int start, int end, ClickableSpan clickableSpan) {
            // Remembered so that create marks the result clickable and show enables link handling.
            isCanClick = true;
            spannableString.setSpan(clickableSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            return this;
        }


        public RichText create() {
            if (isCanClick) {
                return new RichText(spannableString, true);
            } else {
                return new RichText(spannableString);
            }
        }
    }
}
