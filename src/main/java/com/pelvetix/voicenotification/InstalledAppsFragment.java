/*
 * Shows the launcher apps whose packages are not signed by the system, with a search filter and
 * one menu action that selects or clears all of them at once. onCreateView reads the saved
 * INSTALLED_SELECTED flag, builds the SignatureChecker and starts LoadAppsTask. On a worker
 * thread, that task asks the PackageManager for launcher activities and sorts them by label. Back
 * on the UI thread, it keeps the non-system rows in apps and builds an InstalledAppAdapter. The
 * select-all action rebuilds the adapter, writes every listed package to AppDatabase or clears it,
 * and saves the new flag.
 */
package com.pelvetix.voicenotification;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.SearchView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import unnamed.AppDatabase;
import unnamed.AppItem;
import unnamed.InstalledAppAdapter;
import unnamed.ListRow;
import unnamed.PrefsHelper;
import unnamed.SignatureChecker;

public class InstalledAppsFragment extends Fragment {

    /**
     * Decides which loaded rows belong in this list. It is created in onCreateView before the task
     * starts, so showApps can rely on it.
     */
    private SignatureChecker appFilter;
    private TextView searchText;

    /**
     * Holds the last AppItem that showApps added. It is written only there.
     */
    private AppItem currentItem;
    /**
     * Stays null until the first load finishes. It is replaced on each reload and each select-all
     * toggle, and the search watcher reads this field on every keystroke, so it always filters the
     * newest adapter.
     */
    InstalledAppAdapter adapter;
    MenuItem selectAllItem;
    /**
     * Mirrors the INSTALLED_SELECTED preference. Each new adapter is built with it as its initial
     * checked state.
     */
    boolean allSelected = true;
    private ProgressBar progressBar;
    ListView listView;


    /**
     * The one list instance handed to every adapter. showApps clears and refills it on the UI
     * thread, and the select-all loop reads it to know which packages to store.
     */
    private ArrayList<AppItem> apps = new ArrayList<>();


    /**
     * Runs on the worker thread. It matches ACTION_MAIN with CATEGORY_LAUNCHER, so an app with two
     * launcher activities yields two rows. If any exception is thrown, it is printed and null is
     * returned, and showApps then only hides the progress bar.
     */
    private ArrayList loadInstalledApps() {
        try {


            ArrayList<ListRow> rows = new ArrayList<>();
            PackageManager packageManager = getActivity().getPackageManager();
            Intent mainIntent = new Intent(Intent.ACTION_MAIN);
            mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            List<ResolveInfo> resolveInfos = packageManager.queryIntentActivities(mainIntent, PackageManager.GET_META_DATA);

            // Counts only the rows that are kept, because this app's own package is skipped. The
            // value is a temporary index that the sort loop below overwrites.
            int rowNumber = 0;
            for (ResolveInfo launchable : resolveInfos) {
                String applicationLabel = launchable.activityInfo.loadLabel(packageManager).toString();
                String packageName = launchable.activityInfo.packageName;
                if (!packageName.equals(getActivity().getPackageName())) {
                    ListRow row = new ListRow(rowNumber, applicationLabel, packageName);
                    rows.add(row);
                    rowNumber++;
                }
            }

            // Sorts with a locale-aware Collator rather than raw character order.
            Collections.sort(rows, new LabelComparator());

            // Renumbers rows after sorting so each position equals its sorted index. For example,
            // Maps(0) and Clock(1) become Clock 0 and Maps 1.
            for (int i = 0; i < rows.size(); i++) {
                ListRow row = rows.get(i);
                row.setPosition(i);
            }

            return rows;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;


    }




    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        final View view = inflater.inflate(R.layout.pelvetix_installed_fregment, container, false);

        // Read before the task starts so the first adapter shows the saved selection state.
        allSelected = PrefsHelper.getBoolean("INSTALLED_SELECTED", getActivity());
        setHasOptionsMenu(true);
        appFilter = new SignatureChecker(getActivity());
        listView = (ListView) view.findViewById(R.id.gridviewimage);
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        // Must come after listView and progressBar are found, because the task's callbacks use
        // both.
        new LoadAppsTask().execute();

        return view;

    }

    // Sets the select-all icon and hooks the search field up to the adapter's filter.
    @Override
    public void onPrepareOptionsMenu(Menu menu) {

        MenuItem menuSearch = menu.findItem(R.id.action_search);
        SearchView searchView = (SearchView) menuSearch.getActionView();
        selectAllItem = menu.findItem(R.id.action_select_all);
        // Read again on each menu preparation so the icon matches the saved flag.
        allSelected = PrefsHelper.getBoolean("INSTALLED_SELECTED", getActivity());

        if (allSelected)
            selectAllItem.setIcon(R.drawable.ic_action_check_pressed);
        else
            selectAllItem.setIcon(R.drawable.ic_action_check_normal);

        SearchManager searchManager = (SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getActivity().getComponentName()));
        searchText = (TextView) searchView.findViewById(R.id.search_src_text);

