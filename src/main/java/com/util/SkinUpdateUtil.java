/*
 * Holds the current skin index in a static field, maps it to colours and applies them across view
 * trees. loadSkinColor and scrollBarBgColor pick a colour from SkinIndex. The two foreach methods
 * recurse through ViewGroups: one recolours marked TextViews, and the other either recolours
 * EditText text or switches the EditText background level. skinActivitys is a public static list
 * of SkinChangeListener that nothing in this class adds to or notifies.
 */
package com.util;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LevelListDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.entity.SkinChangeListener;
import com.selvotro.R;

import java.util.ArrayList;
import java.util.List;

public class SkinUpdateUtil {
    public static final String SKININDEX = "skin";
    public static List<SkinChangeListener> skinActivitys = new ArrayList<SkinChangeListener>();

    /**
     * Only 0 to 3 are handled; any other value makes both colour methods return 0, which is fully
     * transparent as ARGB.
     */
    public static int SkinIndex = 0;// 默认为0

    /**
     * isGray only matters for skin 3, where any argument at all gives #333333 instead of the
     * resource colour; only the count of arguments is checked, not their values.
     */
    public static int loadSkinColor(Context mcontext, int... isGray) {
        int color = 0;
        switch (SkinIndex) {
        case 0:// 默认
            color = mcontext.getResources().getColor(
                    R.color.all_keyword_text_color);
            break;
        case 1:
            color = mcontext.getResources().getColor(
                    R.color.all_keyword_text_color1);
            break;
        case 2:// 绿色
            color = mcontext.getResources().getColor(
                    R.color.all_keyword_text_color2);
            break;
        case 3:// 灰色
            if (isGray.length > 0)
                color = Color.parseColor("#333333");
            else
                color = mcontext.getResources().getColor(
                        R.color.all_keyword_text_color3);
            break;
        }
        return color;
    }

    public static int scrollBarBgColor() {
        int color = 0;
        switch (SkinIndex) {
        case 0:// 默认
            color = Color.parseColor("#1F83FB");
            break;
        case 1:
            color = Color.parseColor("#E98F15");
            break;
        case 2:// 绿色
            color = Color.parseColor("#679532");
            break;
        case 3:// 灰色
            color = Color.parseColor("#8E8E8E");
            break;
        }
        return color;
    }

    /**
     * A TextView is marked for recolouring by a hint or IME action label equal to SKININDEX, and
     * EditTexts count because they are TextViews. The walk recurses through nested layouts, but a
     * child that is a ViewGroup is only descended into and never checked as a TextView itself.
     */
    public static void foreachTextViewChanageColor(ViewGroup view,
            int keywordColor) {
        for (int i = 0; i < view.getChildCount(); i++) {
            View child = view.getChildAt(i);
            if (child instanceof ViewGroup) {
                SkinUpdateUtil.foreachTextViewChanageColor((ViewGroup) child,
                        keywordColor);
            } else if (child instanceof TextView) {
                TextView text = ((TextView) child);
                if ((text.getHint() != null
                        && text.getHint().equals(
                                SkinUpdateUtil.SKININDEX))
                        || (text.getImeActionLabel() != null
                                && text.getImeActionLabel().equals(
                                        SkinUpdateUtil.SKININDEX))) {
                    text.setTextColor(keywordColor);
                }
            }
        }
    }

    /**
     * With any isGray argument, EditText text colour comes from loadSkinColor with isGray passed
     * through. Without one, a StateListDrawable or LevelListDrawable background gets SkinIndex as
     * its level. An exception is printed and ends the whole walk, so views after it are left
     * unchanged.
     */
    public static void foreachEditTextChanageBorderColor(ViewGroup view,
            int... isGray) {

        try {
            for (int i = 0; i < view.getChildCount(); i++) {
                View child = view.getChildAt(i);
                if (child instanceof ViewGroup) {
                    SkinUpdateUtil.foreachEditTextChanageBorderColor(
                            (ViewGroup) child, isGray);
                } else if (child instanceof EditText) {
                    EditText edit = ((EditText) child);
                    if (isGray.length > 0) {
                        edit.setTextColor(SkinUpdateUtil.loadSkinColor(view
                                .getContext(), isGray));
                    } else {
                        Drawable d = edit.getBackground();
                        if (d instanceof StateListDrawable
                                || d instanceof LevelListDrawable)
                            d.setLevel(SkinUpdateUtil.SkinIndex);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
