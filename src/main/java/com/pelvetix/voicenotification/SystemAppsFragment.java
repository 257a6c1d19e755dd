/*
 * Shows the launcher apps whose packages are signed by the system, with a search filter and a menu
 * action that selects or clears them all. The flow mirrors InstalledAppsFragment but uses the
 * SYSTEM_SELECTED flag and a SystemAppAdapter, and keeps the opposite set of rows. onCreateView
 * restores the flag and starts LoadAppsTask. The task queries and sorts launcher activities off
 * the UI thread, then fills apps on the UI thread and attaches a new adapter. The select-all
 * action rebuilds the adapter, stores or clears the packages in AppDatabase, and saves the flag.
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
import unnamed.ListRow;
import unnamed.PrefsHelper;
import unnamed.SignatureChecker;
import unnamed.SystemAppAdapter;

public class SystemAppsFragment extends Fragment {

    /**
     * Splits system-signed packages from the rest. It must exist before showApps runs, so it is
     * created in onCreateView ahead of the task.
     */
    private SignatureChecker appFilter;
    private TextView searchText;
    /**
     * Mirrors the SYSTEM_SELECTED preference. It is reloaded in onCreateView and
     * onPrepareOptionsMenu and passed to each new SystemAppAdapter.
     */
    private boolean systemSelected = true;
    private AppItem currentItem;
    /**
     * Null until loading finishes. It is replaced on reload and on each toggle, and the search
     * watcher always filters whichever instance is current.
     */
    private SystemAppAdapter adapter;
    MenuItem selectAllItem;
    private ProgressBar progressBar;
    ListView listView;

    /**
     * Shared between showApps, which fills it, the adapters, which display it, and the select-all
     * loop, which stores its packages.
     */
    private ArrayList<AppItem> apps = new ArrayList<>();


    /**
     * Runs on the worker thread. Any exception is printed and turns into a null result, which
     * leaves the list unchanged and just hides the spinner.
     */
    private ArrayList loadLauncherApps() {
        try {


            ArrayList<ListRow> rows = new ArrayList<ListRow>();
            PackageManager packageManager = getActivity().getPackageManager();
            Intent mainIntent = new Intent(Intent.ACTION_MAIN);
            mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            List<ResolveInfo> resolveInfos = packageManager.queryIntentActivities(mainIntent, PackageManager.GET_META_DATA);

            // Incremented only for kept rows, since this app's own package is left out. Positions
            // are reassigned after the sort anyway.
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

            // Sorts by title with the default locale's Collator, so accented and mixed-case labels
            // follow local ordering.
            Collections.sort(rows, new LabelComparator());

            // Rewrites each row's position to its sorted index. For example, three rows sorted as
            // A, B, C get positions 0, 1 and 2.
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

        setHasOptionsMenu(true);
        listView = (ListView) view.findViewById(R.id.gridviewimage);
        // Loaded before the task is started, so the first adapter reflects the saved state.
        systemSelected = PrefsHelper.getBoolean("SYSTEM_SELECTED", getActivity());
        appFilter = new SignatureChecker(getActivity());
        listView = (ListView) view.findViewById(R.id.gridviewimage);
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        // Started last, after listView and progressBar are set, because its callbacks touch both.
        new LoadAppsTask().execute();


        return view;

    }


    // Sets the select-all icon and hooks the search field up to the adapter's filter.
    @Override
    public void onPrepareOptionsMenu(Menu menu) {

        selectAllItem = menu.findItem(R.id.action_select_all);
        MenuItem menuSearch = menu.findItem(R.id.action_search);
        SearchView searchView = (SearchView) menuSearch.getActionView();
        SearchManager searchManager = (SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getActivity().getComponentName()));
        searchText = (TextView) searchView.findViewById(R.id.search_src_text);

        // Re-read each time the menu is prepared, so the icon follows the stored flag.
        systemSelected = PrefsHelper.getBoolean("SYSTEM_SELECTED", getActivity());
        if (systemSelected)
            selectAllItem.setIcon(R.drawable.ic_action_check_pressed);
        else
            selectAllItem.setIcon(R.drawable.ic_action_check_normal);


        if (searchText != null) searchText.addTextChangedListener(new TextWatcher() {


            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Keystrokes that arrive before the first adapter exists are dropped.
                if (adapter == null) return;
                adapter.getCount();

                // Passes the whole current query string to the adapter's filter.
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

            // Switching on shows every row checked and inserts each package from apps into the
            // database.
            if (!systemSelected) {
                systemSelected = true;
                adapter = new SystemAppAdapter(getActivity(), apps, systemSelected);
                listView.setAdapter(adapter);
                selectAllItem.setIcon(R.drawable.ic_action_check_pressed);
                AppDatabase appDatabase = new AppDatabase(getActivity());
                appDatabase.open();

                for (int i = 0; i < apps.size(); i++) {
                    appDatabase.insertApp(apps.get(i).packageName);
                }
                appDatabase.close();
            } else {
                // Switching off shows rows unchecked and calls clearAll on the database instead of
                // removing only these packages.
                systemSelected = false;
                adapter = new SystemAppAdapter(getActivity(), apps, systemSelected);
                listView.setAdapter(adapter);
                selectAllItem.setIcon(R.drawable.ic_action_check_normal);
                AppDatabase appDatabase = new AppDatabase(getActivity());
                appDatabase.open();
                appDatabase.clearAll();
            }
            // Persisted in both branches so the next fragment or menu setup starts from it.
            PrefsHelper.setBoolean("SYSTEM_SELECTED", systemSelected, getActivity());
        }
        return super.onOptionsItemSelected(item);
    }



    /**
     * Casts both arguments to ListRow, so it only works on lists of rows.
     */
    private static class LabelComparator implements Comparator {
        private final Collator collator = Collator.getInstance();


        public int compare(Object o1, Object o2) {
            return compareLabels((ListRow) o1, (ListRow) o2);
        }

        public int compareLabels(ListRow rowA, ListRow rowB) {



            // If rowA has a title but rowB is null or untitled, the result is 1. If rowA itself
            // lacks a title, the result is -1 regardless of rowB.
            if (rowA != null && rowA.getTitle() != null) {
                if (rowB != null && rowB.getTitle() != null)
                    return collator.compare(rowA.getTitle(), rowB.getTitle());
                return 1;
            }
            return -1;
        }
    }

    /**
     * Drives loading: loadLauncherApps runs in doInBackground, and showApps runs in onPostExecute
     * on the UI thread.
     */
    private class LoadAppsTask extends AsyncTask<Void, String, ArrayList<ListRow>> {


        protected ArrayList<ListRow> loadApps(Void... params) {
            return loadLauncherApps();
        }

        protected void showApps(ArrayList<ListRow> result) {
            super.onPostExecute(result);

            // Emptied before refilling so a repeated load does not stack duplicates.
            if (apps != null && !apps.isEmpty()) apps.clear();

            if (result != null) {
                for (ListRow listRow : result) {
                    // Unlike InstalledAppsFragment, this keeps only rows whose subtitle is
                    // system-signed.
                    if (appFilter.isSignedBySystem(listRow.getSubtitle())) {
                        currentItem = new AppItem(listRow.getSubtitle());
                        apps.add(currentItem);
                    }

                }

                // Built only on a successful load. A null result keeps whatever adapter was
                // already attached.
                adapter = new SystemAppAdapter(getActivity(), apps, systemSelected);
                listView.setAdapter(adapter);
            }
            // The spinner is hidden in both the success and the null case.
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
            // Shown on the UI thread just before the background query begins.
            progressBar.setVisibility(View.VISIBLE);
        }
    }

}
