/*
 * Installs filters on an EditText that reject any insertion containing a disallowed character and
 * cap content at 200 characters. Each call replaces the view's existing filters, including a
 * length limit from layout.
 */
package com.norvadex.idosuser.base.utils;

import android.text.InputFilter;
import android.text.Spanned;
import android.widget.EditText;

import com.norvadex.idosuser.base.hint.BaseTipUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PBTextUtils {


    /**
     * 添加特定字符过滤器
     * @param editText
     */
    public static void addInputFilter(EditText editText) {
        InputFilter inputFilter = new InputFilter() {
            @Override
            public CharSequence filter(CharSequence charSequence, int i, int i1, Spanned spanned, int i2, int i3) {
                // Allows ASCII letters, digits, underscore and U+4E00 to U+9FA5; one bad character
                // discards the whole insertion, so pasting ab-c inserts nothing.
                Pattern pattern = Pattern.compile("[^a-zA-Z0-9\\u4E00-\\u9FA5_]");
                Matcher matcher = pattern.matcher(charSequence);
                if (matcher.find()) {
                    BaseTipUtils.showFail("只能输入汉字，英文，数字");
                    // An empty string drops the new text; null keeps it unchanged.
                    return "";
                } else {
                    return null;
                }
            }
        };
        editText.setFilters(new InputFilter[]{inputFilter, new InputFilter.LengthFilter(200)});

    } /**
     * 只能输入英文字母，数字
     * @param editText
     */
    public static void addABC123(EditText editText) {
        InputFilter inputFilter = new InputFilter() {
            @Override
            public CharSequence filter(CharSequence charSequence, int i, int i1, Spanned spanned, int i2, int i3) {
                // Stricter than addInputFilter: underscore and CJK characters are rejected too.
                Pattern pattern = Pattern.compile("[^a-zA-Z0-9]");
                Matcher matcher = pattern.matcher(charSequence);
                if (matcher.find()) {
                    BaseTipUtils.showFail("只能输入英文，数字");
                    return "";
                } else {
                    return null;
                }
            }
        };
        editText.setFilters(new InputFilter[]{inputFilter, new InputFilter.LengthFilter(200)});

    }
}
