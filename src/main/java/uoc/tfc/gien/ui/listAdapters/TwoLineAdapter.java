package uoc.tfc.gien.ui.listAdapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * Base of the list adapters: shows each item in the framework's two-line layout, in list order.
 * The given list is kept by reference, so notifyDataSetChanged shows changes made to it in place.
 */
abstract class TwoLineAdapter<T> extends ArrayAdapter<T> {

	TwoLineAdapter(Context context, List<T> items) {
		super(context, android.R.layout.simple_list_item_2, android.R.id.text1, items);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = super.getView(position, convertView, parent);
		T item = getItem(position);
		((TextView) view.findViewById(android.R.id.text1)).setText(getTitle(item));
		((TextView) view.findViewById(android.R.id.text2)).setText(getSubtitle(item));
		return view;
	}

	/** First line: the item's name. */
	protected abstract CharSequence getTitle(T item);

	/** Second line: what tells the item apart. */
	protected abstract CharSequence getSubtitle(T item);
}
