/*
 * Draws the autofill suggestion popup as an overlay and turns list picks and keys into host calls.
 * showSuggestions stores the request id, lays out two invisible anchor views over the input field
 * and places the bordered list below the field, or above it when it would not fit below. While
 * shown, the overlay handles Back, Enter, center, forward-delete and up/down itself and passes
 * other keys to the ListView. Accept, delete and cancel reach IViewBaseHost with the stored
 * request id and a list position. While hidden, it returns false for every touch, motion and key
 * event.
 */
package com.norsavex.core.sdk;

import android.content.Context;
import android.graphics.Color;
import android.os.RemoteException;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norsavex.core.shared.IViewBaseHost;

import java.util.ArrayList;
import java.util.Arrays;

class ViewBaseAutofillUi extends RelativeLayout {
    /**
     * View ids that the RelativeLayout rules refer to; the two must differ.
     */
    private static final int TOP_ANCHOR_ID = 1;
    private static final int BOTTOM_ANCHOR_ID = 2;
    private static final int MIN_WIDTH = 100;
    /**
     * Assumed row height in pixels, used only to decide above or below; the list itself wraps its
     * content.
     */
    private static final int ITEM_HEIGHT = 44;

    private final IViewBaseHost host;
    private final FrameLayout container;
    private final View topAnchor;
    private final View bottomAnchor;
    private final ListView listView;
    /**
     * From the latest showSuggestions; each accept, delete and cancel call sends it.
     */
    private long requestId;
    /**
     * Set by showSuggestions. It decides at which end of the list up and down keys enter the list
     * and leave it.
     */
    private boolean showAbove;

    public ViewBaseAutofillUi(Context context, IViewBaseHost host) {
        super(context);

        this.host = host;

        topAnchor = new View(context);
        addView(topAnchor);
        topAnchor.setId(TOP_ANCHOR_ID);

        bottomAnchor = new View(context);
        addView(bottomAnchor);
        bottomAnchor.setId(BOTTOM_ANCHOR_ID);

        container = new FrameLayout(context);
        container.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        container.setBackgroundColor(Color.LTGRAY);
        // The light gray background showing through a 1-pixel padding draws a border around the
        // white list.
        container.setPadding(1, 1, 1, 1);

        listView = new ListView(context);
        listView.setBackgroundColor(Color.WHITE);
        listView.setOnItemClickListener((parent, view, position, id) -> {
            AutofillSuggestion suggestion = (AutofillSuggestion) parent.getItemAtPosition(position);
            if (suggestion != null) {
                hide();
                // The popup hides before the host is told. The value sent is the list position, as
                // for ENTER.
                acceptSuggestion(position);
            }
        });
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setSelector(android.R.color.holo_orange_dark);
        container.addView(listView);

        addView(container);
        setVisibility(View.GONE);
    }

    /**
     * Runs on key up. With nothing selected and the list above the field, it selects the last row,
     * the one nearest the field. On the top row of a list below the field, it cancels and hides.
     * Otherwise the ListView moves the selection.
     */
    private void handleUpKey(KeyEvent e) {
        int selectedPosition = listView.getSelectedItemPosition();

        if (selectedPosition == AdapterView.INVALID_POSITION && showAbove) {
            // this will focus the last item on the list
            listView.setSelection(listView.getAdapter().getCount() - 1);
        } else if (selectedPosition == 0 && !showAbove) {
            cancelAutofill();
            hide();
        } else {
            // handle with ListView
            listView.onKeyDown(e.getKeyCode(), KeyEvent.changeAction(e, KeyEvent.ACTION_DOWN));
            listView.onKeyUp(e.getKeyCode(), e);
        }
    }

