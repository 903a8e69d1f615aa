/*
 * Matches a typed query against the contacts in CoreService.pendingList and stores the ranked
 * matches in AppConfig.searchResults. performFiltering runs first, on the Filter worker thread,
 * and writes filterText, matchType and matchIndex into each shared entry in place. publishResults
 * then runs on the UI thread, replaces the search results and refreshes the adapter.
 */
package com.zalteza.android.view.filter;

import android.widget.Filter;

import com.zalteza.android.base.AppConfig;
import com.zalteza.android.base.ContactEntry;
import com.zalteza.android.service.CoreService;

import java.util.ArrayList;

class SearchFilter extends Filter
{
    final ItemAdapter adapter;

    SearchFilter(ItemAdapter adapter)
    {
	super();
	this.adapter = adapter;
    }

    @Override
    protected void publishResults(CharSequence constraint, FilterResults results)
    {
	// A null or empty result still clears the old matches and notifies the adapter.
	AppConfig.searchResults.clear();
	ArrayList<ContactEntry> newList = (ArrayList<ContactEntry>) results.values;
	if (newList != null && newList.size() > 0)
	{
	    AppConfig.searchResults.addAll(newList);
	}
	adapter.notifyDataSetChanged();
    }

    @Override
    protected FilterResults performFiltering(CharSequence constraint)
    {
	FilterResults results = new FilterResults();
	ArrayList<ContactEntry> newList = new ArrayList<ContactEntry>();
	// The constraint must be non-null. An empty query always matches through the type 0 or type 1
	// test, so the character test below never reads from an empty array.
	String query = constraint.toString();
	for (ContactEntry e : (ArrayList<ContactEntry>) CoreService.pendingList)
	{
	    e.filterText = query;
	    // Match types run from 0, an exact short code, through 1, a short-code substring, and 2, a
	    // full-code substring, to 3, a number substring.
	    if (e.shortSpellingCode.equals(query) && !newList.contains(e))
	    {
		e.matchType = 0;
		newList.add(e);
		continue;
	    }

	    if (e.shortSpellingCode.contains(query) && !newList.contains(e))
	    {
		e.matchType = 1;
		e.matchIndex = e.shortSpellingCode.indexOf(query);
		newList.add(e);
		continue;
	    }

	    // Type 2 also needs the constraint's first character to occur in shortSpellingCode.
	    if (e.fullSpellingCode.contains(query) && !newList.contains(e))
	    {
		// For example, query "zh" with short code "zs" and full code "zhangsan" fails both
		// short-code tests, but 'z' occurs in "zs", so the entry becomes type 2 with index 0.
		for (char c : e.shortSpellingCode.toCharArray())
		{
		    if (c == query.toCharArray()[0])
		    {
			if (!newList.contains(e))
			{
			    e.matchType = 2;
			    e.matchIndex = e.fullSpellingCode.indexOf(query);
			    newList.add(e);
			}
		    }
		}
	    }

	    else
	    {
		// Reached only when fullSpellingCode lacks the constraint, so a fullSpellingCode match failing
		// the character test adds nothing.
		if (e.number.contains(query) && !newList.contains(e))
		{
		    e.matchType = 3;
		    newList.add(e);
		}
	    }
	}

	// Order by match type (lower is a better match)
	for (int i = 0; i < newList.size(); i++)
	{
	    for (int j = 0; j < newList.size() - i - 1; j++)
	    {
		// Swapping only on strictly greater keeps equal types in pendingList order.
		if (newList.get(j).matchType > newList.get(j + 1).matchType)
		{
		    ContactEntry temp = newList.get(j + 1);
		    newList.set(j + 1, newList.get(j));
		    newList.set(j, temp);
		}
	    }
	}

	// Within match types 1 and 2, order by position of the match
	for (int i = 0; i < newList.size(); i++)
	{
	    for (int j = 0; j < newList.size() - i - 1; j++)
	    {
		// The first pass already grouped entries by type, so this pass only swaps neighbours of
		// the same type and the groups stay in place.
		if (newList.get(j).matchType == 1 && newList.get(j + 1).matchType == 1 && newList.get(j).matchIndex > newList.get(j + 1).matchIndex)
		{
		    ContactEntry temp = newList.get(j + 1);
		    newList.set(j + 1, newList.get(j));
		    newList.set(j, temp);
		}

		if (newList.get(j).matchType == 2 && newList.get(j + 1).matchType == 2 && newList.get(j).matchIndex > newList.get(j + 1).matchIndex)
		{
		    ContactEntry temp = newList.get(j + 1);
		    newList.set(j + 1, newList.get(j));
		    newList.set(j, temp);
		}
	    }
	}
	results.values = newList;
	results.count = newList.size();
	return results;
    }
}
