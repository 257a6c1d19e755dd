/*
 * Lists installed apps with their labels and icons and lets the user tick which packages are kept
 * in the MyData table through AppDatabase. filter narrows the shown list using a full copy taken
 * at construction. getView binds each row and reads its checked state from isInDatabase, or in
 * fromDatabase mode stores the package. It then attaches a click listener that inserts or deletes
 * the package and updates the INSTALLED_SELECTED preference. The static database field is shared
 * by every instance of this class; isInDatabase opens it lazily, and getView calls isInDatabase
 * before attaching each listener that inserts through it.
 */
package unnamed;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.pelvetix.voicenotification.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class InstalledAppAdapter extends BaseAdapter {
    private Context context;
    LayoutInflater inflater;

    /**
     * This is the caller's list object itself, so filter's clear and refill change the caller's
     * list too.
     */
    private ArrayList<AppItem> apps = null;
    /**
     * A copy taken once in the constructor; filter always rebuilds from it, so items added to the
     * caller's list afterwards never appear.
     */
    private ArrayList<AppItem> allApps = null;
    private ArrayList<AppItem> pendingApps = new ArrayList<AppItem>();
    private ArrayList<AppItem> checkedApps = new ArrayList<AppItem>();
    static AppDatabase database;
    boolean fromDatabase = true;
    private int insertedId;
    private ArrayList<AppItem> storedApps;

    public InstalledAppAdapter(Context context, ArrayList<AppItem> apps,
                               boolean fromDatabase) {
        this.apps = apps;
        this.context = context;
        this.fromDatabase = fromDatabase;
        inflater = (LayoutInflater) this.context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        allApps = new ArrayList<AppItem>();
        allApps.addAll(this.apps);
    }

    /**
     * Any exception, including an unknown package, yields null, and that null is handed to Glide
     * as the load source.
     */
    public static Drawable getAppIcon(Context context, String packageName) {
        try {
            return context.getPackageManager().getApplicationIcon(
                    packageName);
        } catch (Exception e) {
            return null;
        }
    }

    public AppItem getApp(int position) {
        return apps.get(position);
    }

    /**
     * Matches a case-insensitive substring of the package name, not the label. For example, "MAIL"
     * becomes "mail" and keeps "com.example.mail". Empty text restores every item from allApps.
     */
    public void filter(String charText) {
        charText = charText.toLowerCase(Locale.getDefault());
        apps.clear();
        if (charText.length() == 0) {
            apps.addAll(allApps);
        } else {
            for (AppItem app : allApps) {
                if (app.packageName.toLowerCase(Locale.getDefault())
                        .contains(charText)) {
                    apps.add(app);
                }
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Opens the static field's connection on first use and scans every stored row on each call, once
     * per bound row. The click listener's insert goes through that same field.
     */
    public boolean isInDatabase(List<AppItem> appList, int i) {
        if (database == null) {
            database = new AppDatabase(context);
            database.open();
        }
        List<AppItem> items = database.getAllApps();
        if (items == null) {
            return false;
        }
        for (AppItem ai : items) {
            // Matching is by package name, so several stored rows for one package still give a
            // single true.
            if (ai.packageName
                    .equals(appList.get(i).packageName)) {
                return true;
            }
        }

        return false;
    }


    @Override
    public int getCount() {
        return apps.size();
    }

    @Override
    public Object getItem(int i) {
        return getApp(i);
    }

    @Override
    public long getItemId(int i) {
        // The position is used as the id, so an item's id changes whenever filter reorders or
        // shrinks the list.
        return i;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        AppViewHolder holder;
        // A recycled row view brings its holder in the tag, so child views are looked up only when
        // a row is first inflated.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.pelvetix_add_app_item, null);
            holder = new AppViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (AppViewHolder) convertView.getTag();
        }
        PackageManager packageManager = context.getPackageManager();
        ApplicationInfo applicationInfo = null;
        try {
            // If the package cannot be found, the label falls back to the raw package name in the
            // catch below.
            applicationInfo = packageManager.getApplicationInfo(apps.get(position).packageName, PackageManager.GET_META_DATA);
            holder.appName.setText(packageManager.getApplicationLabel(applicationInfo));

        } catch (final PackageManager.NameNotFoundException e) {
            holder.appName.setText(apps.get(position).packageName);
            e.printStackTrace();
        }

        Glide.with(context)
                .load(getAppIcon(context, apps.get(position).packageName))
                .into(holder.appIcon);

        // This mode marks each bound row checked and stores its package unless already stored, so
        // binding a row again adds no duplicate.
        if (fromDatabase == true) {

            holder.checkBox.setTag("yes");
            holder.checkBox.setImageResource(R.drawable.check);
            if (!isInDatabase(apps, position)) {
                insertedId = database.insertApp(apps.get(position).packageName);
            }

        } else {

            if (isInDatabase(apps, position)) {
                holder.checkBox.setImageResource(R.drawable.check);
                holder.checkBox.setTag("yes");
            } else {
                holder.checkBox.setImageResource(R.drawable.uncheck);
                holder.checkBox.setTag("no");
            }
        }
        // Removing before re-adding keeps a rebound row from entering checkedApps twice. AppItem
        // does not override equals, so remove and add match by object identity.
        checkedApps.remove(apps.get(position));
        if (holder.checkBox.getTag().equals("yes")) {
            checkedApps.add(apps.get(position));
        }
        // Set a click listener on the item layout

        holder.checkLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The tag, not the image, carries the state: "no" means unchecked, so this click
                // stores the package. Because each bind attaches a new listener, a recycled view
                // acts on the position it was last bound to.
                if (holder.checkBox.getTag().toString()
                        .equalsIgnoreCase("no")) {

                    database.insertApp(apps.get(position).packageName);
                    holder.checkBox.setTag("yes");
                    holder.checkBox.setImageResource(R.drawable.check);
                    checkedApps.add(apps.get(position));
                   // The flag is set once the checked count equals the number of shown rows. For
                   // example, with 3 rows shown and 2 checked, checking the third makes both
                   // counts 3 and stores true.
                   if(checkedApps.size()==apps.size())
                   {
                       PrefsHelper.setBoolean("INSTALLED_SELECTED",true,context);
                   }


                } else {
                    // Unchecking any single row clears the all-selected flag.
                    PrefsHelper.setBoolean("INSTALLED_SELECTED",false,context);
                    // Deletion goes through a separate connection that is closed afterwards,
                    // leaving the static one open. Every stored row with this package is removed,
                    // so duplicates go as well.
                    AppDatabase db = new AppDatabase(context);
                    db.open();
                    storedApps = db.getAllApps();
                    for (int i = 0; i < storedApps.size(); i++) {

                        if (storedApps.get(i).packageName
                                .equals(apps.get(position).packageName)) {
                            db.deleteApp(storedApps.get(i).id);
                        }
                    }
                    db.close();
                    checkedApps.remove(apps.get(position));
                    holder.checkBox.setTag("no");
                    holder.checkBox.setImageResource(R.drawable.uncheck);

                }
            }
        });

        return convertView;
    }

    /**
     * Caches the four child views of an inflated row so that rebinding skips findViewById.
     */
    public static class AppViewHolder {

        public TextView appName;
        private final LinearLayout checkLayout;
        private final ImageView checkBox;
        private final ImageView appIcon;

        public AppViewHolder(View view) {

            appName = (TextView) view.findViewById(R.id.app_name);
            appIcon = (ImageView) view.findViewById(R.id.app_icon);
            checkLayout = (LinearLayout) view.findViewById(R.id.main_cb_layout);
            checkBox = (ImageView) view.findViewById(R.id.img_cb);

        }
    }

}
