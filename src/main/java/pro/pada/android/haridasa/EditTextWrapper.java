package pro.pada.android.haridasa;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.inputmethod.CompletionInfo;
import android.view.inputmethod.ExtractedText;
import android.view.inputmethod.ExtractedTextRequest;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;

/**
 * Sits between the keyboard and the editor and converts Latin input to Kannada through
 * KannadaUnicode. mComposing keeps the raw Latin text of the current composition.
 */
public class EditTextWrapper extends InputConnectionWrapper {
    private InputConnection mTarget;
    final boolean mMutable;
    StringBuilder mComposing = new StringBuilder();
    /**
     * These are static, so the latest call from any Editor applies to every wrapper.
     */
    private static boolean isIndic = true;
    private static int mKeyboardLayout = KannadaUnicode.KeyboardPhonetic;

    public EditTextWrapper (InputConnection target, boolean mutable) {
        super(target, mutable);
        mTarget = target;
        mMutable = mutable;
        mComposing.setLength(0);
    }

    public void setTarget(InputConnection target) {
        // Once a wrapper that is not mutable has a target, it can't be given another.
        if (mTarget != null && !mMutable) {
            throw new SecurityException("not mutable");
        }
        super.setTarget(target);
        mTarget = target;
        // Drops composition text that belonged to the old target.
        mComposing.setLength(0);
    }

    @Override
    public CharSequence getTextBeforeCursor(int n, int flags) {
        return mTarget.getTextBeforeCursor(n, flags);
    }

    @Override
    public CharSequence getTextAfterCursor(int n, int flags) {
        return mTarget.getTextAfterCursor(n, flags);
    }

    @Override
    public int getCursorCapsMode(int reqModes) {
        return mTarget.getCursorCapsMode(reqModes);
    }

    @Override
    public ExtractedText getExtractedText(ExtractedTextRequest request, int flags) {
        return mTarget.getExtractedText(request, flags);
    }

    @Override
    public boolean deleteSurroundingText(int leftLength, int rightLength) {
        return mTarget.deleteSurroundingText(leftLength, rightLength);
    }

    @Override
    public boolean setComposingText(CharSequence text, int newCursorPosition) {
        String s = text.toString();

        // If the transliteration layout is selected, we don't convert anything. We just take the text
        // from the keyboard and save it in composing StringBuilder variable.
        //
        if (mKeyboardLayout == KannadaUnicode.KeyboardTransliteration) {
            mComposing.setLength(0);
            mComposing.append(text.toString());
        }
        else {
            // Convert the composing text to Kannada when the last char is a letter or digit and
            // keep the text from the Latin keyboard in mComposing; otherwise clear mComposing.
            //
            if (isIndic && text.length() > 0) {
                // Only the last character decides. Composing "ka" ends in a letter, so all of it
                // is converted. "ka " ends in a space, so it passes through unchanged and the
                // buffer is cleared.
                int cp = text.charAt(text.length() - 1);                                              // get unicode point for char
                if (Character.isLetterOrDigit(cp)) {
                    s = KannadaUnicode.toKannada(s, mKeyboardLayout);                                       // convert to Kannada
                    mComposing.setLength(0);
                    mComposing.append(text.toString());                                                     // save text from Latin keyboard
                } else {
                    mComposing.setLength(0); //non-indic, clear buffer state, user could have modified last char in composing region
                }
            }
        }
        // The editor gets the converted text, while mComposing keeps the Latin original.
        return mTarget.setComposingText(s, newCursorPosition);
    }

    @Override
    public boolean finishComposingText() {
        // Ending or completing a composition also drops the Latin buffer.
        mComposing.setLength(0);
        return mTarget.finishComposingText();
    }

    @Override
    public boolean commitText(CharSequence text, int newCursorPosition) {
        String s = text.toString();
        String composing = mComposing.toString();

        // If there is pending composing text, set the composition region to be the entire text before
        // the cursor, then commit that text (with the new text appended) converted to Kannada.

        if (isIndic && mComposing.length() > 0 && text.length() > 0) {
            int cp = text.charAt(text.length() - 1);                                                          // get unicode point for char

            if (Character.isLetterOrDigit(cp)) {
                // Looks back at most 1000 characters, so text further back is not included in the
                // reconversion.
                String textBefore = mTarget.getTextBeforeCursor(1000, 0).toString();

                // When the committed text equals the pending composition, the text before the
                // cursor already contains it, so it is not appended a second time.
                if (composing.compareTo(s) == 0) {
                    s = textBefore;
                } else {
                    s = textBefore + s;
                }

                // Marks the text read above, up to the cursor, as composing, so the next
                // commitText replaces that span instead of inserting after it. With the cursor at
                // 1200, range 200–1200 is replaced.
                ExtractedText extracted = mTarget.getExtractedText(new ExtractedTextRequest(), 0);
                int cursor = extracted.startOffset + extracted.selectionStart;
                mTarget.setComposingRegion(cursor - textBefore.length(), cursor);
                s = KannadaUnicode.toKannada(s, mKeyboardLayout);
                return mTarget.commitText(s, newCursorPosition);
            }
        }
        // Any other commit passes through unconverted, and mComposing is left as it is.
        return mTarget.commitText(text, newCursorPosition);
    }

    @Override
    public boolean commitCompletion(CompletionInfo text) {
        mComposing.setLength(0);
        return mTarget.commitCompletion(text);
    }

    @Override
    public boolean setSelection(int start, int end) {
        return mTarget.setSelection(start, end);
    }

    @Override
    public boolean performEditorAction(int editorAction) {
        return mTarget.performEditorAction(editorAction);
    }

    @Override
    public boolean performContextMenuAction(int id) {
        return mTarget.performContextMenuAction(id);
    }

    @Override
    public boolean beginBatchEdit() {
        return mTarget.beginBatchEdit();
    }

    @Override
    public boolean endBatchEdit() {
        return mTarget.endBatchEdit();
    }

    @Override
    public boolean sendKeyEvent(KeyEvent event) {
        return mTarget.sendKeyEvent(event);
    }

    @Override
    public boolean clearMetaKeyStates(int states) {
        return mTarget.clearMetaKeyStates(states);
    }

    @Override
    public boolean reportFullscreenMode(boolean enabled) {
        return mTarget.reportFullscreenMode(enabled);
    }

    @Override
    public boolean performPrivateCommand(
            String action, Bundle data) {
        return mTarget.performPrivateCommand(action, data);
    }

    public void toggleLanguage(boolean indic) {
        isIndic = indic; //indicates if English or Indic language
    }

    public void setKeyboardLayout(int alayout) {
        mKeyboardLayout = alayout;
    }
}
