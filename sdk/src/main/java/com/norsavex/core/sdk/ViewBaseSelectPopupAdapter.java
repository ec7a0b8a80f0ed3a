/*
 * Renders select-popup rows from parallel labels and types arrays, with one type code per row.
 * Hidden-check rows show no check mark, disabled rows are drawn disabled, and only selectable rows
 * count as enabled for the ListView. getView adjusts each recycled row view to its row's type, and
 * allItemsEnabled is computed once in the constructor.
 */
package com.norsavex.core.sdk;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.TextView;

/* package private */ class ViewBaseSelectPopupAdapter extends ArrayAdapter<String> {
    private final static int TYPE_HIDDEN_CHECK = 0;
    private final static int TYPE_DISABLED = 1;
    private final static int TYPE_SELECTABLE = 2;

    private final String[] labels;
    private final int[] types;
    private boolean allItemsEnabled;

    public ViewBaseSelectPopupAdapter(Context context, int resourceId, String[] labels, int[] types) {
        super(context, resourceId, labels);
        this.labels = labels;
        this.types = types;
        // Starts true and stays true only if every type is selectable, so an empty types array
        // keeps it true.
        this.allItemsEnabled = true;
        for (int type : types) {
            if (type != TYPE_SELECTABLE) {
                allItemsEnabled = false;
                break;
            }
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Row views are recycled, so a hidden-check row parks its check-mark drawable in the
        // view's tag, and a later row of another type puts it back from there.
        View view = super.getView(position, convertView, parent);
        if (view != null) {
            ((TextView) view).setText(labels[position]);
            if (view instanceof CheckedTextView) {
                CheckedTextView checkedTextView = (CheckedTextView) view;
                if (types[position] == TYPE_HIDDEN_CHECK) {
                    if (checkedTextView.getCheckMarkDrawable() != null) {
                        checkedTextView.setTag(checkedTextView.getCheckMarkDrawable());
                        checkedTextView.setCheckMarkDrawable(null);
                    }
                } else {
                    if (checkedTextView.getCheckMarkDrawable() == null) {
                        checkedTextView.setCheckMarkDrawable((Drawable) checkedTextView.getTag());
                    }
                }
            }
            // Hidden-check rows stay visually enabled, even though isEnabled reports false for
            // them.
            view.setEnabled(types[position] != TYPE_DISABLED);
        }

        return view;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return allItemsEnabled;
    }

    @Override
    public boolean isEnabled(int position) {
        return types[position] == TYPE_SELECTABLE;
    }
}
