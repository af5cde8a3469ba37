/*
 * Writes each change of the switch's checked state to the "debug_mode" value through
 * AdToolsHelper, under key 200.
 */
package adconfig;

import android.widget.CompoundButton;

import sdkbridge.AdToolsHelper;

public final class DebugSwitchListener implements CompoundButton.OnCheckedChangeListener{

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        AdToolsHelper.getInstance().putValue(200, "debug_mode", isChecked);
    }
}
