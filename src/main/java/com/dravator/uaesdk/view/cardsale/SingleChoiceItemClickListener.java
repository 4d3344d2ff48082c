/*
 * Marks the clicked position "yes" in the shared selections list and every other index below
 * items.length "no", then tells the adapter to redraw.
 */
package com.dravator.uaesdk.view.cardsale;

import android.view.View;
import android.widget.AdapterView;

class SingleChoiceItemClickListener implements AdapterView.OnItemClickListener {
    final ListItemClickInstaller holder;

    SingleChoiceItemClickListener(ListItemClickInstaller holder) {
        this.holder = holder;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // selections needs at least items.length entries, because List.set cannot grow the list.
        for (int i = 0; i < this.holder.items.length; ++i) {
            if (i == position) {
                this.holder.selections.set(position, "yes");
                continue;
            }
            this.holder.selections.set(i, "no");
        }
        this.holder.adapter.notifyDataSetChanged();
    }
}
