package com.dravator.uaesdk.view.cardsale;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;

/**
 * Holds the list, its item labels, the "yes"/"no" selection list and the adapter.
 * SingleChoiceItemClickListener reads these fields.
 */
class ListItemClickInstaller implements AdapterView.OnItemClickListener {
    final BaseDeviceActivity.DeviceResponseListener controller;
    final ListView listView;
    final String[] items;
    final ArrayList selections;
    final BaseDeviceActivity.CardListAdapter adapter;

    ListItemClickInstaller(BaseDeviceActivity.DeviceResponseListener controller, ListView listView, String[] items, ArrayList selections, BaseDeviceActivity.CardListAdapter adapter) {
        this.controller = controller;
        this.listView = listView;
        this.items = items;
        this.selections = selections;
        this.adapter = adapter;
    }

    // Installs the single-choice listener on the list after an item click.
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The click that lands here installs the single-choice listener and passes this click to it.
        // Later clicks go to that listener directly.
        AdapterView.OnItemClickListener listener = new SingleChoiceItemClickListener(this);
        this.listView.setOnItemClickListener(listener);
        listener.onItemClick(parent, view, position, id);
    }
}
