// Stand-in for the analytics library's TrackedActivity: analytics are not rebuilt.
package google.analytics.easytracker;

import android.app.Activity;

public class TrackedActivity extends Activity {}
