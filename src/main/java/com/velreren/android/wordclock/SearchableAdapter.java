/*
 * Backs a list view with a list of strings and narrows it through a Filter. Filtering scans the
 * full list given at construction and keeps the entries whose lower-cased form contains the
 * lower-cased query; publishing swaps in that result and notifies observers. getCount, getItem and
 * getView all read the current filtered list, so they follow the last published result.
 */
package com.velreren.android.wordclock;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Lists time zone ids; its filter keeps the ids that contain the typed text, ignoring case.
 */
public class SearchableAdapter extends BaseAdapter implements Filterable {
	/**
	 * Never replaced, so each query runs against the full list, and widening a query brings back
	 * entries an earlier, narrower one dropped.
	 */
	private final List<String> originalData;
	private List<String> filteredData;
	private final LayoutInflater inflater;

	public SearchableAdapter(Context context, List<String> data) {
		originalData = data;
		// Starts as the very same list, so an adapter that has never been filtered shows
		// everything.
		filteredData = data;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return filteredData.size();
	}

	@Override
	public String getItem(int position) {
		return filteredData.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position in the filtered list, so the same id names different entries
		// after a new filter.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// The root of simple_list_item_1 is a TextView, which the cast below relies on.
			convertView = inflater.inflate(android.R.layout.simple_list_item_1, parent, false);
		}
		((TextView) convertView).setText(filteredData.get(position));
		return convertView;
	}

	@Override
	public Filter getFilter() {
		return new Filter() {
			@Override
			protected FilterResults performFiltering(CharSequence constraint) {
				// Locale.ROOT keeps case folding the same on every device locale. An empty query
				// matches every item because contains("") is true.
				String filterString = constraint.toString().toLowerCase(Locale.ROOT);
				List<String> list = new ArrayList<String>();
				for (String item : originalData) {
					if (item.toLowerCase(Locale.ROOT).contains(filterString)) {
						list.add(item);
					}
				}
				FilterResults results = new FilterResults();
				// Filter runs performFiltering on a worker thread and publishResults on the UI
				// thread, so filteredData is only reassigned on the UI thread.
				results.values = list;
				results.count = list.size();
				return results;
			}

			@SuppressWarnings("unchecked")
			@Override
			protected void publishResults(CharSequence constraint, FilterResults results) {
				filteredData = (List<String>) results.values;
				// Makes the list re-read getCount and redraw its rows from the new list.
				notifyDataSetChanged();
			}
		};
	}
}
