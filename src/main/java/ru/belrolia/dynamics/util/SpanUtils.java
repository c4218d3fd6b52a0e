/*
 * Colours chosen words of a title that follow a non-breaking space. The title is split on that
 * character, each token's position and highlight flag are collected as SpannableIndices, and then
 * the text is rebuilt token by token, with a colour span on the flagged ones, before it is set on
 * the TextView.
 */
package ru.belrolia.dynamics.util;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.StringTokenizer;

import ru.belrolia.dynamics.R;

public class SpanUtils {

    public static final String NON_BREAKING_SPACE = "\u00A0";

    public static void insertTitleKeyword(Context context, String title, TextView textView) {
        ArrayList<SpannableIndices> spannableIndices = new ArrayList<>();

        StringTokenizer stringTokenizer = new StringTokenizer(title, NON_BREAKING_SPACE);
        while (stringTokenizer.hasMoreElements()) {
            String word = stringTokenizer.nextElement().toString();
            // This is the first occurrence in the whole title, so a repeated word gets the
            // position of its first copy.
            int startIndex = title.indexOf(word, 0);
            int endIndex = startIndex + word.length();
            if (startIndex >= 0 && endIndex > 0) {
                Boolean toInsert = false;
                int wordIndex = title.indexOf(word);
                // Worked case: for "a NBSP Bb NBSP Cc NBSP D", "a" starts at 0 and is plain, "Bb"
                // follows a NBSP and is coloured, "Cc" is skipped because the token before it was
                // coloured, and "D" is skipped for being a single character.
                if (wordIndex > 0) {
                    int indexBefore = wordIndex - 1;
                    String subString = title.substring(indexBefore, wordIndex);
                    // A word preceded by a non-breaking space is highlighted, unless the previous one already was
                    if (subString.equals(NON_BREAKING_SPACE))
                        if ((spannableIndices.size() > 0) ? !spannableIndices.get(spannableIndices.size()-1).inserted : true)
                            if (word.length() > 1) {
                                toInsert = true;

                            }
                }
                spannableIndices.add(new SpannableIndices(startIndex, endIndex, toInsert));
            }
        }

        SpannableStringBuilder builder = new SpannableStringBuilder();
        // An empty title yields no tokens, so the TextView is left untouched; a null title makes
        // StringTokenizer throw.
        if (spannableIndices.size() > 0) {
            textView.setText("");
            for (SpannableIndices i : spannableIndices) {
                if (i.inserted) {
                    // Only the token ranges are appended, not the characters between them.
                    SpannableString boldString = new SpannableString(title.substring(i.mStartIndex, i.mEndIndex));
                    int tlen = builder.length();
                    builder.append(boldString);
                    int color = ContextCompat.getColor(context, R.color.inserted_text);
                    ForegroundColorSpan textColorSpan = new ForegroundColorSpan(color);
                    // With exclusive-exclusive bounds, text appended later at either edge does not
                    // take this colour, so the plain tokens that follow stay uncoloured.
                    builder.setSpan(textColorSpan, tlen, tlen + boldString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                } else {
                    builder.append(title.substring(i.mStartIndex, i.mEndIndex));
                    continue;
                }
            }
            textView.setText(builder);
        }

    }

    /**
     * A half-open range [start, end) into the title, plus whether that range gets coloured.
     */
    static class SpannableIndices {

        Integer mStartIndex;
        Integer mEndIndex;
        Boolean inserted;

        SpannableIndices(int mStartIndex, int mEndIndex, Boolean inserted) {
            this.mStartIndex = mStartIndex;
            this.mEndIndex = mEndIndex;
            this.inserted = inserted;
        }
    }
}
