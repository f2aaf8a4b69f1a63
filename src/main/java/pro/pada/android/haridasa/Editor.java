/*
 * Text field that, each time the system asks it for an input connection, wraps that connection in
 * an EditTextWrapper and pushes the current language flag and keyboard layout into it. The setters
 * store the value and forward it to the latest wrapper when one exists, so changes made before any
 * connection are applied when the wrapper is created.
 */
package pro.pada.android.haridasa;

import android.content.Context;
import android.util.AttributeSet;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;

public class  Editor extends EditText {
    private boolean isIndic = true;
    private int mPadKeyboardLayout = KannadaUnicode.KeyboardPhonetic2;
    private EditTextWrapper editWrapper = null;

    public Editor (Context context) {
        super(context);
        this.setText("");
    }

    public Editor (Context context, AttributeSet attrs) {
        super(context, attrs);
        this.setText("");
    }

    public Editor (Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.setText("");
    }

    @Override
    public InputConnection onCreateInputConnection (EditorInfo outAttrs) {
        InputConnection con = super.onCreateInputConnection(outAttrs);
        editWrapper = new EditTextWrapper (con, true);
        editWrapper.toggleLanguage(isIndic);
        // EditTextWrapper keeps both settings in static fields, so this call also changes them for
        // every other wrapper.
        editWrapper.setKeyboardLayout(mPadKeyboardLayout);
        return editWrapper;
    }

    public void toggleLanguage(boolean indic) {
        isIndic = indic;

        if (editWrapper != null) {
            editWrapper.toggleLanguage(isIndic);
        }
    }

    public void setKeyboardLayout(int alayout) {
        mPadKeyboardLayout = alayout;

        if (editWrapper != null) {
            editWrapper.setKeyboardLayout(mPadKeyboardLayout);
        }
    }
}