    /**
     * Mirrors handleUpKey. Nothing selected with the list below selects row 0, and the last row of
     * a list above cancels and hides.
     */
    private void handleDownKey(KeyEvent e) {
        int selectedPosition = listView.getSelectedItemPosition();

        if (selectedPosition == AdapterView.INVALID_POSITION && !showAbove) {
            // this will focus the first item on the list
            listView.setSelection(0);
        } else if (selectedPosition == listView.getAdapter().getCount() - 1 && showAbove) {
            cancelAutofill();
            hide();
        } else {
            // handle with ListView
            listView.onKeyDown(e.getKeyCode(), KeyEvent.changeAction(e, KeyEvent.ACTION_DOWN));
            listView.onKeyUp(e.getKeyCode(), e);
        }
    }

    private void cancelAutofill() {
        try {
            host.cancelAutofill(requestId);
        } catch (RemoteException e) {
            Browser.getInstance().notifyBrowserProcessGone(e);
        }
    }

    private void deleteSuggestion(int selectedPosition) {
        try {
            host.deleteAutofillSuggestion(requestId, selectedPosition);
        } catch (RemoteException e) {
            Browser.getInstance().notifyBrowserProcessGone(e);
        }
    }

    private void acceptSuggestion(int selectedPosition) {
        try {
            host.acceptAutofillSuggestion(requestId, selectedPosition);
        } catch (RemoteException e) {
            Browser.getInstance().notifyBrowserProcessGone(e);
        }
    }

    public void showSuggestions(long requestId, float x, float y, float w, float h,
                                boolean isRtl, int count, String[] values, int[] ids) {
        // requestId is kept for later accept, delete and cancel calls. count must not exceed
        // values.length or ids.length.
        this.requestId = requestId;
        // Only the first count entries of values and ids are used.
        AutofillSuggestion[] suggestions = new AutofillSuggestion[count];
        for (int i = 0; i < count; i++) {
            suggestions[i] = new AutofillSuggestion(values[i], ids[i]);
        }

        int maxListHeight = count * ITEM_HEIGHT;
        View parentView = (View) getParent();
        // Example: parent height 720, y 600, h 40 leaves 80 pixels below. Three rows need 132,
        // which is more than 80, so showAbove is true; one row needs 44 and goes below.
        showAbove = maxListHeight > (int) (parentView.getHeight() - (y + h));

        int rule = showAbove ? RelativeLayout.ABOVE : RelativeLayout.BELOW;

        // A narrow field still gets a list at least MIN_WIDTH wide; a field 60 wide gives 100.
        int width = Math.max((int) w, MIN_WIDTH);

        // topAnchor on same position as input field
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, (int) y);
        params.leftMargin = (int) x;
        topAnchor.setLayoutParams(params);

        // make the bottomAnchor positioned below the top one
        params = new RelativeLayout.LayoutParams(width, (int) h);
        params.addRule(RelativeLayout.BELOW, TOP_ANCHOR_ID);
        params.addRule(RelativeLayout.ALIGN_LEFT, TOP_ANCHOR_ID);
        bottomAnchor.setLayoutParams(params);

        // and finally the container below or above the input field
        params = new RelativeLayout.LayoutParams(width, LayoutParams.WRAP_CONTENT);
        params.addRule(rule, BOTTOM_ANCHOR_ID);
        params.addRule(RelativeLayout.ALIGN_LEFT, BOTTOM_ANCHOR_ID);
        container.setLayoutParams(params);

        listView.setLayoutDirection(isRtl ? View.LAYOUT_DIRECTION_RTL : View.LAYOUT_DIRECTION_INHERIT);
        listView.setDividerHeight(1);
        // A new adapter replaces the previous suggestions and clears any old selection.
        listView.setAdapter(new AutofillSuggestionArrayAdapter(getContext(), suggestions));

