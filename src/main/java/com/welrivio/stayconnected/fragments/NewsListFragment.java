/*
 * Shows a paged list of news articles for one school or for all schools, from either the recent or
 * the archive feed. loadNewsItems asks WebService for one page with this fragment as the callback.
 * onResponse merges each page on a background task into a SparseArray keyed by article id, adds
 * school names, sorts the result and refills the adapter on the main thread. A scroll listener
 * asks for the next page once the list rests at its end. onSaveInstanceState stores the collected
 * articles so a recreated view shows them without a new request.
 */
package com.welrivio.stayconnected.fragments;

import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.welrivio.stayconnected.App;
import com.welrivio.stayconnected.Common;
import com.welrivio.stayconnected.R;
import com.welrivio.stayconnected.adapters.NewsListAdapter;
import com.welrivio.stayconnected.data.District;
import com.welrivio.stayconnected.data.NewsArticle;
import com.welrivio.stayconnected.data.School;
import com.welrivio.stayconnected.service.IWebServiceCallback;
import com.welrivio.stayconnected.service.WebService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class NewsListFragment extends WelriVioFragment implements IWebServiceCallback<NewsArticle[]>
{
    /**
     * Bundle key under which the collected articles are saved as an array and read back in
     * onCreateView.
     */
    private static String ARG_NEWS_ARRAY = "ARG_NEWS_ARRAY";
    private static final String ARG_SCHOOL_ID = "school_id";

    private ListView mNewsList;
    private NewsListAdapter mAdapter;

    /**
     * Set by newInstance or the filter dialog and kept in the arguments bundle, so a fragment
     * recreated by the system shows the same school.
     */
    private int mSchoolId = -1;
    /**
     * Selects the archive feed in loadNewsItems and adds " : Archive" to the title; menu item 30
     * toggles it.
     */
    private boolean isArchive;

    private View mSelf;
    private ActionBar mActionBar;

    /**
     * True from loadNewsItems until a page is shown or the request fails; while it is set, the
     * scroll listener asks for no further page.
     */
    private boolean mIsLoading;
    /**
     * Articles keyed by news id, so an article that arrives in two responses is kept only once.
     */
    private SparseArray<NewsArticle> mNewsData;

    /**
     * The school id goes into both the field and the arguments, because onCreate reads it back
     * from the arguments (-1 when absent); ids of 0 or less give the "All News" title.
     */
    public static NewsListFragment newInstance(int schoolId)
    {
        NewsListFragment fragment = new NewsListFragment();
        fragment.mSchoolId = schoolId;

        Bundle args = new Bundle();
        args.putInt(ARG_SCHOOL_ID, schoolId);
        fragment.setArguments(args);

        return fragment;
    }


    public NewsListFragment() {

    }


    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);

        if(mNewsData == null) return;
        // Common.asList turns the sparse array into a list so the articles can be stored as one
        // serializable array.
        NewsArticle[] data = Common.asList(mNewsData).toArray(new NewsArticle[0]);
        outState.putSerializable(ARG_NEWS_ARRAY, data );
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) mSchoolId = getArguments().getInt(ARG_SCHOOL_ID, -1);
        // The action bar is fetched once here for the subtitle updates in loadNewsItems and the
        // filter dialog, so the host must be an AppCompatActivity.
        mActionBar = ((AppCompatActivity)getActivity()).getSupportActionBar();
        setHasOptionsMenu(true);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Created once per instance: a retained instance keeps the articles it has collected, and
        // a recreated one gets them back from the saved-state array.
        if (mNewsData == null) mNewsData = new SparseArray<>();

        // The view is built only on the first call; later calls on the same instance return the
        // existing view and adapter without reloading.
        if(mNewsList == null)
        {
            // A new view starts with no request pending; otherwise a stale flag would block
            // paging.
            mIsLoading = false;
            mSelf = inflater.inflate(R.layout.fragment_news_list, container, false);
            mNewsList = (ListView) mSelf.findViewById(R.id.news_list);
            mNewsList.setOnItemClickListener(new AdapterView.OnItemClickListener()
            {
                @Override
                public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                    NewsArticle newsArticle = (NewsArticle) parent.getItemAtPosition(position);
                    NewsItemDetailFragment details = NewsItemDetailFragment.newInstance(newsArticle);
                    // The detail replaces this list in the content frame and goes on the back
                    // stack, so back returns to the list.
                    getFragmentManager().beginTransaction()
                            .addToBackStack(null)
                            .replace(R.id.content_frame, details, details.getTitle())
                            .commit();
                }
            });

            mAdapter = new NewsListAdapter(getActivity());
            mNewsList.setAdapter(mAdapter);
            mNewsList.setOnScrollListener(new AbsListView.OnScrollListener() {

                private int currentVisibleItemCount;
                private int currentScrollState;
                private int currentFirstVisibleItem;
                private int totalItemCount;
                private int lastSeenItem;

                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                    this.currentScrollState = scrollState;
                    this.isScrollCompleted();
                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                    this.currentFirstVisibleItem = firstVisibleItem;
                    this.currentVisibleItemCount = visibleItemCount;
                    // One past the last visible row, so it equals totalItemCount once the last row
                    // is on screen: first row 15 with 5 visible gives 20 out of 20.
                    this.lastSeenItem = firstVisibleItem + visibleItemCount;
                    this.totalItemCount = totalItemCount;
                }

                private void isScrollCompleted() {
                    // Checked only when the scroll state changes, so a page is requested once the
                    // user stops at the end rather than on every scroll event.
                    if (this.lastSeenItem == this.totalItemCount && this.currentVisibleItemCount > 0 && this.currentScrollState == SCROLL_STATE_IDLE)
                    {
                        // A count that is a multiple of 20 is taken to end on a full page, so
                        // another may follow: 40 rows request page 2, while 35 rows request
                        // nothing more.
                        if(!mIsLoading && (this.totalItemCount % 20) == 0) {
                            loadNewsItems(this.totalItemCount / 20);
                        }
                    }
                }
            });

            NewsArticle[] data = null;
            if (savedInstanceState != null)
            {
                data = (NewsArticle[]) savedInstanceState.getSerializable(ARG_NEWS_ARRAY);
                Log.d(App.getTag(), "got saved data");
            }

            // Saved articles go through onResponse like a server page, so they are merged and
            // sorted in the same way.
            if(data != null){
                onResponse(data);
            } else {
                loadNewsItems(0);
            }
        }

        return mSelf;
    }



    private void loadNewsItems(int page)
    {
        // Set before the request so the scroll listener cannot start a second load for the same
        // page.
        mIsLoading = true;
        // A new array, not a cleared one, so a page still being merged in the background cannot
        // mix into the fresh list.
        if(page == 0) mNewsData = new SparseArray<>();

        if(!isArchive)
            WebService.getRecentNewsArticles(this, page, false, mSchoolId);
        else
            WebService.getArchiveNewsArticles(this, page, false, mSchoolId);
        // Updates the subtitle on every load so that it follows the school filter and the archive
        // mode.
        mActionBar.setSubtitle(getTitle());
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
    }

    @Override
    public void onResponse(NewsArticle[] response)
    {
       if(response != null)
       {
           final NewsArticle[] responseData = response;
           // Captures the array in use when this page arrived; onPostExecute compares it with
           // mNewsData to detect a reset.
           final SparseArray<NewsArticle> newsData = mNewsData;
           AsyncTask<Void, Void, List<NewsArticle>> backgroundTask = new AsyncTask<Void, Void, List<NewsArticle>>() {
               @Override
               protected List<NewsArticle> doInBackground(Void... params) {

                   //for finding the correct school name
                   SparseArray<String> schools = new SparseArray<>();
                   // District and school lists are read on the background thread to map school ids
                   // to names.
                   District district = Common.getSelectedDistrict();
                   List<School> allSchools = Common.getAllSchools();
                   for (School s : allSchools) {
                       schools.put(s.getId(), s.getName());
                   }
                   // id 0 stands for the district itself
                   if(district != null ) schools.put(0, district.getName());

                   // The response is merged into the array in use when it arrived; loadNewsItems
                   // starts a new array instead of clearing this one.
                   for (NewsArticle r : responseData) {
                       // Only districts with showSchoolsOnNews get the comma-joined school names
                       // set on each article.
                       if(district != null && district.getShowSchoolsOnNews()) {
                           List<String> schoolsList = new ArrayList<String>();
                           for (Integer id : r.getSchools()) {
                               schoolsList.add(schools.get(id));
                           }

                           r.setSchoolsString(StringUtils.join(schoolsList, ", "));
                       }
                       newsData.put(r.getNewsID(), r);
                   }

                   List<NewsArticle> data = Common.asList(newsData);
                   // Sorted by NewsArticle's natural order, so the list is rebuilt and re-sorted
                   // on every page.
                   Collections.sort(data);

                   return data;
               }

               @Override
               protected void onPostExecute(List<NewsArticle> data) {
                   // A page of a list that was replaced meanwhile is not shown.
                   if (newsData != mNewsData) return;

                   // The adapter gets the whole merged list, not only the new page, so rows that
                   // were already shown keep their sorted positions.
                   mAdapter.clear();
                   mAdapter.addAll(data);
                   mAdapter.notifyDataSetChanged();

                   // The flag is cleared only after the rows are shown, so the scroll listener
                   // sees the new total before it can ask for the next page.
                   mIsLoading = false;
               }
           };
           backgroundTask.execute();
       }
    }

    @Override
    public void onErrorResponse() {
        // Clearing the flag on failure lets the next scroll to the end try again.
        mIsLoading = false;
    }

    @Override
    public String getTitle() {
        String title = "All News";
        // The title falls back to "All News" when the id is 0 or less or when no school has that
        // id; otherwise it becomes "<school name> News".
        if(mSchoolId > 0) {
            List<School> allSchools = Common.getAllSchools();
            for (int i = 0; i < allSchools.size(); i++) {
                School s = allSchools.get(i);
                if (s.getId() == mSchoolId) {
                    title = s.getName() + " News";
                    break;
                }
            }
        }

        return title + (isArchive ? " : Archive" : "");
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // Ids 20 and 30 are the ones matched in onOptionsItemSelected.
        menu.add(Menu.NONE, 20, 1, "Filter");
        // The label depends on isArchive, so the menu is invalidated after each toggle to rebuild
        // it.
        menu.add(Menu.NONE, 30, 2, isArchive ? "Show Current News" : "Show Archive News");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId())
        {
            case 30:
            {
                isArchive = !isArchive;
                getActivity().invalidateOptionsMenu();
                // Any mode change restarts at page 0 with a new article array.
                loadNewsItems(0);
                return true;
            }
            case 20:
            {
                Common.showSchoolSelectionDialog(getActivity(), false, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The dialog's `which` value is stored as the school id as is and written
                        // into the arguments, so a recreated fragment keeps the filter.
                        mSchoolId = which;
                        getArguments().putInt(ARG_SCHOOL_ID, mSchoolId);
                        loadNewsItems(0);
                        mActionBar.setSubtitle(getTitle());
                    }
                });
                return true;
            }
            default: {
                return false;
            }
        }
    }
}