        if (searchText != null) searchText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Text typed before the first load completes is ignored.
                if (adapter == null) return;
                adapter.getCount();

                // The whole current query is passed each time, not just the changed characters.
                adapter.filter(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Handle action bar item clicks here.
        int id = item.getItemId();

        if (id == R.id.action_select_all) {

            // Turning on builds a checked adapter and inserts the package of every item in apps
            // into the database.
            if (!allSelected) {
                allSelected = true;
                adapter = new InstalledAppAdapter(getActivity(), apps,allSelected);
                listView.setAdapter(adapter);
                selectAllItem.setIcon(R.drawable.ic_action_check_pressed);
                AppDatabase appDatabase = new AppDatabase(getActivity());
                appDatabase.open();

                for (int i = 0; i < apps.size(); i++) {
                    appDatabase.insertApp(apps.get(i).packageName);
                }
                appDatabase.close();
            } else {
                // Turning off builds an unchecked adapter and calls clearAll on the database
                // rather than deleting these packages one by one.
                allSelected = false;
                adapter = new InstalledAppAdapter(getActivity(), apps,allSelected);
                listView.setAdapter(adapter);
                selectAllItem.setIcon(R.drawable.ic_action_check_normal);
                AppDatabase appDatabase = new AppDatabase(getActivity());
                appDatabase.open();
                appDatabase.clearAll();
            }
            // Saved after either branch, so onCreateView and onPrepareOptionsMenu pick up the new
            // state.
            PrefsHelper.setBoolean("INSTALLED_SELECTED",allSelected,getActivity());
        }
        return super.onOptionsItemSelected(item);
    }





    /**
     * Orders rows by title using the default locale's Collator.
     */
    private static class LabelComparator implements Comparator {
        private final Collator collator = Collator.getInstance();


        public int compare(Object o1, Object o2) {
            return compareLabels((ListRow) o1, (ListRow) o2);
        }

        public int compareLabels(ListRow rowA, ListRow rowB) {



            // If rowA has a title and rowB is null or has none, rowA sorts after it (1). If rowA
            // has no title, the result is -1 whatever rowB holds.
            if (rowA != null && rowA.getTitle() != null) {
                if (rowB != null && rowB.getTitle() != null)
                    return collator.compare(rowA.getTitle(), rowB.getTitle());
                return 1;
            }
            return -1;
        }
    }

    /**
     * doInBackground delegates to loadApps, which calls loadInstalledApps off the UI thread.
     * onPostExecute hands the result to showApps on the UI thread, and onPreExecute shows the
     * spinner first.
     */
    private class LoadAppsTask extends AsyncTask<Void, String, ArrayList<ListRow>> {


        protected ArrayList<ListRow> loadApps(Void... params) {
            return loadInstalledApps();
        }

        protected void showApps(ArrayList<ListRow> result) {
            super.onPostExecute(result);

            // Cleared before refilling so a second load does not duplicate items.
            if (apps != null && !apps.isEmpty()) apps.clear();

            if (result != null) {
                for (ListRow listRow : result) {
                    // Keeps only rows whose subtitle is not system-signed, and builds each AppItem
                    // from that same subtitle.
                    if (!appFilter.isSignedBySystem(listRow.getSubtitle())) {
                        currentItem = new AppItem(listRow.getSubtitle());
                        apps.add(currentItem);
                    }

                }

                // The adapter is rebuilt only when loading succeeded. On a null result, any
                // earlier adapter stays in place.
                adapter = new InstalledAppAdapter(getActivity(), apps,allSelected);
                listView.setAdapter(adapter);
            }
            // Hidden whether or not the load produced rows.
            progressBar.setVisibility(View.GONE);
        }

        protected void updateProgress(String... progress) {
            super.onProgressUpdate(progress);
        }

        @Override
        protected ArrayList<ListRow> doInBackground(Void... params) {
            return loadApps(params);
        }

        @Override
        protected void onProgressUpdate(String... progress) {
            updateProgress(progress);
        }

        @Override
        protected void onPostExecute(ArrayList<ListRow> elements) {
            showApps(elements);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // onPreExecute runs on the UI thread before doInBackground, so the spinner is visible
            // for the whole query.
            progressBar.setVisibility(View.VISIBLE);
        }
    }

}