        setVisibility(View.VISIBLE);
    }

    public void hide() {
        setVisibility(View.GONE);
    }

    @Override
    public boolean dispatchGenericMotionEvent(MotionEvent event) {
        // Returning false while hidden lets events reach the views beneath.
        if (getVisibility() != View.VISIBLE) {
            return false;
        }
        return super.dispatchGenericMotionEvent(event);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (getVisibility() != View.VISIBLE) {
            return false;
        }
        return super.dispatchTouchEvent(event);
    }

    /**
     * Overrides key handling so that navigation follows the 'showAbove' flag.
     */
    public boolean dispatchKeyEvent(KeyEvent e) {
        if (getVisibility() != View.VISIBLE) {
            return false;
        }
        // Enter, center, forward-delete and Back act on the down event. Up and down act on key up,
        // so each press moves only once.
        switch (e.getAction()) {
            case KeyEvent.ACTION_DOWN: {
                int selectedPosition;
                switch (e.getKeyCode()) {
                    case KeyEvent.KEYCODE_BACK:
                        // cancel autofill
                        hide();
                        cancelAutofill();
                        return true;
                    case KeyEvent.KEYCODE_DPAD_CENTER:
                    case KeyEvent.KEYCODE_ENTER:
                        selectedPosition = listView.getSelectedItemPosition();
                        // With nothing selected, Enter is consumed and the popup stays open.
                        if (selectedPosition != AdapterView.INVALID_POSITION) {
                            hide();
                            acceptSuggestion(selectedPosition);
                        }
                        return true;
                    case KeyEvent.KEYCODE_FORWARD_DEL:
                        selectedPosition = listView.getSelectedItemPosition();
                        // Deletion keeps the popup open, and its list is not changed here.
                        if (selectedPosition != AdapterView.INVALID_POSITION) {
                            deleteSuggestion(selectedPosition);
                        }
                        return true;
                    case KeyEvent.KEYCODE_DPAD_UP:
                    case KeyEvent.KEYCODE_DPAD_DOWN:
                        // handled on key up
                        return true;
                }

                // A ListView shows no selection in touch mode; requesting focus from touch leaves
                // touch mode so key navigation can select rows.
                if (listView.isInTouchMode()) {
                    listView.requestFocusFromTouch();
                }

                return listView.onKeyDown(e.getKeyCode(), e);
            }
            case KeyEvent.ACTION_UP: {
                switch (e.getKeyCode()) {
                    case KeyEvent.KEYCODE_BACK:
                    case KeyEvent.KEYCODE_DPAD_CENTER:
                    case KeyEvent.KEYCODE_ENTER:
                    case KeyEvent.KEYCODE_FORWARD_DEL:
                        // ignore as we were handling them on DOWN already
                        return true;
                    case KeyEvent.KEYCODE_DPAD_UP:
                        handleUpKey(e);
                        return true;
                    case KeyEvent.KEYCODE_DPAD_DOWN:
                        handleDownKey(e);
                        return true;
                }

                return listView.onKeyUp(e.getKeyCode(), e);
            }
        }

        // Actions other than down and up are not handled.
        return false;
    }

    /**
     * toString returns value so the ArrayAdapter shows it as the row text; accept and delete send
     * the row position, not id.
     */
    private static class AutofillSuggestion {
        private final String value;
        private final int id;

        public AutofillSuggestion(String value, int id) {
            this.value = value;
            this.id = id;
        }

        @Override
        public String toString() {
            return value;
        }

        public int getId() {
            return id;
        }
    }

    private static class AutofillSuggestionArrayAdapter extends ArrayAdapter<AutofillSuggestion> {
        AutofillSuggestionArrayAdapter(Context context, AutofillSuggestion[] objects) {
            // Copying into an ArrayList gives the adapter a list it can add to and remove from.
            super(context, android.R.layout.simple_dropdown_item_1line, new ArrayList<>(Arrays.asList(objects)));
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = super.getView(position, convertView, parent);
            // black text on the white list background
            TextView v = view.findViewById(android.R.id.text1);
            // The row text is black on the white list background.
            v.setTextColor(Color.BLACK);
            return view;
        }
    }


}
