/*
 * Holds static Android helpers: turning phone numbers in a text into tappable dialer links, and
 * opening a file with the package installer. Both public phone methods share one private method
 * that differs only by link color.
 */
package com.driver.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AndroidUtil {

    /**
     * Matches three hyphen-joined groups of 3 to 4 digits, such as 123-4567-890, or 7 to 12 plain
     * digits. A run of 13 digits links only its first 12.
     */
    private static final Pattern PHONE = Pattern.compile("\\d{3,4}-\\d{3,4}-\\d{3,4}|\\d{7,12}");

    /** Sets text and makes each phone number in it an orange link that opens the dialer. */
    public static void setPhoneSpan(String text, TextView tv) {
        setPhoneSpan(text, tv, Color.parseColor("#FF7E00"));
    }

    /** As setPhoneSpan, with blue links. */
    public static void setBluePhoneSpan(String text, TextView tv) {
        setPhoneSpan(text, tv, Color.parseColor("#3C8CE7"));
    }

    private static void setPhoneSpan(String text, TextView tv, final int color) {
        // Each match gets its own span, so several numbers in one text are each tappable.
        SpannableString span = new SpannableString(text);
        Matcher m = PHONE.matcher(text);
        while (m.find()) {
            // The matched text, hyphens included, is used as the tel: number.
            final String phone = m.group();
            span.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
                    // NEW_TASK lets the dialer start even when the view's context is not an
                    // Activity.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    widget.getContext().startActivity(intent);
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    ds.setColor(color);
                    ds.setUnderlineText(false);
                }
            }, m.start(), m.end(), SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        tv.setText(span);
        // Without LinkMovementMethod the TextView would not pass taps to the ClickableSpans.
        tv.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /** Opens the downloaded APK with the package installer. */
    public static void openFile(Context context, File file) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        context.startActivity(intent);
    }
}
