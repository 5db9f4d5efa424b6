/*
 * A button that applies one of four shared typefaces kept as static fields on PV. The typeface is
 * chosen either by a layout attribute read once during construction, or later by a font name
 * passed to setTypeFace. Each constructor lets the superclass style the view first and then calls
 * init with its attrs, so the chosen face replaces the default.
 */
package com.zendatro.android.skill.CustomView;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;

import com.zendatro.android.skill.Classes.PV;
import com.zendatro.android.skill.R;

public class PersianButton extends AppCompatButton {


    String Data_ID = "";

    /**
     * The code-only constructor passes null attrs, so init finds no set attributes and the default
     * typeface stays.
     */
    public PersianButton(Context context) {
        super(context);
        init(context,null);
    }

    public PersianButton(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context,attrs);
    }

    public PersianButton(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context,attrs);
    }

    /**
     * Keeps the ID exactly as passed, with no conversion; the sibling views take a long instead.
     */
    public void setData_ID(String data_ID) {
        Data_ID = data_ID;
    }

    private void init(Context context, AttributeSet attrs) {
        // Skipped when the view is drawn in a layout editor, so previews keep the default
        // typeface.
        if (!isInEditMode()) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.PersianButton);
            try {
                int count = typedArray.getIndexCount();
                for (int i = 0; i < count; i++) {
                    int resoure = typedArray.getIndex(i);
                    // Index 0 is the first attribute of the PersianButton styleable. Its value "0"
                    // gives bold, "1" normal, "2" light and "3" ultralight; any other value leaves
                    // the typeface as it was.
                    if (resoure == 0) {
                        String font = typedArray.getString(resoure);
                        if (font.equals("1")) {
                            setTypeface(PV.face_normal);
                        } else if (font.equals("0")) {
                            setTypeface(PV.face_bold);
                        } else if (font.equals("2")) {
                            setTypeface(PV.face_light);
                        } else if (font.equals("3")) {
                            setTypeface(PV.face_ultralight);
                        }
                    }
                }
            } catch (Exception ex) {
            } finally {
                typedArray.recycle();
            }
        }
    }

    public void setTypeFace(String type){
        // Compares against PV.FontType constant names, so IRAN_Sans_Medium maps to face_normal.
        // Unknown names change nothing, and a null type throws, because equals is called on it.
        if(type.equals(PV.FontType.IRAN_Sans_Medium.name())){
            setTypeface(PV.face_normal);
        } else if(type.equals(PV.FontType.IRAN_Sans_Bold.name())){
            setTypeface(PV.face_bold);
        } else if(type.equals(PV.FontType.IRAN_Sans_Light.name())){
            setTypeface(PV.face_light);
        } else if(type.equals(PV.FontType.IRAN_Sans_UltraLight.name())){
            setTypeface(PV.face_ultralight);
        }
    }
}
