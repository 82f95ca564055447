/*
 * Checks that launching AppActivity under Robolectric registers it with the engine helper and runs
 * the Android-side setup in its onCreate.
 */
package org.cocos2dx.lua;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.plugin.AptoideBillingManager;
import org.cocos2dx.plugin.FirebaseWrapper;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppActivityTest {

    @Test
    public void startSetsThePartsGoing() {
        AppActivity activity = Robolectric.setupActivity(AppActivity.class);
        // The helper must hold this exact instance, not merely some activity.
        assertSame(activity, Cocos2dxHelper.getActivity());
        assertNotNull(FirebaseWrapper.getAnalytics());
        assertNotNull(AptoideBillingManager.getInstance());
    }
}
