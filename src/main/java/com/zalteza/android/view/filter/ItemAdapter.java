/*
 * Adapts a list of ContactEntry objects to rows showing name, number and local name, and hands out
 * a single SearchFilter built with this adapter. setItems swaps the whole list reference and
 * redraws, so new results are shown without building a new adapter.
 */
package com.zalteza.android.view.filter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.pp.sqdh.hc.R;
import com.zalteza.android.base.ContactEntry;

import java.util.List;

/**
 * The contact list's rows (name, number, location); its filter is the T9 search.
 */
public class ItemAdapter extends BaseAdapter implements Filterable {
    private final LayoutInflater inflater;
    /**
     * Not final, because setItems replaces it; the list is kept as given, so changes made to it
     * elsewhere show only after notifyDataSetChanged.
     */
    private List items;
    private SearchFilter filter;

    public ItemAdapter(Context context, List items) {
        this.inflater = LayoutInflater.from(context);
        this.items = items;
    }

    public void setItems(List items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so the same contact gets a different id once the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.kc_contacts_list_item, null);
        }
        ContactEntry entry = (ContactEntry) items.get(position);
        ((TextView) convertView.findViewById(R.id.item_name)).setText(entry.name);
        ((TextView) convertView.findViewById(R.id.item_number)).setText(entry.number);
        ((TextView) convertView.findViewById(R.id.item_local)).setText(entry.localName);
        return convertView;
    }

    @Override
    public Filter getFilter() {
        // Created on the first request and reused after that, so every caller gets the same filter
        // object.
        if (filter == null) {
            filter = new SearchFilter(this);
        }
        return filter;
    }
}
