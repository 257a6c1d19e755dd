/*
 * Tells whether a package is signed with the same certificate as the platform package "android" by
 * comparing the first signature of each.
 */
package unnamed;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class SignatureChecker
{
    private PackageManager packageManager = null;

    public SignatureChecker(Context context)
    {
        packageManager = context.getPackageManager();
    }

    public boolean isSignedBySystem(String packageName)
    {
        try
        {
            PackageInfo packageInfo = packageManager.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
            PackageInfo sys = packageManager.getPackageInfo("android", PackageManager.GET_SIGNATURES);

            // An unknown package throws NameNotFoundException and ends as false in the catch
            // below, as does a package whose info carries no signatures.
            if (packageInfo == null || packageInfo.signatures == null)
            {
                return false;
            }
            // Only index 0 is compared, so a package with several signatures matches on its first
            // one alone.
            return (sys.signatures[0].equals(packageInfo.signatures[0]));
        }
        catch (PackageManager.NameNotFoundException e)
        {
            return false;
        }

    }
}
