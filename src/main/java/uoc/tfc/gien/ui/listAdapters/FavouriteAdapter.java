package uoc.tfc.gien.ui.listAdapters;

import android.content.Context;

import java.util.Vector;

import uoc.tfc.gien.entities.Favorite;

/**
 * Favourites list: name and URL of each favourite.
 */
public class FavouriteAdapter extends TwoLineAdapter<Favorite> {

	public FavouriteAdapter(Context context, Vector<Favorite> favorites) {
		super(context, favorites);
	}

	/**
	 * Replaces the shown favourites with the given ones and redraws the list.
	 */
	public void refresh(Vector<Favorite> favorites) {
		clear();
		addAll(favorites);
	}

	@Override
	protected CharSequence getTitle(Favorite item) {
		return item.getName();
	}

	@Override
	protected CharSequence getSubtitle(Favorite item) {
		return item.getUrl().toString();
	}
}
