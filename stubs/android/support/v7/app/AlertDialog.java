/*
 * Stand-in for the Android support library's AlertDialog (not served by the registries reached
 * here): its Builder builds the platform AlertDialog.
 */
package android.support.v7.app;

import android.content.Context;

public class AlertDialog {

    public static class Builder extends android.app.AlertDialog.Builder {
        public Builder(Context context, int themeResId) {
            super(context, themeResId);
        }
    }
}
