/*
 * Supplies TwoLineAdapter with each option's row texts, name above and description below.
 */
package uoc.tfc.gien.ui.listAdapters;

import android.content.Context;

import java.util.List;

import uoc.tfc.gien.entities.interactive.Option;

/**
 * Actions list: name and description of each option.
 */
public class OptionAdapter extends TwoLineAdapter<Option> {

	/**
	 * The list is kept by reference, so options changed in place show after notifyDataSetChanged.
	 */
	public OptionAdapter(Context context, List<Option> options) {
		super(context, options);
	}

	@Override
	protected CharSequence getTitle(Option item) {
		return item.getName();
	}

	@Override
	protected CharSequence getSubtitle(Option item) {
		return item.getDescription();
	}
}
