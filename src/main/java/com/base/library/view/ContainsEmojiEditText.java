/*
 * EditText whose input filters always include one that removes emoji-like characters from inserted
 * text.
 */
package com.base.library.view;

import android.content.Context;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * 不能输入表情的输入框。setFilters 会替换全部过滤器，所以表情过滤器总是放在调用者的过滤器之前
 */
public class ContainsEmojiEditText extends EditText {

    private static final InputFilter EMOJI_FILTER = new InputFilter() {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            // kept stays null while nothing has been removed, and an InputFilter returning null
            // accepts the source unchanged. At the first rejected character, the text before it is
            // copied and later accepted characters are appended: for "a", an emoji, then "b", the
            // result is "ab".
            StringBuilder kept = null;
            for (int i = start; i < end; i++) {
                if (isEmoji(source.charAt(i))) {
                    if (kept == null) {
                        kept = new StringBuilder(source.subSequence(start, i));
                    }
                } else if (kept != null) {
                    kept.append(source.charAt(i));
                }
            }
            return kept;
        }
    };

    public ContainsEmojiEditText(Context context) {
        super(context);
    }

    public ContainsEmojiEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private static boolean isEmoji(char c) {
        // Any surrogate half is rejected, which covers every character outside the Basic
        // Multilingual Plane. The 0x2600..0x27BF range, the variation selector and the zero-width
        // joiner are also rejected.
        return Character.isSurrogate(c) || (c >= 0x2600 && c <= 0x27BF) || c == 0xFE0F || c == 0x200D;
    }

    @Override
    public void setFilters(InputFilter[] filters) {
        // If the caller's array already holds the filter, it is passed on unchanged, so the filter
        // is never added twice.
        for (InputFilter f : filters) {
            if (f == EMOJI_FILTER) {
                super.setFilters(filters);
                return;
            }
        }
        InputFilter[] all = new InputFilter[filters.length + 1];
        all[0] = EMOJI_FILTER;
        System.arraycopy(filters, 0, all, 1, filters.length);
        super.setFilters(all);
    }
}
