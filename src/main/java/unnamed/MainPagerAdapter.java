package unnamed;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.r;

import com.pelvetix.voicenotification.InstalledAppsFragment;
import com.pelvetix.voicenotification.SystemAppsFragment;

/**
 * Two fixed pages: installed apps at position 0 and system apps at position 1.
 */
public class MainPagerAdapter extends r
{

    public MainPagerAdapter(FragmentManager supportFragmentManager)
    {
        super(supportFragmentManager);
    }

    @Override
    public int b()
    {
        return 2;
    }

    @Override
    public Fragment a(int position)
    {
        // Positions outside 0 and 1 return null. Keep these cases in step with the 2 returned by
        // b().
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
