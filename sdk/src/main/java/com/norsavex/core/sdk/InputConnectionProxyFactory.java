/*
 * Turns input-method edits into key presses for the remote host. Each connection counts the
 * composing characters it has typed, so every change to the composition first deletes them.
 */
package com.norsavex.core.sdk;

import android.content.Context;
import android.os.RemoteException;
import android.os.SystemClock;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.BaseInputConnection;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

import com.norsavex.core.shared.IViewBaseHost;

/**
 * Builds the InputConnection through which an input method edits the page. The text lives in the
 * host, so every edit reaches it as key presses through its dispatchKeyEvent: each character with
 * its unicode value, composing text typed at once and retyped over itself on each change,
 * deletions as DEL and FORWARD_DEL presses.
 */
public class InputConnectionProxyFactory {
    /**
     * The host that owns the page text; every key press goes to it and none is kept locally.
     */
    private final IViewBaseHost host;

    InputConnectionProxyFactory(IViewBaseHost host) {
        this.host = host;
    }

    public InputConnection onCreateInputConnection(Context context, EditorInfo outAttrs) {
        // Always reports plain text input, whatever field the page has focused, and sets no other
        // EditorInfo field.
        outAttrs.inputType = InputType.TYPE_CLASS_TEXT;
        // Not a full editor: the connection keeps no text of its own.
        return new BaseInputConnection(new View(context), false) {
            /** Characters of the composing text already typed into the host. */
            private int composingLength;

            @Override
            public boolean sendKeyEvent(KeyEvent event) {
                // Key events from the input method pass straight through with the event's own
                // unicode character.
                return dispatch(event, event.getUnicodeChar());
            }

            @Override
            public boolean setComposingText(CharSequence text, int newCursorPosition) {
                replaceComposingText(text);
                // The count is in code points, not chars, because each code point went out as one
                // key. Example: composing "ab" and then "abc" sends two DEL presses, then a, b and
                // c, and leaves the count at 3.
                composingLength = Character.codePointCount(text, 0, text.length());
                return true;
            }

            @Override
            public boolean commitText(CharSequence text, int newCursorPosition) {
                replaceComposingText(text);
                // The committed text replaces the composing text in the same way, and the count
                // then resets so later compositions do not delete it.
                composingLength = 0;
                return true;
            }

            @Override
            public boolean finishComposingText() {
                // The composed text stays in the host as typed; only the count resets, so the next
                // composition starts fresh.
                composingLength = 0;
                return true;
            }

            @Override
            public boolean deleteSurroundingText(int beforeLength, int afterLength) {
                // Each unit of beforeLength becomes one DEL press and each unit of afterLength one
                // FORWARD_DEL press; zero lengths send nothing.
                press(KeyEvent.KEYCODE_DEL, 0, beforeLength);
                press(KeyEvent.KEYCODE_FORWARD_DEL, 0, afterLength);
                return true;
            }

            private void replaceComposingText(CharSequence text) {
                press(KeyEvent.KEYCODE_DEL, 0, composingLength);
                // KEYCODE_UNKNOWN carries no key meaning, so the host acts on the unicode value
                // alone; a supplementary character goes out as one code point, not two surrogate
                // chars.
                text.codePoints().forEach(c -> press(KeyEvent.KEYCODE_UNKNOWN, c, 1));
            }

            private void press(int keyCode, int unicodeChar, int times) {
                for (int i = 0; i < times; i++) {
                    // Down and up share one timestamp, so each press is instantaneous; a times of
                    // zero or less sends nothing.
                    final long now = SystemClock.uptimeMillis();
                    dispatch(new KeyEvent(now, now, KeyEvent.ACTION_DOWN, keyCode, 0), unicodeChar);
                    dispatch(new KeyEvent(now, now, KeyEvent.ACTION_UP, keyCode, 0), unicodeChar);
                }
            }

            private boolean dispatch(KeyEvent event, int unicodeChar) {
                try {
                    return host.dispatchKeyEvent(event, unicodeChar);
                } catch (RemoteException e) {
                    Browser.getInstance().notifyBrowserProcessGone(e);
                    return false;
                }
            }
        };
    }
}
