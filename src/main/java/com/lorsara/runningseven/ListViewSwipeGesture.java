package com.lorsara.runningseven;

import android.widget.ListView;

/** Holds the swipe callbacks the message lists declare. */
public class ListViewSwipeGesture {

	public interface TouchCallbacks {
		void FullSwipeListView(int position);

		void HalfSwipeListView(int position);

		void LoadDataForScroll(int count);

		void onDismiss(ListView listView, int[] reverseSortedPositions);

		void OnClickListView(int position);
	}
}
