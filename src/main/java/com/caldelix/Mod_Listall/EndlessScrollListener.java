package com.caldelix.Mod_Listall;

import android.widget.AbsListView;

/**
 * This listener asks for the next page when the user has scrolled to within visibleThreshold rows
 * of the end. loading blocks repeat requests until the item count grows.
 */
public abstract class EndlessScrollListener implements AbsListView.OnScrollListener {

	  private int visibleThreshold = 4 ;
	  private int currentPage = 0;
	  private int previousTotalCount = 0;
	  private boolean loading = true;
	  private int highestVisibleCount =0;
	  private boolean userScrolled = false;
	  public EndlessScrollListener(int visibleThreshold) {
	    this.visibleThreshold = visibleThreshold;
	  }

	@Override
	public void onScrollStateChanged(AbsListView view, int state) {
		if(state==SCROLL_STATE_TOUCH_SCROLL){
        	userScrolled=true;
        }
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
		// A smaller count means the list was reset. At zero the listener waits for the first page.
		if (totalItemCount < previousTotalCount) {
	      previousTotalCount = totalItemCount;
	      if (totalItemCount == 0) {
	        this.loading = true;
	      }
	    }
	    // Growth in the count ends the pending load and moves the page number forward.
	    if (loading && (totalItemCount > previousTotalCount)) { 
	      loading = false;
	      previousTotalCount = totalItemCount;
	      currentPage++;
	    }
	    if(loading && (totalItemCount > highestVisibleCount)){
	    	loading = false;
	    	highestVisibleCount=totalItemCount;
	    }    
	    // Example: with total 20, visible 8 and threshold 4, a load fires once firstVisibleItem
	    // reaches 8. A load only fires after a touch scroll has occurred. The next page is asked
	    // for, and loading stays set until the count grows past the count once the request is
	    // made (a footer that onLoadMore adds is counted).
	    if (!loading && (totalItemCount - visibleItemCount) <= (firstVisibleItem + visibleThreshold) && userScrolled) {
	      onLoadMore(currentPage + 1, totalItemCount);
	      loading = true;
	      previousTotalCount = view.getCount();
	      highestVisibleCount = view.getCount();
	    }
	}
	
	public abstract void onLoadMore(int page, int totalItemsCount);
}
