/*
 * Shows a host-requested choice list in an AlertDialog and sends the user's picks back through
 * IViewBaseHost, tagged with the request id. show builds a single- or multiple-choice ListView,
 * and every way of closing (item click, OK, Cancel, back or outside touch) goes through
 * notifySelection with either the checked positions or null. The dialog field doubles as a
 * "response still owed" flag: each close path clears it after responding, and notifySelection
 * sends nothing once it is null. Every public entry point asserts it runs on the UI thread.
 */
package com.norsavex.core.sdk;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.RemoteException;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.norsavex.core.shared.IViewBaseHost;

/* package private */ class ViewBaseSelectPopup {
    private final Context context;
    private final IViewBaseHost viewHost;
    private AlertDialog dialog;
    /**
     * Id of the latest show call; calling show again before the first dialog closes overwrites it.
     */
    private long requestId;

    public ViewBaseSelectPopup(Context context, IViewBaseHost viewHost) {
        ThreadUtils.assertOnUiThread();
        this.context = context;
        this.viewHost = viewHost;
    }

    private void notifySelection(int[] selectedIndices) {
        // This is a no-op once a close path or dismiss has cleared the dialog field.
        if (dialog != null) {
            try {
                viewHost.handleSelectPopupResponse(requestId, selectedIndices);
            } catch (RemoteException e) {
                // A RemoteException means the host side cannot be reached, so it is reported to
                // the Browser singleton instead of being rethrown.
                Browser.getInstance().notifyBrowserProcessGone(e);
            }
        }
    }

    /**
     * Returns the checked row positions in ascending key order, in an array sized exactly to the
     * count.
     */
    private static int[] getCheckedIndices(ListView listView) {
        SparseBooleanArray checkedPositions = listView.getCheckedItemPositions();

        int checkedCount = 0;
        // The sparse array can keep false entries for rows that were unchecked, so a first pass
        // counts the true values; for example {1:true, 3:false, 4:true} gives a count of 2 and the
        // result [1, 4].
        for (int i = 0; i < checkedPositions.size(); ++i) {
            if (checkedPositions.valueAt(i)) {
                ++checkedCount;
            }
        }
        int[] checkedIndices = new int[checkedCount];
        for (int i = 0, ci = 0; i < checkedPositions.size(); ++i) {
            if (checkedPositions.valueAt(i)) {
                checkedIndices[ci++] = checkedPositions.keyAt(i);
            }
        }
        return checkedIndices;
    }

    /**
     * selectedIndices must be non-null, and labels and types must have equal lengths because the
     * adapter indexes both by position.
     */
    public void show(long requestId, String[] labels, int[] types, int[] selectedIndices, boolean multiSelect, boolean rtl) {
        ThreadUtils.assertOnUiThread();
        this.requestId = requestId;

        ListView listView = new ListView(context);

        if (multiSelect) {
            listView.setAdapter(new ViewBaseSelectPopupAdapter(context, android.R.layout.simple_list_item_multiple_choice, labels, types));
            listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
            for (int selectedIndex : selectedIndices) {
                listView.setItemChecked(selectedIndex, true);
            }
        } else {
            listView.setAdapter(new ViewBaseSelectPopupAdapter(context, android.R.layout.simple_list_item_single_choice, labels, types));
            listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    ThreadUtils.assertOnUiThread();
                    notifySelection(getCheckedIndices(listView));
                    // Single-choice mode has no buttons, so a click both answers and closes the
                    // dialog, and clearing the field marks the response as sent.
                    dialog.dismiss();
                    dialog = null;
                }
            });

            // Only the first preselected index is honoured here; setSelection scrolls it into
            // view, and an empty array leaves nothing checked.
            if (selectedIndices.length > 0) {
                listView.setSelection(selectedIndices[0]);
                listView.setItemChecked(selectedIndices[0], true);
            }
        }
        listView.setLayoutDirection(rtl ? View.LAYOUT_DIRECTION_RTL : View.LAYOUT_DIRECTION_INHERIT);

        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setView(listView)
                .setCancelable(true);

        if (multiSelect) {
            builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    ThreadUtils.assertOnUiThread();
                    notifySelection(getCheckedIndices(listView));
                    // The builder's buttons dismiss the dialog on their own; clearing the field
                    // marks the response as sent.
                    ViewBaseSelectPopup.this.dialog = null;
                }
            });
            builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    ThreadUtils.assertOnUiThread();
                    // A null response tells the host the selection was cancelled, the same as the
                    // cancel listener below.
                    notifySelection(null);
                    ViewBaseSelectPopup.this.dialog = null;
                }
            });
        }

        dialog = builder.create();
        // setCancelable lets back presses and outside touches cancel the dialog, and these report
        // a null selection.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                notifySelection(null);
            }
        });
        dialog.show();
    }

    /**
     * Dismissing does not fire the cancel listener, so the host receives no response for a dialog
     * closed this way.
     */
    public void dismiss() {
        ThreadUtils.assertOnUiThread();
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }
}
