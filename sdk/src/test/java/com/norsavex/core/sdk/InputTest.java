/*
 * Drives the harness's view with key, touch, mouse-scroll and joystick events, input-connection
 * edits, soft-keyboard requests and focus changes, then checks what the harness's host recorded.
 * Every test works on the shared view and host fields from ViewBaseHarness and reads back the
 * host's text, inputEvents and clientFocus, plus the shadowed InputMethodManager. In the keyboard
 * test the order matters: the chrome-client checks run on the default proxy first, and only then
 * is that proxy replaced by one rebuilt from a parcel.
 */
package com.norsavex.core.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Parcel;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethodManager;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

/** Input reaches the host; the host's input method requests reach the view's IME. */
public class InputTest extends ViewBaseHarness {

    @Test
    public void keysTouchesAndMotionReachTheHostButJoysticksDoNot() {
        // A key down for A turns into the host text "a", so key events are applied as typed text
        // as well as being forwarded.
        final KeyEvent key = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A);
        assertTrue(view.dispatchKeyEvent(key));
        assertEquals("a", host.text.toString());
        final MotionEvent touch = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 20, 0);
        assertTrue(view.dispatchTouchEvent(touch));
        final MotionEvent scroll = MotionEvent.obtain(0, 0, MotionEvent.ACTION_SCROLL, 10, 20, 0);
        scroll.setSource(InputDevice.SOURCE_MOUSE);
        assertTrue(view.dispatchGenericMotionEvent(scroll));
        // A joystick-sourced move is refused by both generic-motion and touch dispatch, and the
        // final check shows it never lands in inputEvents, which keeps arrival order: key, touch,
        // scroll.
        final MotionEvent stick = MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 1, 1, 0);
        stick.setSource(InputDevice.SOURCE_JOYSTICK);
        assertFalse(view.dispatchGenericMotionEvent(stick));
        assertFalse(view.dispatchTouchEvent(stick));
        assertEquals(List.of(key, touch, scroll), host.inputEvents);
    }

    @Test
    public void textAnImeEditsReachesTheHost() {
        // Trace: composing "he" is replaced by composing "hel", committing "help" replaces the
        // composition, deleting one character before the cursor leaves "hel", and committing "lo"
        // gives "hello". So composing text is replaced rather than appended.
        final InputConnection connection = view.onCreateInputConnection(new EditorInfo());
        connection.setComposingText("he", 1);
        connection.setComposingText("hel", 1);
        connection.commitText("help", 1);
        connection.deleteSurroundingText(1, 0);
        connection.commitText("lo", 1);
        assertEquals("hello", host.text.toString());
    }

    @Test
    public void showSoftInputIsSuppressedWhenTheProxysOwnerSaysSo() throws Exception {
        final InputMethodManager imm =
                (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // A one-element array lets the anonymous client read a value the test flips later.
        final boolean[] suppress = {true};
        view.setChromeClient(new ChromeClient() {
            @Override
            public boolean shouldSuppressOnScreenKeyboard(ViewBase v) {
                return suppress[0];
            }
        });
        // The host's proxy call consults the chrome client's shouldSuppressOnScreenKeyboard, so
        // true keeps the keyboard hidden and false lets it show.
        host.inputMethodManagerProxy.showSoftInput(0, null);
        assertFalse(shadowOf(imm).isSoftInputVisible());
        suppress[0] = false;
        host.inputMethodManagerProxy.showSoftInput(0, null);
        assertTrue(shadowOf(imm).isSoftInputVisible());

        // An app's proxy handle replaces the default proxy.
        final List<View> asked = new ArrayList<>();
        final InputMethodManagerProxy proxy = new InputMethodManagerProxy(
                new InputMethodManagerProxy.InputManagerProxyDelegate() {
                    @Override
                    public boolean shouldSuppressOnScreenKeyboard(View v) {
                        // add always returns true, so this delegate records each view it is asked
                        // about and also suppresses the keyboard.
                        return asked.add(v);
                    }

                    @Override
                    public View getView() {
                        return view;
                    }
                });
        final Parcel parcel = Parcel.obtain();
        proxy.getRemoteHandle().writeToParcel(parcel, 0);
        // The parcel has to be rewound to position 0 after writing, or createFromParcel would read
        // past the written handle.
        parcel.setDataPosition(0);
        view.setInputMethodManagerProxy(InputMethodManagerProxy.RemoteHandle.CREATOR.createFromParcel(parcel));
        host.inputMethodManagerProxy.showSoftInput(0, null);
        // A single entry shows the host's request went once to the new delegate, which was passed
        // the view.
        assertEquals(List.of(view), asked);
    }

    @Test
    public void withFocusTrackingOnFocusChangesReachTheHost() {
        final View other = new View(view.getContext());
        other.setFocusableInTouchMode(true);
        ((ViewGroup) view.getParent()).addView(other);
        other.requestFocus();
        // Focus moved while tracking was off, so nothing has been reported yet.
        assertNull(host.clientFocus);
        view.setFocusTrackingEnabled(true);
        // Turning tracking on reports the current state at once, which is false because the other
        // view holds focus.
        assertEquals(false, host.clientFocus);
        view.requestFocus();
        assertEquals(true, host.clientFocus);
        other.requestFocus();
        assertEquals(false, host.clientFocus);
    }
}
