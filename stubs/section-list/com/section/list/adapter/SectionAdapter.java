/*
 * Stand-in for the outside section-list library, which no package registry serves: a small
 * working replacement with only the members this app calls. It joins single views and whole
 * adapters into one list, in the order they were added.
 */
package com.section.list.adapter;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

public class SectionAdapter extends BaseAdapter {

	/** Each part is a View (one row) or a ListAdapter (its rows). */
	private final List<Object> parts = new ArrayList<Object>();

	/** Passes the data changes of the joined adapters on to this adapter's list. */
	private final DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			notifyDataSetChanged();
		}

		@Override
		public void onInvalidated() {
			notifyDataSetInvalidated();
		}
	};

	public void addView(View view) {
		parts.add(view);
		notifyDataSetChanged();
	}

	public void addAdapter(ListAdapter adapter) {
		parts.add(adapter);
		adapter.registerDataSetObserver(observer);
		notifyDataSetChanged();
	}

	private static int size(Object part) {
		return part instanceof View ? 1 : ((ListAdapter) part).getCount();
	}

	/** Returns the part holding the position, and leaves its local position in local[0]. */
	private Object find(int position, int[] local) {
		for (Object part : parts) {
			int size = size(part);
			if (position < size) {
				local[0] = position;
				return part;
			}
			position -= size;
		}
		throw new IndexOutOfBoundsException();
	}

	@Override
	public int getCount() {
		int count = 0;
		for (Object part : parts) {
			count += size(part);
		}
		return count;
	}

	@Override
	public Object getItem(int position) {
		int[] local = new int[1];
		Object part = find(position, local);
		return part instanceof View ? part : ((ListAdapter) part).getItem(local[0]);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/** Rows come from different adapters, so none is recycled into another's place. */
	@Override
	public int getItemViewType(int position) {
		return IGNORE_ITEM_VIEW_TYPE;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int[] local = new int[1];
		Object part = find(position, local);
		return part instanceof View ? (View) part
				: ((ListAdapter) part).getView(local[0], null, parent);
	}
}
