package com.pelveto.android.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import com.pelveto.android.PelvetoApplication;
import com.pelveto.android.controller.ResourceProvider;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the list adapters: holds the items and what their rows need to be built.
 */
public abstract class BaseItemAdapter extends BaseAdapter {

	private final Context context;
	private final List items = new ArrayList();

	protected BaseItemAdapter(Context context, List items) {
		this.context = context;
		this.items.addAll(items);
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
		return position;
	}

	public final Context getContext() {
		return context;
	}

	public final LayoutInflater getInflater() {
		return LayoutInflater.from(context);
	}

	protected final PelvetoApplication getApplication() {
		return (PelvetoApplication) context.getApplicationContext();
	}

	public final ResourceProvider getResourceProvider() {
		return getApplication().getResourceProvider();
	}

	/**
	 * Replaces the items; the caller tells the list about the change.
	 */
	public void setItems(List items) {
		this.items.clear();
		this.items.addAll(items);
	}

	public final void clearEntries() {
		items.clear();
		notifyDataSetChanged();
	}
}
