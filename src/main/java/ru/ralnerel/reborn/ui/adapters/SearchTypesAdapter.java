package ru.ralnerel.reborn.ui.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import ru.ralnerel.reborn.data.AccountInfo;
import ru.ralnerel.reborn.ui.fragments.search.SearchFragment;

/**
 * One page per search type of the account. The fragments are built once with the adapter, and an
 * account without search types gives no pages.
 */
public class SearchTypesAdapter extends FragmentPagerAdapter {

	private SearchFragment[] fragments = null;

	public SearchTypesAdapter(FragmentManager fm, AccountInfo account) {
		super(fm);
		// Every call builds new fragments, so they are kept here.
		fragments = account.getSearchFragments();
	}

	@Override
	public Fragment getItem(int position) {
		return fragments[position];
	}

	@Override
	public int getCount() {
		return fragments == null ? 0 : fragments.length;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return fragments[position].getStringTitle();
	}

}
