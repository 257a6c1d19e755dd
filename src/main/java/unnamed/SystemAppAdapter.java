/*
 * Lists system apps with their labels and icons and lets the user tick which packages are kept in
 * the MyData table through AppDatabase. filter narrows the shown list using a full copy made when
 * the adapter is built. getView binds each row, takes its checked state from isInDatabase or in
 * fromDatabase mode stores the package, and attaches a listener. That listener inserts or deletes
 * the package and updates the SYSTEM_SELECTED preference. The static database field belongs to
 * this class alone, is separate from InstalledAppAdapter's field though both reach the same table,
 * and is opened lazily by isInDatabase, which getView calls before attaching each listener.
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

public class SystemAppAdapter extends BaseAdapter {

    private Context context;
    LayoutInflater inflater;

    /**
     * Holds the caller's own list object, so filter's clear and refill change the caller's list as
     * well.
     */
    private ArrayList<AppItem> apps = null;
    /**
     * A copy made once in the constructor; filter always refills from it, so items added to the
     * caller's list later are never shown.
     */
    private ArrayList<AppItem> allApps = null;
    private ArrayList<AppItem> pendingApps = new ArrayList<AppItem>();
    private ArrayList<AppItem> checkedApps = new ArrayList<AppItem>();
    static AppDatabase database;
    boolean fromDatabase = true;
    private int insertedId;
    private ArrayList<AppItem> storedApps;

    public SystemAppAdapter(Context context, ArrayList<AppItem> apps,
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
     * Any exception, such as an unknown package, results in null, which Glide then receives as its
     * load source.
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
     * Keeps items whose lowercased package name contains the lowercased text, so labels are not
     * searched. For example, "Phone" keeps "com.example.phone". Empty text brings back every item
     * from allApps.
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
     * Opens the static field's connection the first time only, and reads all stored rows for every
     * call. The click listener's insert uses that field.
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
            // The comparison is by package name, so duplicate stored rows for one package still
            // yield a single true.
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
        // The id is just the position, so it changes whenever filter reorders or shrinks the list.
        return i;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        SystemAppViewHolder holder;
        // Recycled row views carry their holder in the tag, so child lookups happen only when a
        // row is first inflated.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.pelvetix_add_app_item, null);
            holder = new SystemAppViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (SystemAppViewHolder) convertView.getTag();
        }

        PackageManager packageManager = context.getPackageManager();
        ApplicationInfo applicationInfo = null;

        try {
            // A package that cannot be found falls back, in the catch below, to showing the raw
            // package name.
            applicationInfo = packageManager.getApplicationInfo(apps.get(position).packageName, PackageManager.GET_META_DATA);
            holder.appName.setText(packageManager.getApplicationLabel(applicationInfo));

        } catch (final PackageManager.NameNotFoundException e) {
            holder.appName.setText(apps.get(position).packageName);
            e.printStackTrace();
        }

        Glide.with(context)
                .load(getAppIcon(context, apps.get(position).packageName))
                .into(holder.appIcon);

        // Each bind in this mode checks the row and inserts the package only if it is not stored
        // yet, so repeat binds leave no duplicate rows.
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
        // Removing first keeps a rebound row from being counted twice. AppItem does not override
        // equals, so the list matches by object identity.
        checkedApps.remove(apps.get(position));
        if (holder.checkBox.getTag().equals("yes")) {
            checkedApps.add(apps.get(position));
        }
        // Set a click listener on the item layout

        holder.checkLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // State lives in the tag: "no" means unchecked, so this click stores the package.
                // Each bind attaches a fresh listener, so a recycled view acts on the position it
                // was last bound to.
                if (holder.checkBox.getTag().toString()
                        .equalsIgnoreCase("no")) {


                    database.insertApp(apps.get(position).packageName);
                    holder.checkBox.setTag("yes");
                    holder.checkBox.setImageResource(R.drawable.check);

                    checkedApps.add(apps.get(position));
                   // The flag becomes true when the checked count reaches the number of shown
                   // rows. For example, with 4 rows shown and 3 checked, checking the last one
                   // makes both 4.
                   if(checkedApps.size()==apps.size())
                   {
                       PrefsHelper.setBoolean("SYSTEM_SELECTED",true,context);
                   }


                } else {
                    // Unchecking any row clears the all-selected flag.
                    PrefsHelper.setBoolean("SYSTEM_SELECTED",false,context);
                    // Deleting goes through a separate connection that is closed afterwards,
                    // leaving the static one open. Every stored row for this package is removed,
                    // duplicates included.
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
     * Holds the four child views of an inflated row so that rebinding needs no further lookups.
     */
    public static class SystemAppViewHolder {

        public TextView appName;
        private final LinearLayout checkLayout;
        private final ImageView checkBox;
        private final ImageView appIcon;

        public SystemAppViewHolder(View view) {

            appName = (TextView) view.findViewById(R.id.app_name);
            appIcon = (ImageView) view.findViewById(R.id.app_icon);
            checkLayout = (LinearLayout) view.findViewById(R.id.main_cb_layout);
            checkBox = (ImageView) view.findViewById(R.id.img_cb);

        }
    }

}
