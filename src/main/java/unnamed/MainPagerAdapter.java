/*
 * Supplies two pages to a pager: position 0 is a new installed-apps fragment and position 1 a new
 * system-apps fragment. FragmentPagerAdapter calls getItem only for pages its FragmentManager does
 * not already hold.
 */
package unnamed;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.pelvetix.voicenotification.InstalledAppsFragment;
import com.pelvetix.voicenotification.SystemAppsFragment;

public class MainPagerAdapter extends FragmentPagerAdapter
{

    public MainPagerAdapter(FragmentManager supportFragmentManager)
    {
        super(supportFragmentManager);
    }

    @Override
    public int getCount()
    {
        // A fixed page count; getItem's cases must cover every index below it.
        return 2;
    }

    @Override
    public Fragment getItem(int position)
    {
        // Positions outside 0 and 1 return null. Keep these cases in step with the 2 returned by
        // getCount().
        switch (position)
        {
            case 0:
                return new InstalledAppsFragment();
            case 1:
                return new SystemAppsFragment();
            default:
                break;
        }
        return null;
    }

}
