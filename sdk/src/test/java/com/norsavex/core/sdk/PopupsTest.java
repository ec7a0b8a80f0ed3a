/*
 * Drives the view's autofill and select popups through the host: showAutofill and showSelectPopup
 * each return an id, and host.answers maps that id to the list the view sent back. The autofill
 * popup is a child view steered by keys and clicks, while the select popup is an AlertDialog
 * reached through Robolectric's shadow. Each test shows a popup, chooses or cancels, and checks
 * the answer and that the popup is gone.
 */
package com.norsavex.core.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;
import java.util.List;

/** The page's autofill and select popups, and the choices made in them. */
public class PopupsTest extends ViewBaseHarness {

    /**
     * Sends a full press, down then up, because the popup and the page each see separate halves;
     * the autofill test counts the halves that get past the popup.
     */
    private void press(int keyCode) {
        view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
    }

    @Test
    public void autofillShowsTheSuggestionsEnterAcceptsAndBackCancels() throws Exception {
        // Position and size come first, then the suggestions; the returned id is the key into
        // host.answers.
        final long accepted = host.showAutofill(10, 10, 200, 30, "ann", "bob");
        // The popup becomes visible only once the main looper has run.
        idle();
        assertEquals(View.VISIBLE, view.autofillUi.getVisibility());
        // The suggestion list is the first child of the popup's third child.
        final ListView list = (ListView) ((ViewGroup) view.autofillUi.getChildAt(2)).getChildAt(0);
        assertEquals("bob", list.getAdapter().getItem(1).toString());
        // Two downs land on row 1, "bob", so Enter accepts index 1.
        press(KeyEvent.KEYCODE_DPAD_DOWN);
        press(KeyEvent.KEYCODE_DPAD_DOWN);
        press(KeyEvent.KEYCODE_ENTER);
        assertEquals(List.of("accept", 1), host.answers.get(accepted));
        assertEquals(View.GONE, view.autofillUi.getVisibility());

        final long clicked = host.showAutofill(10, 10, 200, 30, "ann", "bob");
        idle();
        // Clicks the list taken from the first showing, so the view keeps one list across
        // showings.
        list.performItemClick(null, 1, 1);
        assertEquals(List.of("accept", 1), host.answers.get(clicked));

        final long cancelled = host.showAutofill(10, 10, 200, 30, "ann");
        // There is no idle before Back, so Back cancels even before the looper has run.
        press(KeyEvent.KEYCODE_BACK);
        assertEquals(List.of("cancel"), host.answers.get(cancelled));
        assertEquals(View.GONE, view.autofillUi.getVisibility());
        // The popup took every key but the Enter and Back releases, which came after it hid.
        assertEquals(2, host.inputEvents.size());
    }

    @Test
    public void selectPopupReportsTheChosenIndexAndNullOnCancel() throws Exception {
        // The answer is the chosen indices as one string, so picking row 2 gives "[2]".
        final long chosen = host.showSelectPopup(false, "red", "green", "blue");
        final AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((ListView) shadowOf(dialog).getView()).performItemClick(null, 2, 2);
        assertEquals(List.of("[2]"), host.answers.get(chosen));
        assertFalse(dialog.isShowing());

        final long cancelled = host.showSelectPopup(false, "red", "green");
        ShadowAlertDialog.getLatestAlertDialog().cancel();
        idle();
        // A cancelled select answers with a single null, not an empty list.
        assertEquals(Arrays.asList((Object) null), host.answers.get(cancelled));
    }
}
